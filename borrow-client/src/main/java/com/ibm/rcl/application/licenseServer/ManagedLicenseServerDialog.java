/*
 * Shows a JFace title-area dialog for viewing, reordering, adding, removing and editing license
 * server entries that are read from a server-information file, and hands the resulting array back
 * to that file handler when Ok is pressed. createDialogArea builds a one-column table of server
 * names, Up/Down buttons, a name/IP/port detail form and Add/Remove buttons, then wires their
 * listeners. The array indexedServersInOrder is the shared model: the table shows it, and each
 * entry's string index is parsed as its array slot. serverNameToServerDetailsMap turns a selected
 * row's text back into its entry. Selecting a row copies that entry into the text fields, and
 * typing in them writes back into the array.
 */
package com.ibm.rcl.application.licenseServer;

import com.ibm.rcl.client.admin.core.control.server.UserServerEntry;
import com.ibm.rcl.utils.server.UserServerInfoFileHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.xml.sax.SAXException;

public class ManagedLicenseServerDialog extends TitleAreaDialog
{
    /**
     * Its input is always indexedServersInOrder, so every handler that changes the array calls
     * setInput again to refresh the rows.
     */
    private TableViewer licenseServerViewer;
    private Button upButton;
    private Button downButton;
    /**
     * Handlers parse each entry's string index with Integer.valueOf and use it as the array
     * position, so the moves, Add and Remove rewrite indexes to keep the two in step.
     */
    private UserServerEntry[] indexedServersInOrder;
    /**
     * Entry last chosen in the table; the three modify listeners write into the slot given by its
     * index. It is null until the first selection, and the modify listeners are first attached to
     * the text fields during that selection, so typing earlier changes nothing.
     */
    private UserServerEntry selectedEntry;
    /**
     * Kept in a field so the Remove handler can detach it while it replaces the viewer input.
     */
    private ISelectionChangedListener licenseServerSelectionListener;
    /**
     * Each modify listener is held in a field so it can be removed before a programmatic setText
     * and added back afterwards; that way filling or clearing a field does not write back into the
     * model.
     */
    private ModifyListener serverPortModifierListener;
    private ModifyListener serverNameModifierListener;
    private ModifyListener serverIPModifierListener;
    /**
     * Set to true by Up, Down, Add, Remove and the IP and port edits; callers can read it through
     * isAddOrRemoveOfServers after the dialog closes.
     */
    private boolean addOrRemoveOfServers = false;
    
    
    
    public void setAddOrRemoveOfServers( boolean addOrRemoveOfServers )
    {
        this.addOrRemoveOfServers = addOrRemoveOfServers;
    }
    
    
    
    
    public boolean isAddOrRemoveOfServers()
    {
        return addOrRemoveOfServers;
    }
    
    /**
     * Created in createDialogArea and disposed in close.
     */
    private FormToolkit toolkit = null;
    private Text serverName;
    private Text serverIP;
    private Text serverPort;
    private Button addServerButton;
    private Button removeServerButton;
    
    /**
     * Filled on load and on Add. Up, Down and Remove read the selected row's text and look it up
     * here to find the array slot, so when two entries share a name, the one put last wins.
     */
    private Map<String, UserServerEntry> serverNameToServerDetailsMap = new HashMap<String, UserServerEntry>();



    /**
     * Constructor of this class.
     */
    public ManagedLicenseServerDialog( Shell parentShell )
    {
        super( parentShell );

        // Replaces the shell style with the standard dialog trim.
        setShellStyle( SWT.DIALOG_TRIM );

    }



    public void create()
    {
        // The title and message are set after super.create because the title area exists only once
        // the widgets are built.
        super.create();
        setTitle( "Managed Licence Servers" );
        setMessage(
                "List of Managed Licence Servers to lookup for borrowable features",
                IMessageProvider.NONE );

        // The shell already exists at this point, so open shows it instead of creating it again; a
        // caller of create therefore also displays the dialog.
        open();
    }



    public int open()
    {
        return super.open();
    }

    public boolean close()
    {
        boolean closed = super.close();
        // The toolkit is disposed only when the window actually closed. Clearing the field keeps a
        // second close from disposing it twice.
        if ( closed && toolkit != null )
        {
            toolkit.dispose();
            toolkit = null;
        }
        return closed;
    }



