/*
 * Shows the per-license outcome of a borrow or return as a two-column read-only table in a titled
 * dialog with a single OK button. One constructor takes a map from Product to a status message key
 * for returns, the other a map from feature name to BorrowStatus for borrows, and at most one of
 * the two map fields is set. create fills the title and message, createDialogArea builds a form
 * from a FormToolkit and fills the table from whichever map is set, and close disposes that
 * toolkit.
 */
package com.ibm.rcl.application.borrow;

import com.ibm.rcl.client.admin.core.BorrowStatus;
import com.ibm.rcl.client.admin.core.Product;
import com.ibm.rcl.l10n.Messages;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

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
import org.eclipse.swt.graphics.Point;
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

public class OperationSummaryDialog extends TitleAreaDialog {
	
	private static final String BORROW_STATUS = "BORROW_STATUS";
	private final String CHECK_BORROW_STATUS = "CHECK_BORROW_STATUS";
	private final String CHECK_RETURN_STATUS = "CHECK_RETURN_STATUS";
	private final String RETURN_STATUS = "RETURN_STATUS";
	private final String OPERATION_FAILURE_TITLE = "OPERATION_FAILURE_TITLE";
	private final String LICENSE_DETAILS = "LICENSE_DETAILS";
	private final String ADDITIONALBORROWEDMESSAGE = "ADDITIONALBORROWEDMESSAGE";
	private final String LICENSE_COLUMN = "LICENSE_COLUMN";

	/**
	 * Created in createDialogArea and disposed in close once the dialog has actually closed; it is
	 * null outside that span.
	 */
	private FormToolkit toolkit;
	private TableViewer operationErrorSummaryTableViewer;

