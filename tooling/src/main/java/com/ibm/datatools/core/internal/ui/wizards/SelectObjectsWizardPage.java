package com.ibm.datatools.core.internal.ui.wizards;

import com.ibm.datatools.core.internal.ui.util.EMFUtilities;
import com.ibm.datatools.core.internal.ui.util.SchemaUtilities;
import com.ibm.datatools.core.internal.ui.util.resources.ResourceLoader;
import com.ibm.datatools.core.ui.plugin.DMPlugin;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Vector;
import java.util.regex.Pattern;

import org.eclipse.datatools.connectivity.sqm.internal.core.connection.ConnectionInfo;
import org.eclipse.datatools.modelbase.sql.schema.Catalog;
import org.eclipse.datatools.modelbase.sql.schema.SQLObject;
import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

/** 
 * The wizard page that allows to select the objects from a database
 */
public class SelectObjectsWizardPage extends WizardPage {
	// RE wizard composite
	Composite composite = null;
	// schema filtering
	private Button schemaFilterButton = null;
	private Label schemaNameFilterLabel = null;
	private Text filterSchemaText = null;
	private Button clearSchemaFilterButton = null;
	private Label selectSchemaObjectsLabel = null;
	private Table schemaTable = null;
	private Button allSchemaButton = null;
	private Button noneSchemaButton = null;
	private CheckboxTableViewer schemaViewer = null;
	private ICheckStateListener schemaSelectionAdapter = null;
	private boolean isSchemaListPopulated = false;
	// database filtering
	private Button databaseFilterButton = null;
	private Label nameFilterDatabaseLabel = null;
	private Text filterDatabaseText = null;
	private Button clearDatabaseFilterButton = null;
	private Label selectDatabaseObjectsLabel = null;
	private Table databaseTable = null;
	private Button allDatabaseButton = null;
	private Button noneDatabaseButton = null;
	private ICheckStateListener databaseSelectionAdapter = null;
	private CheckboxTableViewer databaseViewer = null;
	private boolean isDatabaseListPopulated = false;
	// remote filtering
	private boolean isDatabaseSelectionSupported = false;
	private ConnectionInfo connectionInfo = null;
	/**
	 * Constructor
	 * 
	 * @param pagename the page name
	 */
	public SelectObjectsWizardPage(String pagename) {
		super(pagename);
	}
	/**
	 * Returns if the user selected to reverse engineer the schema objects
	 * 
	 * @return boolean which is <code>true</code> if the user selected 
	 * to reverse engineer the schema objects, <code>false</code> otherwise
	 */
	private boolean isSchemaSelected() {
		// Schema mode applies whenever the database radio is missing or not selected.
		return !isDatabasesSelected();
	}
	/**
	 * Returns if the user selected to reverse engineer the remote database
	 * 
	 * @return boolean which is <code>true</code> if the user selected 
	 * to reverse engineer the remote database, <code>false</code> otherwise
	 */
	private boolean isDatabasesSelected() {
		boolean isDatabasesSelected = false;
		// The button is null when database selection is not supported, which always means schema
		// mode.
		if (databaseFilterButton != null && databaseFilterButton.getSelection()) {
			isDatabasesSelected = true;
		}
		return isDatabasesSelected;
	}
	/**
	 * Composes specific message for the connection type
	 * 
	 * @return String for message
	 */
	private String getSelectionRequiredMessage() {
		String message = ResourceLoader.SelectObjectsWizardPage_SchemaOnly_mustSpecifyMessage;   // by default
		// Only the message that mentions databases is used when the database radio exists.
		if (isDatabaseSelectionSupported) {
			message = ResourceLoader.SelectObjectsWizardPage_SchemaAndDatabase_mustSpecifyMessage;
		}
		return  message;
	}
	/**
	 * Composes specific message that no object/s available
	 * 
	 * @return String for message
	 */
	private String getNoObjectMessage() {
		String message = ResourceLoader.SelectObjectsWizardPage_SchemaAndDatabase_noSchemaMessage;   // by default
		// The no-objects message follows the radio that is currently selected.
		if (isDatabasesSelected()) {
			message = ResourceLoader.SelectObjectsWizardPage_SchemaAndDatabase_noDatabaseMessage;
		} 
		return message;
	}
	/** 
	 * Returns the schemas of the connected database
	 * 
	 * @return EList that contains the schemas of the connected database
	 */
	private EList listSchemaObjects () {
		EList schemaNames = null;
		try {
			if (connectionInfo != null) {
				schemaNames = connectionInfo.getSharedDatabase().getSchemas();
				// When the database holds no schemas directly, the schemas of every catalog are
				// collected into a new list.
				if (schemaNames.isEmpty()) {
					EList<Catalog> catalogs = connectionInfo.getSharedDatabase().getCatalogs();
					schemaNames = new BasicEList();
					for(Catalog catalog : catalogs){
						schemaNames.addAll(catalog.getSchemas());
					}
				}
			}
		} catch (Exception e) { 
			// Any failure is reported as null, which setVisible shows as the no-objects message.
			schemaNames = null;
		}
	return schemaNames;
	}
	/** 
	 * Returns the names of databases in connected remote database
	 * 
	 * @return EList that contains the names of databases
	 */
	private EList listDatabaseObjects() {
		EList databases = null;
		try {
			// A null connection or a product with no registered loader throws here. The exception
			// is swallowed and null is returned.
			IDatabaseLoader databaseLoader = DatabaseLoaderRegistry.getInstance().getDatabaseLoader(connectionInfo.getDatabaseDefinition().getProduct());
			databases = databaseLoader.getDatabases(connectionInfo);
		} 
		catch (Exception e) { 
		}
		return databases;
	}
	/**
	 * returns null since this page does not have previous page.
	 * 
	 * @return null
	 **/
	public IWizardPage getPreviousPage() {
		// Returning null leaves no back navigation from this page.
		return null;
	}
	/**
	 * Initializes user inteface according to current connection info
	 * 
	 * @param connection
	 **/
	public void initialize (ConnectionInfo connection) {
		connectionInfo = connection;
		if (isDatabaseRESupported(connection)) {
			isDatabaseSelectionSupported = true;			
		}
		if ( isDatabaseSelectionSupported) {
			setTitle(ResourceLoader.SelectObjectsWizardPage_SchemaAndDatabase_title);
			setDescription(ResourceLoader.SelectObjectsWizardPage_SchemaAndDatabase_description);
		} else {
			setTitle(ResourceLoader.SelectObjectsWizardPage_SchemaOnly_title);
			setDescription(ResourceLoader.SelectObjectsWizardPage_SchemaOnly_description);
		}
		// createUI adds controls to the composite, so createControl must run before initialize.
		createUI();
	}
	/**
	 * Checks whether Databases RE is supported or not.
	 * 
	 * @param connection ConnectionInfo
	 * @return true if we can RE Databases
	 */
	private boolean isDatabaseRESupported(ConnectionInfo connection){
		boolean isDatabaseRESupported = false;
		IDatabaseLoader databaseLoader = null;
		try {
			// Database selection is offered only when the registry returns a loader for this
			// product. Any exception counts as unsupported.
			databaseLoader = DatabaseLoaderRegistry.getInstance().getDatabaseLoader(connection.getDatabaseDefinition().getProduct());
		}
		catch (Exception e) { 
		}
		if ( databaseLoader != null) {
			isDatabaseRESupported = true;
		}
		return isDatabaseRESupported;
	}
	/** 
	 * Creates controls
	 */
	private void createUI() {
		if ( isDatabaseSelectionSupported) {
			schemaFilterButton = new Button(composite, SWT.RADIO);
			schemaFilterButton.setText(ResourceLoader.SelectObjectsWizardPage_Schemas_button);
			schemaFilterButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
			schemaFilterButton.setSelection(true);
			// Radio buttons in one parent deselect each other, so this button also gets an event
			// when the database button is chosen. The else branch handles that case.
			schemaFilterButton.addListener(SWT.Selection, new Listener() { 
				public void handleEvent(Event event) {
					if (schemaFilterButton.getSelection()) {
						setSchemaFilterEnabled(true);
						setDatabaseFilterEnabled(false);
						onSelectionChanged();
					} else {
						setSchemaFilterEnabled(false);
						setDatabaseFilterEnabled(true);
						onSelectionChanged();
					}
				} 
			});
		}
		schemaNameFilterLabel = new Label(composite, SWT.NONE);
		schemaNameFilterLabel.setText(ResourceLoader.ReverseEngineerWizard_nameFilter);
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.horizontalSpan = 2;
		schemaNameFilterLabel.setLayoutData(gd);
		final NamePatternFilter schemaNameFilter = new NamePatternFilter();
		filterSchemaText = new Text(composite, SWT.BORDER);
		filterSchemaText.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		filterSchemaText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				schemaNameFilter.setPattern(filterSchemaText.getText());
				// Redraw is off while the viewer refreshes so the filtered rows are not painted
				// one by one.
				schemaViewer.getTable().setRedraw(false);
				schemaViewer.refresh();
				schemaViewer.getTable().setRedraw(true);
				// getCheckedElements() and setAllChecked() only see rows the filter keeps, so a
				// new pattern can empty the selection.
				onSelectionChanged();
			}
		});
		clearSchemaFilterButton = new Button(composite, SWT.PUSH);
		clearSchemaFilterButton.setText(ResourceLoader.ReverseEngineerWizard_clearFilter);
		clearSchemaFilterButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		clearSchemaFilterButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// Clearing the text fires the modify listener, which resets the pattern and
				// refreshes the table.
				filterSchemaText.setText(""); //$NON-NLS-1$
		}
			public void widgetDefaultSelected(SelectionEvent e) { 
		}
		});
		selectSchemaObjectsLabel = new Label(composite, SWT.NONE);
		selectSchemaObjectsLabel.setText(ResourceLoader.ReverseEngineerWizard_selectObjects);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.horizontalSpan = 2;
		selectSchemaObjectsLabel.setLayoutData(gd);
		schemaTable = new Table(composite, SWT.CHECK | SWT.SINGLE | SWT.V_SCROLL | SWT.BORDER);
		gd = new GridData(GridData.FILL_BOTH);
		gd.verticalSpan = 2;
		schemaTable.setLayoutData(gd);
		schemaViewer = new CheckboxTableViewer(schemaTable);
		schemaViewer.setLabelProvider(new LabelProvider()  { 
			public String getText(Object element) { 
				// Rows are labelled by object name, and the name filter matches against this text.
				return ((SQLObject)element).getName(); 
			} 
		});
		schemaViewer.setContentProvider(new IStructuredContentProvider() {
			public void dispose() {}
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}
			// The viewer input must be an EList, as set from listSchemaObjects.
			public Object[] getElements(Object inputElement) { 
				return ((EList)inputElement).toArray(); 
		}
		});
		schemaViewer.addFilter(schemaNameFilter);
		allSchemaButton = new Button(composite, SWT.NONE);
		allSchemaButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING));
		allSchemaButton.setText(ResourceLoader.ReverseEngineerWizard_selectAll);
		allSchemaButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				schemaViewer.setAllChecked(true);
				onSelectionChanged();
		}
			public void widgetDefaultSelected(SelectionEvent e) { 
		}
		});
		noneSchemaButton = new Button(composite, SWT.NONE);
		noneSchemaButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING));
		noneSchemaButton.setText(ResourceLoader.ReverseEngineerWizard_deselectAll);
		noneSchemaButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				schemaViewer.setAllChecked(false);
				onSelectionChanged();
			}
			public void widgetDefaultSelected(SelectionEvent e) { 
			}
		});
		schemaSelectionAdapter = new ICheckStateListener() { 
			public void checkStateChanged(CheckStateChangedEvent event) { 
				onSelectionChanged(); 
		}
		};
		//		 additional UI to select remote database in a database				
		if ( isDatabaseSelectionSupported) {
			databaseFilterButton = new Button(composite, SWT.RADIO);
			databaseFilterButton.setText(ResourceLoader.SelectObjectsWizardPage_Databases_button);
			databaseFilterButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
			nameFilterDatabaseLabel = new Label(composite, SWT.NONE);
			nameFilterDatabaseLabel.setText(ResourceLoader.ReverseEngineerWizard_nameFilter);
			gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			gd.horizontalSpan = 2;
			nameFilterDatabaseLabel.setLayoutData(gd);
			final NamePatternFilter databaseNameFilter = new NamePatternFilter();
			filterDatabaseText = new Text(composite, SWT.BORDER);
			filterDatabaseText.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
			filterDatabaseText.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					databaseNameFilter.setPattern(filterDatabaseText.getText());
					databaseViewer.getTable().setRedraw(false);
					databaseViewer.refresh();
					databaseViewer.getTable().setRedraw(true);
					onSelectionChanged();
				}
			});
			clearDatabaseFilterButton = new Button(composite, SWT.PUSH);
			clearDatabaseFilterButton.setText(ResourceLoader.ReverseEngineerWizard_clearFilter);
			clearDatabaseFilterButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
			clearDatabaseFilterButton.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					filterDatabaseText.setText(""); //$NON-NLS-1$
				}
				public void widgetDefaultSelected(SelectionEvent e) { 
				}
			});
			selectDatabaseObjectsLabel = new Label(composite, SWT.NONE);
			selectDatabaseObjectsLabel.setText(ResourceLoader.ReverseEngineerWizard_selectObjects);
			gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			gd.horizontalSpan = 2;
			selectDatabaseObjectsLabel.setLayoutData(gd);
			databaseTable = new Table(composite, SWT.CHECK | SWT.SINGLE | SWT.V_SCROLL | SWT.BORDER);
			gd = new GridData(GridData.FILL_BOTH);
			gd.verticalSpan = 2;
			databaseTable.setLayoutData(gd);
			databaseViewer = new CheckboxTableViewer(databaseTable);
			databaseViewer.setLabelProvider(new LabelProvider()  { 
				public String getText(Object element) { 
					return ((SQLObject)element).getName(); 
				} 
			});
			databaseViewer.setContentProvider(new IStructuredContentProvider() {
				public void dispose() {}
				public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}
				// The viewer input must be an EList, as returned by the database loader.
				public Object[] getElements(Object inputElement) { 
					return ((EList)inputElement).toArray(); 
				}
			});
			databaseViewer.addFilter(databaseNameFilter);
			allDatabaseButton = new Button(composite, SWT.NONE);
			allDatabaseButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING));
			allDatabaseButton.setText(ResourceLoader.ReverseEngineerWizard_selectAll);
			allDatabaseButton.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					databaseViewer.setAllChecked(true);
					onSelectionChanged();
				}
				public void widgetDefaultSelected(SelectionEvent e) { 
				}
			});
			noneDatabaseButton = new Button(composite, SWT.NONE);
			noneDatabaseButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING));
			noneDatabaseButton.setText(ResourceLoader.ReverseEngineerWizard_deselectAll);
			noneDatabaseButton.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					databaseViewer.setAllChecked(false);
					onSelectionChanged();
				}
				public void widgetDefaultSelected(SelectionEvent e) { 
				}
			});
			databaseSelectionAdapter = new ICheckStateListener() { 
				public void checkStateChanged(CheckStateChangedEvent event) { 
					onSelectionChanged(); 
				}
			};
			// The schema radio starts out selected, so the database controls start disabled.
			setDatabaseFilterEnabled(false);
		}
		composite.layout(true);
		// the page is complete only when the selection of schema is valid
		setPageComplete(false);
	}
	/**
	 * Creates the top level composite 
	 * 
	 * @param parent the parent for the top level composite
	 */
	public void createControl(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		// Two columns: labels span both, the filter text sits beside its clear button, and each
		// table spans two rows beside its select-all and deselect-all buttons.
		layout.numColumns = 2;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		// set the composite as the control for this page
		setControl(composite);
		setPageComplete(false);
	}
	/**
	 * Enable or disable the schema UI 
	 * @param enabled
	 */
	private void setSchemaFilterEnabled(boolean enabled) {
		schemaNameFilterLabel.setEnabled(enabled);
		filterSchemaText.setEnabled(enabled);
		clearSchemaFilterButton.setEnabled(enabled);
		selectSchemaObjectsLabel.setEnabled(enabled);
		schemaTable.setEnabled(enabled);
		allSchemaButton.setEnabled(enabled);
		noneSchemaButton.setEnabled(enabled);
	}
	/**
	 * Enable or disable the database UI 
	 * @param enabled
	 */
	private void setDatabaseFilterEnabled(boolean enabled) {
		if ( isDatabaseSelectionSupported) {
			nameFilterDatabaseLabel.setEnabled(enabled);
			filterDatabaseText.setEnabled(enabled);
			clearDatabaseFilterButton.setEnabled(enabled);
			selectDatabaseObjectsLabel.setEnabled(enabled);
			databaseTable.setEnabled(enabled);
			allDatabaseButton.setEnabled(enabled);
			noneDatabaseButton.setEnabled(enabled);
		}
	}
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// The schema list is read only the first time the page is shown. The flag also keeps the
		// check listener from being added twice.
		if (visible && !isSchemaListPopulated) {
			//	 populate schema list only the first time we are shown			 
			EList objects = listSchemaObjects();
			if (objects == null) {
				updateStatus(getNoObjectMessage());				
			} else if (objects.size() > 0) {
				schemaViewer.setInput(objects);
			}
			// once we have a list to choose from, set selection listener
			schemaViewer.getTable().setFocus();
			schemaViewer.addCheckStateListener(schemaSelectionAdapter);
			isSchemaListPopulated = true;
			setPageComplete(false);
			if (objects == null) {
				return;
			}
		}
		// Runs on every show or hide so the message and the buttons match the current checks.
		onSelectionChanged();
	}
	/**
	 * Populates the list of databases
	 * @return false if the no-objects message was just shown
	 */
	private boolean populateDatabaseList() {
		if (!isDatabaseListPopulated ) {
			EList objects = listDatabaseObjects();
			if (objects == null) {
				updateStatus(getNoObjectMessage());				
			} else if (objects.size() > 0) {
				databaseViewer.setInput(objects);
			}
			// once we have a list to choose from, set selection listener
			databaseViewer.getTable().setFocus();
			databaseViewer.addCheckStateListener(databaseSelectionAdapter);
			isDatabaseListPopulated = true;
			setPageComplete(false); 
			return objects != null;
		}
		return true;
	}
	/**
	 * Gets called when the schema/database changes
	 */
	private void onSelectionChanged() {
		// The database list is loaded only when the database radio is first chosen.
		if ( isDatabasesSelected() && !populateDatabaseList()) // make sure it is populated (in this method to delay populating it)
			return;
		if (isSelectionEmpty()){
			// the number of selected elements is 0, ask the user to specify the schemas
			updateStatus(getSelectionRequiredMessage());
		} else {
			// at least one schema/database was selected
			updateStatus(null);
		}
		// The container can still be missing when this runs during setup.
		if (getContainer() != null) {
			// update the buttons since this method may get called before it exists.
			getContainer().updateButtons();
		}
	}
	/**
	 * Update the status
	 * @param message null if the page is completed
	 */
	private void updateStatus(String message) {
		setMessage(message);
		// The page is complete exactly when there is no message to show.
		setPageComplete(message == null);
	}
	/**
	 * Gets the selected objects
	 * @return the selected objects
	 */
	public SQLObject[] getSelectedObjects() {
		Vector objects = new Vector();
		// This branch is reached only when the database radio exists and is selected, so
		// databaseViewer is set.
		if (!isSchemaSelected()) {
			Object[] selectedObjects = databaseViewer.getCheckedElements();
			for (int index = 0; index < selectedObjects.length; index++) { 
				objects.add(selectedObjects[index]);
			}
		} else if (schemaViewer != null) {
			Object[] selectedObjects = schemaViewer.getCheckedElements();
			boolean ok = true;
			ArrayList relatedOpenObjects = new ArrayList(4);
			// the selection is refused when selected objects have related objects that are already open
			if (!isActionOK(selectedObjects, relatedOpenObjects)) {
				// isActionOK fails only after it sees at least one element, so index 0 exists. The
				// warning names the first checked object even when the related objects belong to
				// another one.
				Object obj = selectedObjects[0];
				String message = ""; //$NON-NLS-1$
				if (obj != null && obj instanceof SQLObject) {
					String objname = ((SQLObject)obj).getName();
					message = getMessage(objname, relatedOpenObjects);
				} else {
					message = MessageFormat.format(ResourceLoader.DATATOOLS_CORE_UI_ACTION_CANNOT_PERFORM, ResourceLoader.ReverseEngineerWizard_CannotPerformMessage);
				}
				MessageDialog.openWarning(DMPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(), ResourceLoader.ReverseEngineerWizard_title, message);
				ok = false;
			}
			if (ok) {
				for (int index = 0; index < selectedObjects.length; index++) { 
					objects.add(selectedObjects[index]);
				}
			}
		}
		// The array is empty when nothing is checked or when the schema selection is refused.
		return (SQLObject[])objects.toArray(new SQLObject[0]);
	}
	
	private String getMessage(String objname, ArrayList relatedOpenObjects) {
		StringBuffer buf = new StringBuffer(40);
		// Each related object goes on its own tab-indented line, ending in a newline.
		for (int index = 0; index < relatedOpenObjects.size(); index++) {
			buf.append('\t');
			buf.append(SchemaUtilities.GetFullyQualifiedName((SQLObject)relatedOpenObjects.get(index))).append('\n');
		}
		String reasons = buf.toString();
		return MessageFormat.format(ResourceLoader.DATATOOLS_CORE_UI_ACTION_CANNOT_PERFORM_1, ResourceLoader.ReverseEngineerWizard_CannotPerformMessage, reasons);
	}
	
	/**
	 * Checks every selected object and collects the related open objects of all of them into
	 * relatedOpenObjects. Returns false if any were found. Non-SQLObject entries are ignored.
	 */
	private boolean isActionOK(Object[] selectedObjects, ArrayList relatedOpenObjects) {
		boolean ok = true;
		for (Object selectedObject : selectedObjects) {
			if (selectedObject != null && selectedObject instanceof SQLObject) {
				ArrayList related = EMFUtilities.getRelatedOpenObjects((SQLObject)selectedObject);
				if (related.size() > 0) {
					relatedOpenObjects.addAll(related);
					ok = false;
				}
			}
		}
		return ok;
	}
	
	/**
	 * Gets if the selection is empty
	 * @return boolean which is <code>true</code> if nothing is selected, <code>false</code> otherwise
	 */
	private boolean isSelectionEmpty() {
		boolean isSelectionEmpty = true;
		// Only the checks of the active list count. Checks left in the other list are ignored.
		if (isSchemaSelected()) {
			isSelectionEmpty = schemaViewer.getCheckedElements().length == 0;
		} else {
			isSelectionEmpty = databaseViewer.getCheckedElements().length == 0;
		}
		return isSelectionEmpty;
	}
	/** 
	 * @see org.eclipse.jface.dialogs.DialogPage#dispose()
	 */
	public void dispose() {
		// Removes the check listeners added when each list was first filled.
		if (schemaViewer != null) {
			schemaViewer.removeCheckStateListener(schemaSelectionAdapter);
		}
		// The database viewer and its listener exist only when database selection is supported.
		if (( isDatabaseSelectionSupported) && (databaseViewer != null)) {
			databaseViewer.removeCheckStateListener(databaseSelectionAdapter);
		}
	}
	/**
	 * Viewer filter that hides rows whose displayed name does not match a wildcard pattern typed
	 * by the user.
	 */
	private class NamePatternFilter extends ViewerFilter {
		private Pattern filter;
		void setPattern(String filterString) {
			// An empty or null entry clears the filter so every row is shown.
			if (filterString == null || filterString.length() == 0) {
				filter = null;
			} else {
				String filterPattern = filterString;
				// Backslashes are escaped first so the backslashes added for dots and other
				// metacharacters below are not doubled. The result is a regular expression, for example "ab*" gives "ab.*.*"
				// and "a.b" gives "a\\.b.*".
				filterPattern = filterPattern.replaceAll("\\\\", "\\\\\\\\"); //$NON-NLS-1$ //$NON-NLS-2$
				filterPattern = filterPattern.replaceAll("([.\\[\\]{}()+^$|])", "\\\\$1"); //$NON-NLS-1$ //$NON-NLS-2$
				// A typed "?" stands for any one character and a typed "*" for any run of
				// characters.
				filterPattern = filterPattern.replaceAll("\\?", "."); //$NON-NLS-1$ //$NON-NLS-2$
				filterPattern = filterPattern.replaceAll("\\*", ".*"); //$NON-NLS-1$ //$NON-NLS-2$
				// The trailing ".*" turns the entry into a prefix match, so "cu" keeps "CUSTOMER"
				// because the match ignores case.
				filterPattern = filterPattern + ".*"; //$NON-NLS-1$
				filter = Pattern.compile(filterPattern, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
			}
		}
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			// The filter matches the text the viewer displays, so it needs a TableViewer whose
			// label provider is an ILabelProvider.
			IBaseLabelProvider labelProvider = ((TableViewer)viewer).getLabelProvider();
			String label = ((ILabelProvider)labelProvider).getText(element);
			// matches() must cover the whole label, so the prefix behaviour comes only from the
			// appended ".*".
			if (filter != null && !filter.matcher(label).matches()) {
				return false;
			}
			return true;
		}
	}
}