    /**
     * Create the server table, the up/down buttons, the server detail form and
     * the add/remove buttons of the dialog.
     * 
     * @param parent
     * @return {@link Composite}
     */
    protected Control createDialogArea( Composite parent )
    {
        // The toolkit must exist before the helper methods below run, because all of them build
        // their widgets through it.
        toolkit = new FormToolkit( parent.getDisplay() );
        Composite area = new Composite( parent, SWT.TOP );

        GridLayout layout = new GridLayout();

        layout.numColumns = 1;
        layout.makeColumnsEqualWidth = false;

        area.setLayout( layout );
        GridData layoutData = new GridData();

        // A preferred width of 600 pixels for the whole content area.
        layoutData.widthHint = 600;
        area.setLayoutData( layoutData );

        // The four columns hold, in creation order, the scrolled table form, the Up/Down column,
        // the separator form and the detail form, side by side.
        Composite serversComposite = new Composite( area, SWT.TOP );
        GridLayout newlayout = new GridLayout();

        newlayout.numColumns = 4;
        newlayout.makeColumnsEqualWidth = false;
        serversComposite.setLayout( newlayout );

        final ScrolledForm serversScrollForm = toolkit.createScrolledForm(
                serversComposite );

        serversScrollForm.setBackground( parent.getBackground() );

        // The table goes inside the scrolled form's body so a long server list can scroll.
        createLicenseServerTableViewer( serversScrollForm.getBody() );

        createUpDownButtons( toolkit, serversComposite );
        createSettingsForm( serversComposite );
        // The Add/Remove row goes in the outer one-column area, so it sits below the table and
        // details.
        createAddRemoveButtons( area );

        // This has to come after the helpers, because it dereferences the button and viewer fields
        // they assign.
        addListenersForButtonActions( parent );

        // The superclass composite is built, but the method returns this area instead.
        super.createDialogArea( parent );

        return area;

    }



    /**
     * 
     * @param parent
     */
    private void createSettingsForm( Composite parent )
    {
        // A narrow form holding a single label serves as a divider between the Up/Down buttons and
        // the detail fields.
        Form separaratorForm = toolkit.createForm( parent );

        separaratorForm.getBody().setLayout( new FillLayout() );
        new Label( separaratorForm.getBody(), 578 );

        toolkit.paintBordersFor( separaratorForm.getBody() );

        // The fields start empty; the table's selection listener fills them.
        final String nullString = "";

        final Form licenseServerDetailsForm = toolkit.createForm( parent );

        licenseServerDetailsForm.setBackground( parent.getBackground() );

        toolkit.decorateFormHeading( licenseServerDetailsForm );

        TableWrapLayout layout = new TableWrapLayout();

        // Two columns pair each label with the text field that follows it.
        layout.numColumns = 2;
        licenseServerDetailsForm.getBody().setLayout( layout );

        Label labelRef;

        labelRef = toolkit.createLabel( licenseServerDetailsForm.getBody(),
                "License server Name: " );
        labelRef.setBackground( parent.getBackground() );

        serverName = toolkit.createText( licenseServerDetailsForm.getBody(),
                nullString );
        labelRef.setBackground( parent.getBackground() );

        labelRef = toolkit.createLabel( licenseServerDetailsForm.getBody(),
                "License server IP: " );
        labelRef.setBackground( parent.getBackground() );

        serverIP = toolkit.createText( licenseServerDetailsForm.getBody(),
                nullString );

        labelRef = toolkit.createLabel( licenseServerDetailsForm.getBody(),
                "License server Port: " );
        labelRef.setBackground( parent.getBackground() );

        serverPort = toolkit.createText( licenseServerDetailsForm.getBody(),
                nullString );

        // Paints borders around the text fields, which the forms toolkit does not draw by itself.
        toolkit.paintBordersFor( licenseServerDetailsForm.getBody() );

    }



    /**
     * 
     * @param parent
     */
    private void createAddRemoveButtons( Composite parent )
    {

        Composite addRemoveComposite = toolkit.createComposite( parent );

        addRemoveComposite.setBackground( parent.getBackground() );
        GridLayout layout = new GridLayout();

        layout.numColumns = 2;
        addRemoveComposite.setLayout( layout );

        // Both buttons share this layout data, so each gets a width hint of 60.
        GridData buttonGridData = new GridData();

        buttonGridData.widthHint = 60;
        addServerButton = toolkit.createButton( addRemoveComposite, "Add",
                SWT.CENTER );
        addServerButton.setLayoutData( buttonGridData );

        removeServerButton = toolkit.createButton( addRemoveComposite, "Remove",
                SWT.CENTER );
        removeServerButton.setLayoutData( buttonGridData );

    }

