/*
 * Shows a title-area dialog that lists one product's features in a table, with a second expiration
 * column only when the product is flagged as borrowed. The constructor stores the product and the
 * flag. JFace's create() then runs createDialogArea, which builds a form toolkit, a form and the
 * feature table, and createButtonsForButtonBar, which adds a single OK button. The overridden
 * create() then puts a title and the product name into the title area. close() disposes the
 * toolkit once the dialog has really closed.
 */
package com.ibm.rcl.application.borrow;

import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.rcl.application.View;
import com.ibm.rcl.client.admin.core.Feature;
import com.ibm.rcl.client.admin.core.Product;
import com.ibm.rcl.l10n.Messages;

import java.text.ParseException;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ProductDetailsDialog extends TitleAreaDialog {
	
	/**
	 * Viewer for the feature table; it is assigned only while the dialog area is built, so it
	 * stays null until create() runs.
	 */
	private TableViewer featureDetailsSummaryTableViewer;
	/**
	 * Product whose name and features are shown; it is read during create(), so it must be
	 * non-null by then.
	 */
	private Product displayedProduct; 
	/**
	 * Created in createDialogArea and disposed and cleared in close(), so the dialog owns it only
	 * while it is open.
	 */
	private FormToolkit toolkit;
	/**
	 * Chooses between one 455-pixel features column and a split features/expiration pair.
	 */
	private boolean isBorrowedProduct = false;
	
	final SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");


    /**
     * Creates this dialog's OK button.
     * 
     * @return the OK button
     */
	protected Button createOkButton(Composite parent, int id, String label,
            boolean defaultButton) {

    	if (Logger.getLogger(getClass().getName()).isDebugEnabled()) {
			Logger.getLogger(getClass().getName()).debug(
					"Entering:" + getClass().getName() + "createOkButton");		 //$NON-NLS-1$
		}
        // Each button added widens the parent's GridLayout by one column, so buttons sit side by
        // side; the cast fails if the parent has any other layout.
        GridLayout layout = (GridLayout) parent.getLayout();
        layout.numColumns = layout.numColumns + 1;
        Button button = new Button(parent, SWT.PUSH);
        button.setText(label);
        button.setFont(JFaceResources.getDialogFont());
        // Tags the button with its id as widget data, the way JFace marks button-bar buttons.
        button.setData(new Integer(id));
        button.addSelectionListener(new SelectionAdapter() {
            @Override
			public void widgetSelected(SelectionEvent event) {
                // Selection calls okPressed directly rather than going through the id, so whatever
                // id is passed, this button behaves as OK.
                okPressed();
            }
        });
        // Only a default button becomes the shell's default, which makes Enter press it.
        if (defaultButton) {
            Shell shell = parent.getShell();
            if (shell != null) {
                shell.setDefaultButton(button);
            }
        }
        setButtonLayoutData(button);

        if (Logger.getLogger(getClass().getName()).isDebugEnabled()) {
			Logger.getLogger(getClass().getName()).debug(
					"Exiting:" + getClass().getName() + "createOkButton");		 //$NON-NLS-1$
		}
        return button;
    }
    
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        if (Logger.getLogger(getClass().getName()).isDebugEnabled()) {
			Logger.getLogger(getClass().getName()).debug(
					"Entering:" + getClass().getName() + "createButtonsForButtonBar");		 //$NON-NLS-1$
		}
		// only an OK button is created
    	
		GridData gridData = new GridData();           
		gridData.verticalAlignment = GridData.FILL;
		gridData.horizontalSpan = 2;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalAlignment = SWT.CENTER;
		// The button bar spans two columns of its parent and is centred horizontally, which keeps
		// the single OK button in the middle.
		parent.setLayoutData(gridData);

		GridLayout layout = new GridLayout();
		layout.makeColumnsEqualWidth = true;
		// A fresh one-column layout; createOkButton then raises it to two columns when it adds its
		// button.
		parent.setLayout(layout);
		

	
		
		
		createOkButton(parent, IDialogConstants.OK_ID, Messages.getString("OK"), //$NON-NLS-1$
				true);
		if (Logger.getLogger(getClass().getName()).isDebugEnabled()) {
			Logger.getLogger(getClass().getName()).debug(
					"Exiting:" + getClass().getName() + "createButtonsForButtonBar");		 //$NON-NLS-1$
		}
	}
    
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// Window title comes from the message bundle, while the title area set in create() holds
		// the product name.
		newShell.setText(Messages.getString("PRODUCT_DETAILS")); //$NON-NLS-1$		
	}

	@Override
	public int open() {
		return super.open();
	}

	public boolean close() {
		boolean closed = super.close();
		// The toolkit is disposed only if super.close() succeeded, because a refused close leaves
		// the form on screen. Clearing the field makes a second close skip disposal.
		if (closed && toolkit != null) {
			toolkit.dispose();
			toolkit = null;
		}
		return closed;
	}


	private void createFeatureDetailsSummaryTableViewer(Composite body) {
		
		if (Logger.getLogger(getClass().getName()).isDebugEnabled()) {
			Logger.getLogger(getClass().getName()).debug(
					"Entering:" + getClass().getName() + "createFeatureDetailsSummaryTableViewer");		 //$NON-NLS-1$
		}

		// Multi-select, scrolling, full-row table placed inside the form body.
		featureDetailsSummaryTableViewer = new TableViewer(body,SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		featureDetailsSummaryTableViewer.getTable().setSize(460, 100);
		
		
		featureDetailsSummaryTableViewer.getTable().setLinesVisible(true);
	
		// Left and top aligned without horizontal grab, then made to fill and grab vertically, so
		// the table stretches in height but keeps its column width.
		GridData gridDataIncludes = new GridData(SWT.LEFT, SWT.TOP, false,
				false, 1, 1);
		gridDataIncludes.grabExcessVerticalSpace = true;
		gridDataIncludes.verticalAlignment = SWT.FILL;
		featureDetailsSummaryTableViewer.getTable().setLayoutData(gridDataIncludes);
		
		// The column is created with width 0 and its real width is set just below, according to
		// the borrowed flag.
		TableViewerColumn col0 = createTableViewerColumn(
				featureDetailsSummaryTableViewer, Messages.getString("FEATURES"),0,0); //$NON-NLS-1$
		// Borrowed products split the space 228 + 227 = 455 pixels, the same total as the single
		// non-borrowed column.
		if(isBorrowedProduct) {
			col0.getColumn().setWidth(228);
		} else {
			col0.getColumn().setWidth(455);
		}
		
		col0
				.setLabelProvider(new ColumnLabelProvider() {
					@Override
					public String getText(Object element) {
						return element.toString();
					}
				});
		
		
		TableViewerColumn col1 = null;
		if(isBorrowedProduct) {
			// Index 1 exists only in this case, which is why the row loop writes expiry text only
			// for borrowed products.
			col1 = createTableViewerColumn(
						featureDetailsSummaryTableViewer, Messages.getString("EXPIRATION_COLUMN"), 227, 0); //$NON-NLS-1$
					col1
						.setLabelProvider(new ColumnLabelProvider() {
							@Override
							public String getText(Object element) {
								return element.toString();
							}
						});
		}
		
		
		// table
		featureDetailsSummaryTableViewer.getTable().setHeaderVisible(true);
		// One row per feature, in the order getFeatures returns them; an empty array leaves only
		// the header row.
		Feature[] featuresForDisplay = displayedProduct.getFeatures();
		for (Feature eachFeature : featuresForDisplay) {
			
			TableItem rowEntry = new TableItem(featureDetailsSummaryTableViewer.getTable(), SWT.NONE);
			rowEntry.setText(0, eachFeature.getDescription());
			
			// fill the expiration column
			if(isBorrowedProduct){
				// If formatting the expiry date throws ParseException, the error is logged, the
				// expiry cell stays empty and the row is still shown.
				try {
				rowEntry.setText(1, View.getFormattedData(eachFeature.getExpiryDate()));
				} catch(ParseException e) {
					Logger.getLogger(getClass().getName()).error(
							"ParseException:" + getClass().getName() + "createFeatureDetailsSummaryTableViewer");	//$NON-NLS-1$
				}
			}
			
			
		}
	
		if (Logger.getLogger(getClass().getName()).isDebugEnabled()) {
			Logger.getLogger(getClass().getName()).debug(
					"Exiting:" + //$NON-NLS-1$
							getClass().getName()
							+ "createBorrowErrorSummaryTableViewer"); //$NON-NLS-1$
		}
	}
	
	/**
	 * bound is the column's pixel width; columns can be resized by the user but not reordered.
	 */
	private TableViewerColumn createTableViewerColumn(TableViewer viewer,
			String title, int bound, int colNumber) {
		final TableViewerColumn viewerColumn = new TableViewerColumn(viewer,
				SWT.NONE);
		final TableColumn column = viewerColumn.getColumn();
		column.setText(title);
		column.setWidth(bound);
		column.setResizable(true);
		column.setMoveable(false);
		return viewerColumn;
	}
	
	public void create() {
		// The title area exists only after super.create() has built the widgets, so setTitle and
		// setMessage must come after it. The product name is shown as an information message.
		super.create();
		setTitle(Messages.getString("PRODUCT_NAME")); //$NON-NLS-1$
		setMessage(displayedProduct.getName(),IMessageProvider.INFORMATION);
		

	}
	
	private void createBorrowFeaturesSummaryTable(Composite body){
		createFeatureDetailsSummaryTableViewer(body);
			
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		
		
		
		if (Logger.getLogger(getClass().getName()).isDebugEnabled()) {
			Logger.getLogger(getClass().getName()).debug(
					"Entering:" + getClass().getName() + "createDialogArea");		 //$NON-NLS-1$
		}
		
		
		// The toolkit is kept in a field so close() can dispose it.
		toolkit = new FormToolkit(parent.getDisplay());
		Composite c = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		
		layout.numColumns = 1;
		layout.makeColumnsEqualWidth = false;
		c.setLayout(layout);
		final Form selectProductForm = toolkit.createForm(c);
		// Gives the form the dialog's background instead of the toolkit's colour.
		selectProductForm.setBackground(parent.getBackground());
		createBorrowFeaturesSummaryTable(selectProductForm.getBody());
		super.createDialogArea(parent);
		if (Logger.getLogger(getClass().getName()).isDebugEnabled()) {
			Logger.getLogger(getClass().getName()).debug(
					"Exiting:" + getClass().getName() + "createDialogArea");		 //$NON-NLS-1$
		}
		
		return c;
		
	}
	

	/**
	 * Only stores the arguments; no widgets exist until create() or open() is called.
	 */
	public ProductDetailsDialog(Shell parentShell, Product selectedProduct, boolean isBorrowedProduct) {
		super(parentShell);
		this.displayedProduct = selectedProduct;
		this.isBorrowedProduct = isBorrowedProduct;
	}
	
	
}