	/**
	 * Only one of the two maps is non-null at a time; if the constructor got null, both stay null
	 * and the table shows its headers with no rows.
	 */
	private Map<Product, String> returnOperationStatusMap;
	/**
	 * Chooses the title and the status column header; it is always false when the return
	 * constructor is used.
	 */
	private boolean mIsBorrowOperation;
	private boolean additionalBorrowProductChange;
	private Map<String, BorrowStatus> borrowOperationStatusMap;

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getString(OPERATION_FAILURE_TITLE));
	}

	/**
	 * 
	 * @param parentShell the parent shell of this dialog
	 * @param doWithError a map of features and their return operation errors
	 */
	public OperationSummaryDialog(Shell parentShell, Map<Product, String> doWithError, boolean isThereAdditionalBorrowProductChange) {
		super(parentShell);
		if(Logger.getLogger(getClass().getName()).isDebugEnabled())
			Logger.getLogger(getClass().getName()).debug("Entering:" + this.getClass().getName() + "OperationFailureDialog constructor and for a attempted return operation");
		mIsBorrowOperation = false;
		if (doWithError != null) {
			returnOperationStatusMap = doWithError;
			borrowOperationStatusMap = null;
		}
		additionalBorrowProductChange = isThereAdditionalBorrowProductChange;
	}
	
	/**
	 * 
	 * @param parentShell the parent shell of this dialog
	 * @param doWithError a map of features and their borrow operation errors
	 */
	public OperationSummaryDialog(Shell parentShell, Map<String, BorrowStatus> doWithError, boolean isborrowOperation, boolean isThereAdditionalBorrowProductChange) {
		super(parentShell);
		if(Logger.getLogger(getClass().getName()).isDebugEnabled())
			Logger.getLogger(getClass().getName()).debug("Entering:" + this.getClass().getName() + "OperationFailureDialog constructor and for a attempted borrow operation");
		// The flag comes from the caller, independent of the map type; it only affects the title
		// and the status header.
		mIsBorrowOperation = isborrowOperation;
		additionalBorrowProductChange = isThereAdditionalBorrowProductChange;
		if (doWithError != null) {
			borrowOperationStatusMap = doWithError;
			returnOperationStatusMap = null;
		}
	}

	
	public void create() {
		// Title and message are set after super.create because the title area they write to is
		// built there.
		super.create();
		if(mIsBorrowOperation)
			setTitle(Messages.getString(CHECK_BORROW_STATUS));
		else
			setTitle(Messages.getString(CHECK_RETURN_STATUS));
		// ADDITIONALBORROWEDMESSAGE replaces the usual LICENSE_DETAILS text when the caller
		// reported an extra borrowed-product change; both are shown as information.
		if (additionalBorrowProductChange) {
			setMessage(Messages.getString(ADDITIONALBORROWEDMESSAGE), IMessageProvider.INFORMATION);
		} else {
			setMessage(Messages.getString(LICENSE_DETAILS), IMessageProvider.INFORMATION);	
		}
	}

	public int open() {
		return super.open();
	}

	public boolean close() {
		boolean closed = super.close();
		// A refused close leaves the toolkit alive, since the dialog is still open; setting it to
		// null keeps a second close from disposing it twice.
		if (closed && toolkit != null) {
			toolkit.dispose();
			toolkit = null;
		}
		return closed;
	}

	protected Control createDialogArea(Composite parent) {
		if(Logger.getLogger(getClass().getName()).isDebugEnabled())
			Logger.getLogger(getClass().getName()).debug("Entering:" + this.getClass().getName() + "createDialogArea");
		toolkit = new FormToolkit(parent.getDisplay());
		Composite area = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.makeColumnsEqualWidth = false;
		area.setLayout(layout);
		// The table is placed in the form's body, and the form takes the parent's background so it
		// matches the dialog rather than the toolkit's colours.
		Form selectProductForm = toolkit.createForm(area);
		selectProductForm.setBackground(parent.getBackground());
		createOperationErrorSummaryTable(selectProductForm.getBody());
		if(Logger.getLogger(getClass().getName()).isDebugEnabled())
			Logger.getLogger(getClass().getName()).debug("Exiting:" + this.getClass().getName() + "createDialogArea");
		return area;
	}

	private void createOperationErrorSummaryTable(Composite parent) {
		createOperationErrorSummaryTableViewer(parent);
	}

	private void createOperationErrorSummaryTableViewer(Composite parent) {
		if(Logger.getLogger(getClass().getName()).isDebugEnabled())
			Logger.getLogger(getClass().getName()).debug("Entering:" + this.getClass().getName() + "createOperationErrorSummaryTableViewer");
		operationErrorSummaryTableViewer = new TableViewer(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.READ_ONLY | SWT.MULTI);
		operationErrorSummaryTableViewer.getTable().setSize(460, 100);
		operationErrorSummaryTableViewer.getTable().setLinesVisible(true);
		/* constructor for griddata has the arguments in this order as:
		 * horizontalAlignment
		 * verticalAlignment
		 * grabExcessHorizontalSpace
		 * grabExcessVerticalSpace
		 * horizontalSpan
		 * vertical span*/
		GridData gridData = new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1);
		// Only the vertical alignment is switched to FILL, so the table stretches to the cell's
		// height but keeps its preferred width, because it does not grab extra horizontal space.
		gridData.verticalAlignment = GridData.FILL;
		operationErrorSummaryTableViewer.getTable().setLayoutData(gridData);
		
		// The license column is 255 pixels wide and the status column 200, so together the columns
		// take 455 pixels; the user can resize both.
		TableViewerColumn col = createTableViewerColumn(operationErrorSummaryTableViewer, Messages.getString(LICENSE_COLUMN), 255, 0);
		col.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				return element.toString();
			}
		});
		
		TableViewerColumn statusColumn = null;
		// The header names which operation the status belongs to, following the same flag as the
		// title.
		if(mIsBorrowOperation){
			statusColumn = createTableViewerColumn(operationErrorSummaryTableViewer, Messages.getString(BORROW_STATUS), 200, 0);
		}else {
			statusColumn = createTableViewerColumn(operationErrorSummaryTableViewer, Messages.getString(RETURN_STATUS), 200, 0);	
		}
		statusColumn.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				return element.toString();
			}
		});
		operationErrorSummaryTableViewer.getTable().setHeaderVisible(true);

		// Rows are added as TableItems directly on the table, one per map key in the map's
		// iteration order: column 0 holds the product name and column 1 the localized text of the
		// status key stored for it.
		if (returnOperationStatusMap != null) {
			Set<Product> setOfFeatures = returnOperationStatusMap.keySet();
			Iterator<Product> iterOnFeatures = setOfFeatures.iterator();
			while (iterOnFeatures.hasNext()) {
				Product eachFeature = iterOnFeatures.next();
				TableItem rowEntry = new TableItem(operationErrorSummaryTableViewer.getTable(), SWT.NONE);
				rowEntry.setText(0, eachFeature.getName());
				// The stored status string is a message key, so it goes through Messages.getString
				// before display.
				rowEntry.setText(1, Messages.getString(returnOperationStatusMap.get(eachFeature)));
			}
		}
		else {
			if (borrowOperationStatusMap !=null) {
				Set<String> setOfFeatures = borrowOperationStatusMap.keySet();
				Iterator<String> iterOnFeatures = setOfFeatures.iterator();
				while (iterOnFeatures.hasNext()) {
					String eachFeature = iterOnFeatures.next();
					TableItem rowEntry = new TableItem(operationErrorSummaryTableViewer.getTable(), SWT.NONE);
					rowEntry.setText(0, eachFeature);
					// For borrows, the key is the feature name itself, and the text comes from the
					// BorrowStatus error message key.
					rowEntry.setText(1, Messages.getString(borrowOperationStatusMap.get(eachFeature).getErrmsg()));
				}
			}
		}
		if(Logger.getLogger(getClass().getName()).isDebugEnabled())
			Logger.getLogger(getClass().getName()).debug("Exiting:" + this.getClass().getName() + "createOperationErrorSummaryTableViewer");
	}
	
	/**
	 * Creates the specified buttons and places them in the columns of the 
	 * specified composite.  
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		if(Logger.getLogger(getClass().getName()).isDebugEnabled())
			Logger.getLogger(getClass().getName()).debug("Entering:" + this.getClass().getName() + "createButtonsForButtonBar");
	
		// The button bar is centered and grabs spare space, and its layout is replaced by a
		// one-column grid, so the lone OK button sits centered under the table.
		GridData gridData = new GridData();
		gridData.verticalAlignment = GridData.FILL;
		gridData.horizontalSpan = 1;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalAlignment = GridData.CENTER;
		
		parent.setLayoutData(gridData);
		
		GridLayout layout = new GridLayout();
		layout.makeColumnsEqualWidth = true;
		parent.setLayout(layout);

		// create OK button
		createOkButton(parent, IDialogConstants.OK_ID, Messages.getString("OK"), true);
		if(Logger.getLogger(getClass().getName()).isDebugEnabled())
			Logger.getLogger(getClass().getName()).debug("Exiting:" + this.getClass().getName() + "createButtonsForButtonBar");
	}
	
	/**
	 * Creates an "OK" button for this dialog.
	 * 
	 * @param label The label for the button
	 * @param defaultButton Whether or not the button 
	 * is to be the default button for the dialog.
	 */
	protected Button createOkButton(Composite parent, int id,
			String label, boolean defaultButton) {
		if(Logger.getLogger(getClass().getName()).isDebugEnabled())
			Logger.getLogger(getClass().getName()).debug("Entering:" + this.getClass().getName() + "createOkButton");
		
		// The button is built here instead of through createButton, so the selection listener is
		// what ties it to okPressed, which sets the OK return code and closes the dialog.
		Button button = new Button(parent, SWT.PUSH);
		button.setText(label);
		button.setFont(JFaceResources.getDialogFont());
		button.setData(new Integer(id));
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				okPressed();
			}
		});
		// As the default button, it is pressed when Enter is hit in the dialog.
		if (defaultButton) {
			Shell shell = parent.getShell();
			if (shell != null) {
				shell.setDefaultButton(button);
			}
		}
		setButtonLayoutData(button);
		if(Logger.getLogger(getClass().getName()).isDebugEnabled())
			Logger.getLogger(getClass().getName()).debug("Exiting:" + this.getClass().getName() + "createOkButton");
		return button;
	}
	
	/**
	 * Sets button's layout data.
	 * <p>
	 * The button is centered and its width is at least its minimum acceptable
	 * width as computed by
	 * <code>Button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true)</code>.
	 * </p>
	 */
	protected void setButtonLayoutData(Button button) {
		
		// The button is centered, and its width is the larger of the standard button width
		// converted from dialog units to pixels and the label's natural width; for example, 75 and
		// 60 pixels give 75.
		GridData data = new GridData();
		data.horizontalAlignment = GridData.CENTER;
		int widthHint = this.convertHorizontalDLUsToPixels(IDialogConstants.BUTTON_WIDTH);
		Point minSize = button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		data.widthHint = Math.max(widthHint, minSize.x);
		button.setLayoutData(data);
	}

	/**
	 * Each call appends a column after the existing ones, so creation order fixes the column
	 * indexes that setText(0) and setText(1) fill; columns can be resized but not reordered by
	 * dragging.
	 */
	private TableViewerColumn createTableViewerColumn(TableViewer viewer, String title, int bound, int colNumber) {
		TableViewerColumn viewerColumn = new TableViewerColumn(viewer, SWT.NONE);
		TableColumn column = viewerColumn.getColumn();
		column.setText(title);
		column.setWidth(bound);
		column.setResizable(true);
		column.setMoveable(false);
		return viewerColumn;
	}
}