    /**
     * Create the Ok, Cancel and Help buttons.
     * 
     * @param parent
     */
    protected void createButtonsForButtonBar( Composite parent )
    {

        // Replaces the button bar's layout so the buttons align to the end and fill its height.
        GridData gridData = new GridData();

        gridData.verticalAlignment = GridData.FILL;
        gridData.horizontalSpan = 3;
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = true;
        gridData.horizontalAlignment = GridData.END;
        parent.setLayoutData( gridData );

        GridLayout layout = new GridLayout();

        layout.makeColumnsEqualWidth = true;
        parent.setLayout( layout );

        // Ok is built by createOkButton, which adds a grid column itself; JFace createButton does
        // the same for Cancel and Help, giving three columns in all.
        createOkButton( parent, 0, "Ok", true );
        Button cancelButton = createButton( parent, IDialogConstants.CANCEL_ID,
                "Cancel", false );

        GridData data = new GridData( GridData.FILL_BOTH );

        cancelButton.setLayoutData( data );
        // Cancel gets an extra listener that sets the CANCEL return code and closes.
        cancelButton.addSelectionListener( new SelectionAdapter()
        {

            public void widgetSelected( SelectionEvent e )
            {
                ManagedLicenseServerDialog.this.setReturnCode( CANCEL );
                ManagedLicenseServerDialog.this.close();
            }
        } );

        // Help's listener also sets CANCEL and closes the dialog, just as Cancel does.
        Button helpButton = createButton( parent, 0, "Help", false );

        data = new GridData( GridData.FILL_BOTH );
        helpButton.setLayoutData( data );
        helpButton.addSelectionListener( new SelectionAdapter()
        {

            public void widgetSelected( SelectionEvent e )
            {
                ManagedLicenseServerDialog.this.setReturnCode( CANCEL );
                ManagedLicenseServerDialog.this.close();
            }
        } );
    }



    /**
     * 
     * @param parent
     * @param id
     * @param label
     * @param defaultButton
     * @return
     */
    protected Button createOkButton( Composite parent, int id, String label,
            boolean defaultButton )
    {
        ( ( GridLayout )parent.getLayout() ).numColumns++;

        // The numColumns increment needs the parent to have a GridLayout, which
        // createButtonsForButtonBar sets first; it gives the new button its own column.
        Button button = new Button( parent, SWT.PUSH );

        button.setText( label );
        button.setFont( JFaceResources.getDialogFont() );
        button.setData( new Integer( id ) );
        // Selection calls okPressed directly, so the id stored as data is not used to dispatch the
        // press.
        button.addSelectionListener( new SelectionAdapter()
        {
            public void widgetSelected( SelectionEvent event )
            {
                okPressed();
            }
        } );

        // As the default button, Ok is triggered by Enter in the shell.
        if ( defaultButton )
        {
            Shell shell = parent.getShell();

            if ( shell != null )
            {
                shell.setDefaultButton( button );
            }
        }

        // Applies the standard JFace dialog button sizing.
        setButtonLayoutData( button );
        return button;
    }





    protected boolean isResizable()
    {
        return true;
    }





    protected void okPressed()
    {
        try
        {
            // Writes the array in its current order. A null array, which happens after a failed
            // load, is passed on as it is.
            UserServerInfoFileHandler.getInstance().updateNodeInformationToModel( indexedServersInOrder );
        }
        catch ( ParserConfigurationException e )
        {
            // Each failure is only logged, so the dialog still closes with OK.
            Logger.getLogger( getClass().getName() ).error( "ParserConfigurationException at :" + getClass().getName() + "update node information failed with: " + e.getMessage() );
        }
        catch ( TransformerException e )
        {
            Logger.getLogger( getClass().getName() ).error( "TransformerException at :" + getClass().getName() + "update node information failed with: " + e.getMessage() );
        }
        catch ( IOException e )
        {
            Logger.getLogger( getClass().getName() ).error( "IOException at :" + getClass().getName() + "update node information failed with: " + e.getMessage() );
        }
        catch ( SAXException e )
        {
            Logger.getLogger( getClass().getName() ).error( "SAXException at :" + getClass().getName() + "update node information failed with: " + e.getMessage() );
        }
        catch ( Exception e )
        {
            Logger.getLogger( getClass().getName() ).error( "Exception at :" + getClass().getName() + "update node information failed with: " + e.getMessage() );
        }
        // Runs whether or not the save succeeded; it sets the OK return code and closes.
        super.okPressed();

    }



    /**
     * 
     * @param toolkit
     * @param parent
     */
    private void createUpDownButtons( FormToolkit toolkit, Composite parent )
    {

        // Its default one-column grid stacks Up above Down.
        Composite addRemoveButtonsComposite = toolkit.createComposite( parent,
                SWT.LEFT | SWT.TOP );

        addRemoveButtonsComposite.setBackground( parent.getBackground() );
        addRemoveButtonsComposite.setLayout( new GridLayout() );

        GridData buttonGridData = new GridData();

        buttonGridData.widthHint = 60;

        addRemoveButtonsComposite.setLayout( new GridLayout() );
        upButton = toolkit.createButton( addRemoveButtonsComposite, "Up",
                SWT.CENTER );
        upButton.setLayoutData( buttonGridData );

        downButton = toolkit.createButton( addRemoveButtonsComposite, "Down",
                SWT.CENTER );
        downButton.setLayoutData( buttonGridData );
        addRemoveButtonsComposite.pack();
        addRemoveButtonsComposite.pack();

    }



    /**
     * 
     * @param parent
     */
    private void addListenersForButtonActions( Composite parent )
    {
        upButton.addSelectionListener( new SelectionListener()
        {
            public void widgetSelected( SelectionEvent e )
            {
                // Requires a selected row, because element 0 of the selection is read without a
                // check; the viewer is single-select, so there is at most one.
                String serverName = licenseServerViewer.getTable().getSelection()[0].getText();
                // The row text is mapped to its entry, and that entry's string index is parsed to
                // find its array slot.
                UserServerEntry currentEntry = indexedServersInOrder[Integer.valueOf( ( serverNameToServerDetailsMap.get( serverName ) ).getIndex() )];
                Integer currentEntryIndex = Integer.valueOf( ( serverNameToServerDetailsMap.get( serverName ) ).getIndex() );
                UserServerEntry previousEntry = null;



                // The top row, at slot 0, has no predecessor and is left unchanged.
                if ( currentEntryIndex - 1 >= 0 )
                {
                    previousEntry = indexedServersInOrder[currentEntryIndex - 1];
                    Integer previousEntryIndex = currentEntryIndex - 1;



                    // Example: with the selection at slot 2, the previous entry has index "1". The
                    // current entry takes "1", the previous one takes "2", and then the two array
                    // slots are swapped so positions and indexes still agree.
                    currentEntry.setIndex( previousEntry.getIndex() );
                    previousEntry.setIndex( String.valueOf( currentEntryIndex ) );

                    indexedServersInOrder[currentEntryIndex] = previousEntry;
                    indexedServersInOrder[previousEntryIndex] = currentEntry;





                    // Refreshes the rows. selectedEntry still refers to the same object, which now
                    // carries its new index.
                    licenseServerViewer.setInput( indexedServersInOrder );
                    setAddOrRemoveOfServers( true );





                }
            }



            public void widgetDefaultSelected( SelectionEvent e )
            {
                // Do nothing.
            }
        } );

        downButton.addSelectionListener( new SelectionListener()
        {

            public void widgetSelected( SelectionEvent e )
            {
                String serverName = licenseServerViewer.getTable().getSelection()[0].getText();
                UserServerEntry currentEntry = indexedServersInOrder[Integer.valueOf( ( serverNameToServerDetailsMap.get( serverName ) ).getIndex() )];
                Integer currentEntryIndex = Integer.valueOf( ( serverNameToServerDetailsMap.get( serverName ) ).getIndex() );
                UserServerEntry nextEntry = null;



                // The last row is left unchanged; with three entries and the selection at slot 2,
                // the test 3 < 3 fails.
                if ( currentEntryIndex + 1 < indexedServersInOrder.length )
                {
                    nextEntry = indexedServersInOrder[currentEntryIndex + 1];
                    Integer nextEntryIndex = currentEntryIndex + 1;



                    // Example: with the selection at slot 0 and the next entry at index "1", the
                    // current entry takes "1", the next one takes "0", and slots 0 and 1 are
                    // swapped.
                    currentEntry.setIndex( nextEntry.getIndex() );
                    nextEntry.setIndex( String.valueOf( currentEntryIndex ) );

                    indexedServersInOrder[currentEntryIndex] = nextEntry;
                    indexedServersInOrder[nextEntryIndex] = currentEntry;





                    licenseServerViewer.setInput( indexedServersInOrder );
                    setAddOrRemoveOfServers( true );





                }
            }



            public void widgetDefaultSelected( SelectionEvent e )
            {
                // Do nothing.
            }
        } );

        addServerButton.addSelectionListener( new SelectionListener()
        {
            public void widgetSelected( SelectionEvent e )
            {

                // Copies the array into one that is one slot longer; the new entry fills the last
                // slot.
                UserServerEntry[] serverArrayWithNewServer = new UserServerEntry[indexedServersInOrder.length
                        + 1];

                for ( int index = 0; index < indexedServersInOrder.length; index++ )
                {
                    serverArrayWithNewServer[index] = indexedServersInOrder[index];
                }

                UserServerEntry newServer = new UserServerEntry();

                newServer.setName( "NewServer" );
                // The new entry's index equals the old length, so with three entries it gets index
                // "3" in slot 3, keeping index and slot equal.
                newServer.setIndex( String.valueOf( indexedServersInOrder.length ) );
                newServer.setHostname( "hostname" );
                newServer.setPortVal( "27000" );
                // Registered under the placeholder name "NewServer"; a second Add puts the newer
                // entry under that same key.
                serverNameToServerDetailsMap.put( newServer.getName(),
                        newServer );
                serverArrayWithNewServer[indexedServersInOrder.length] = newServer;
                indexedServersInOrder = serverArrayWithNewServer;
                // The new row appears at the bottom but is not selected, so the detail fields keep
                // showing the previous selection.
                licenseServerViewer.setInput( indexedServersInOrder );
                setAddOrRemoveOfServers( true );
            }



            public void widgetDefaultSelected( SelectionEvent e )
            {
                // Do Nothing.
            }
        } );

        removeServerButton.addSelectionListener( new SelectionListener()
        {

            public void widgetSelected( SelectionEvent e )
            {
                // Requires a selected row, like Up and Down.
                String serverName = licenseServerViewer.getTable().getSelection()[0].getText();

                boolean reachedDeletedObject = false;
                Integer toBeRemovedEntryIndex = Integer.valueOf( ( serverNameToServerDetailsMap.get( serverName ) ).getIndex() );

                // One slot shorter; removing the only entry leaves an empty array.
                UserServerEntry[] serverArrayWithDeletedServer = new UserServerEntry[indexedServersInOrder.length - 1];

                for ( int index = 0; index < indexedServersInOrder.length; index++ )
                {
                    // Example: with four entries and slot 1 removed, slot 0 is copied to new slot
                    // 0, slot 1 is skipped and the detail fields are cleared, and slots 2 and 3
                    // move to new slots 1 and 2 with their indexes rewritten to "1" and "2".
                    if ( toBeRemovedEntryIndex.compareTo( Integer.valueOf( index ) ) == 0 )
                    {
                        reachedDeletedObject = true;
                        safelyClearServerPropertiesContents();

                    }
                    else if ( reachedDeletedObject )
                    {
                        // Entries after the removed one shift down one slot, so their index
                        // strings drop by one to match.
                        indexedServersInOrder[index].setIndex( String.valueOf( index - 1 ) );
                        serverNameToServerDetailsMap.put( indexedServersInOrder[index - 1].getName(),
                                indexedServersInOrder[index - 1] );
                        serverArrayWithDeletedServer[index - 1] = indexedServersInOrder[index];
                    }
                    else
                    {
                        serverArrayWithDeletedServer[index] = indexedServersInOrder[index];
                    }
                }

                indexedServersInOrder = serverArrayWithDeletedServer;
                // The selection listener is detached while the input is replaced. It reads the
                // first selected element with no null check, and replacing the input can change
                // the selection.
                licenseServerViewer.removeSelectionChangedListener( licenseServerSelectionListener );
                licenseServerViewer.setInput( indexedServersInOrder );
                licenseServerViewer.addSelectionChangedListener( licenseServerSelectionListener );
                setAddOrRemoveOfServers( true );
            }



            /**
             * Clears the detail fields without triggering their modify listeners.
             */
            private void safelyClearServerPropertiesContents()
            {
                final String nullString = "";

                // Each remove, set and add sequence clears a field without its listener writing an
                // empty value into the entry selectedEntry points to.
                serverName.removeModifyListener( serverNameModifierListener );
                serverName.setText( nullString );
                serverName.addModifyListener( serverNameModifierListener );
                serverIP.removeModifyListener( serverIPModifierListener );
                serverIP.setText( nullString );
                serverIP.addModifyListener( serverIPModifierListener );
                serverPort.removeModifyListener( serverPortModifierListener );
                serverPort.setText( nullString );
                serverPort.addModifyListener( serverPortModifierListener );

            }



            public void widgetDefaultSelected( SelectionEvent e )
            {
                // Do Nothing.
            }
        } );

    }



    /**
     * TableViewerColum is the info showing part of table in displayed in form of
     * columns.
     * 
     * @param viewer
     * @param title
     * @param bound
     * @param colNumber
     * @return <CODE>TableViewerColumn</CODE>
     */
    private TableViewerColumn createTableViewerColumn(
            TableViewer viewer,
            String title,
            int bound,
            final int colNumber )
    {
        final TableViewerColumn viewerColumn = new TableViewerColumn(
                viewer,
                SWT.NONE );
        // Fixed-width, resizable column that the user cannot drag to another position.
        final TableColumn column = viewerColumn.getColumn();

        column.setText( title );
        column.setWidth( bound );
        column.setResizable( true );
        column.setMoveable( false );

        return viewerColumn;
    }



    /**
     * 
     * @param parent
     */
    private void createLicenseServerTableViewer( Composite parent )
    {
        // SWT.SINGLE allows at most one selected row, which the handlers reading selection element
        // 0 depend on.
        licenseServerViewer = new TableViewer( parent, SWT.SINGLE | SWT.V_SCROLL
                | SWT.BORDER | SWT.FULL_SELECTION );

        GridData gridData = new GridData(
                SWT.LEFT,
                SWT.TOP,
                false,
                false,
                1,
                1 );

        gridData.grabExcessVerticalSpace = true;
        gridData.verticalAlignment = GridData.FILL;
        // Matches the 150-pixel column width.
        gridData.widthHint = 150;

        licenseServerViewer.getTable().setLayoutData( gridData );

        TableViewerColumn col = createTableViewerColumn(
                licenseServerViewer,
                "Licence Servers",
                150,
                0 );

        // Only the name is shown in the table; the hostname and port appear only in the detail
        // form.
        col.setLabelProvider( new ColumnLabelProvider() {
            public String getText( Object element )
            {
                UserServerEntry p = ( UserServerEntry )element;

                return p.getName();
            }
        } );

        serverIPModifierListener = new ModifyListener()
        {
            public void modifyText( ModifyEvent e )
            {
                // The keystroke's text is written into the array slot given by the selected
                // entry's index. The table is then refreshed, the entry is put back into the map
                // under its current name, and the change flag is set.
                indexedServersInOrder[Integer.valueOf( selectedEntry.getIndex() )].setHostname( serverIP.getText() );
                licenseServerViewer.setInput( indexedServersInOrder );
                serverNameToServerDetailsMap.put(
                        selectedEntry.getName(),
                        indexedServersInOrder[Integer.valueOf( selectedEntry.getIndex() )] );
                setAddOrRemoveOfServers( true );
            }
        };

        serverNameModifierListener = new ModifyListener()
        {
            public void modifyText( ModifyEvent e )
            {
                // Renaming writes the new text on every keystroke, and the entry is put into the
                // map under each intermediate name; keys added earlier stay in the map.
                indexedServersInOrder[Integer.valueOf( selectedEntry.getIndex() )].setName( serverName.getText() );
                licenseServerViewer.setInput( indexedServersInOrder );
                serverNameToServerDetailsMap.put(
                        selectedEntry.getName(),
                        indexedServersInOrder[Integer.valueOf( selectedEntry.getIndex() )] );
            }
        };

        serverPortModifierListener = new ModifyListener()
        {
            public void modifyText( ModifyEvent e )
            {
                // The port is stored as the raw field text, with no numeric check.
                indexedServersInOrder[Integer.valueOf( selectedEntry.getIndex() )].setPortVal( serverPort.getText() );
                licenseServerViewer.setInput( indexedServersInOrder );
                serverNameToServerDetailsMap.put(
                        selectedEntry.getName(),
                        indexedServersInOrder[Integer.valueOf( selectedEntry.getIndex() )] );
                setAddOrRemoveOfServers( true );
            }
        };

        licenseServerSelectionListener = new ISelectionChangedListener()
        {
            public void selectionChanged( SelectionChangedEvent event )
            {

                // On an empty selection getFirstElement returns null, so the entry reads below
                // need a row to be selected.
                StructuredSelection structureSelection = ( StructuredSelection )event.getSelection();

                selectedEntry = ( UserServerEntry )structureSelection.getFirstElement();



                // For each field, the listener is removed, the text is set, and the listener is
                // added back; a null value is shown as an empty string. This is also where the
                // listeners are first attached.
                if ( selectedEntry.getHostname() != null )
                {
                    serverIP.removeModifyListener( serverIPModifierListener );
                    serverIP.setText( selectedEntry.getHostname() );
                    serverIP.addModifyListener( serverIPModifierListener );
                }
                else
                {
                    serverIP.removeModifyListener( serverIPModifierListener );
                    serverIP.setText( "" );
                    serverIP.addModifyListener( serverIPModifierListener );
                }
                if ( selectedEntry.getName() != null )
                {
                    serverName.removeModifyListener( serverNameModifierListener );
                    serverName.setText( selectedEntry.getName() );
                    serverName.addModifyListener( serverNameModifierListener );
                }
                else
                {
                    serverName.removeModifyListener( serverNameModifierListener );
                    serverName.setText( "" );
                    serverName.addModifyListener( serverNameModifierListener );
                }

                if ( selectedEntry.getPortVal() != null )
                {
                    serverPort.removeModifyListener( serverPortModifierListener );
                    serverPort.setText( selectedEntry.getPortVal() );
                    serverPort.addModifyListener( serverPortModifierListener );
                }
                else
                {
                    serverPort.removeModifyListener( serverPortModifierListener );
                    serverPort.setText( "" );
                    serverPort.addModifyListener( serverPortModifierListener );
                }

            }
        };
        licenseServerViewer.getTable().setLinesVisible( true );
        licenseServerViewer.getTable().setHeaderVisible( true );
        licenseServerViewer.getTable().setSize( 150, 100 );
        licenseServerViewer.addSelectionChangedListener( licenseServerSelectionListener );
        // ArrayContentProvider shows the array elements as rows in array order.
        licenseServerViewer.setContentProvider( new ArrayContentProvider() );

        try
        {
            // If this returns null, the array stays null and the table stays empty.
            indexedServersInOrder = UserServerInfoFileHandler.getInstance().readLatestServerInformationFromXML();

            if ( indexedServersInOrder != null )
            {
                // Each entry is placed at the position given by its stored index.
                for ( int i = 0; i < indexedServersInOrder.length; i++ )
                {
                    // Keyed by name, so a later entry with the same name replaces an earlier one.
                    serverNameToServerDetailsMap.put(
                            indexedServersInOrder[i].getName(),
                            indexedServersInOrder[i] );
                    // Each stored index must parse as an integer in the range from 0 to length
                    // minus 1. Otherwise Integer.valueOf or the array write throws, and the
                    // generic catch below logs it.
                    indexedServersInOrder[Integer.valueOf( indexedServersInOrder[i].getIndex() )] = indexedServersInOrder[i];
                }




                // Input is set only when something was loaded.
                licenseServerViewer.setInput( indexedServersInOrder );

            }

        }
        catch ( ParserConfigurationException e )
        {
            // Load failures are only logged, and the dialog still opens with whatever the table
            // holds.
            Logger.getLogger( getClass().getName() ).error( "ParserConfigurationException at :" + getClass().getName() + "Error is: " + e.getMessage() );
        }
        catch ( SAXException e )
        {
            Logger.getLogger( getClass().getName() ).error( "SAXException at :" + getClass().getName() + "Error is: " + e.getMessage() );
        }
        catch ( IOException e )
        {
            Logger.getLogger( getClass().getName() ).error( "IOException at :" + getClass().getName() + "Error is: " + e.getMessage() );
        }
        catch ( Exception e )
        {
            Logger.getLogger( getClass().getName() ).error( "Exception at :" + getClass().getName() + "Error is: " + e.getMessage() );
        }
        // Resizes the column to fit the loaded names.
        col.getColumn().pack();

    }

}
