package com.ibm.rcl.application;

import com.ibm.icu.text.Collator;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.ULocale;
import com.ibm.rcl.application.borrow.ConfirmDeleteDialog;
import com.ibm.rcl.application.borrow.OperationSummaryDialog;
import com.ibm.rcl.application.borrow.ProductDetailsDialog;
import com.ibm.rcl.client.admin.core.BorrowStatus;
import com.ibm.rcl.client.admin.core.Controller;
import com.ibm.rcl.client.admin.core.Product;
import com.ibm.rcl.client.admin.core.ProductList;
import com.ibm.rcl.client.admin.core.exception.BorrowJNIException;
import com.ibm.rcl.client.admin.core.exception.BorrowNoApplicationsInstalledException;
import com.ibm.rcl.l10n.Messages;
import com.ibm.rcl.ui.widget.calendardialog.CalendarDialog;
import com.ibm.rcl.ui.widget.calendardialog.SWTCalendarEvent;
import com.ibm.rcl.ui.widget.calendardialog.SWTCalendarListener;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;

public class View extends ViewPart {
	
	public static final String ID = "BorrowRCP.view";
	private TableViewer borrowableFeaturesTableView;
	private TableViewer borrowedFeaturesTableView;
	private CalendarDialog dialog;
	/**
	 * Static, so a "stop asking" choice in the return dialog applies to all instances.
	 */
	private static boolean doNotShowStatus = false;
	public static final String DATE_PATTERN="yyyy-MM-dd";
	/**
	 * Shared format in the default locale as of class load, used for today's date and as the
	 * fallback display format.
	 */
	static final SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", ULocale.getDefault());

	
	private Map<String,Product> mapOfDescriptionToFeature=null;
	private Button returnButton;
	private Button borrowButton;
	private Button borrowableProductDetailsButton;
	private Button borrowedProductDetailsButton;
	private SelectionListener borrowableTableItemsListener;

	
	private  Logger logger;
	private boolean initialized=false;
	private Product[] currentlyDisplayedBorrowableProducts=null;
	private BorrowableProductColumnSorter borrowableColumnSorter=null;
	private BorrowedTableColumnListener borrowedTableColumnListener=null;
	
	
	private String getFormattedData(){
		return sdf.format(new Date());
	}
	/**
	 * Converts an English "dd-MMM-yyyy" string, with a day, an English month abbreviation and a
	 * four-digit year, into the display format for the current locale. Throws ParseException if
	 * the text is not in that form.
	 */
	public static String getFormattedData(String selectedDate) throws ParseException{
		SimpleDateFormat incomingDateFormat = new SimpleDateFormat("dd-MMM-yyyy", new ULocale("en"));
		
		Date incomingDate = incomingDateFormat.parse(selectedDate);
		return getDateBasedOnLocale(incomingDate);
	}
	/**
	 * Formats a parsed date with a pattern picked from the default locale's base name. Any name no
	 * branch matches uses the shared "dd-MMM-yyyy" format.
	 */
	private static String getDateBasedOnLocale(Date incomingDate) {
		ULocale localeBase=ULocale.getDefault();
		// Checks test substrings of the whole base name and the first match wins, so reordering
		// them changes the chosen pattern. A "zh_TW" name skips the first Chinese branch, which
		// also requires "zh_CN", and is caught by the Taiwan branch.
		if(localeBase.getBaseName().contains(ULocale.JAPANESE.getBaseName()))
			return new SimpleDateFormat("yyyy/MM/dd", ULocale.getDefault()).format(incomingDate);//ja
		else if(localeBase.getBaseName().contains(ULocale.CHINESE.getBaseName()) 
				&& localeBase.getBaseName().contains("zh_CN"))
			return new SimpleDateFormat("yyyy-M-d", ULocale.getDefault()).format(incomingDate);//zh_CN
		else if(localeBase.getBaseName().contains("pl"))
			return new SimpleDateFormat("yyyy-MM-dd", ULocale.getDefault()).format(incomingDate);
		else if(localeBase.getBaseName().contains("hu"))
			return new SimpleDateFormat("yyyy.MM.dd", ULocale.getDefault()).format(incomingDate);
		else if(localeBase.getBaseName().contains(ULocale.TAIWAN.getBaseName()) 
				|| localeBase.getBaseName().contains(ULocale.TRADITIONAL_CHINESE.getBaseName())
				|| localeBase.getBaseName().contains(ULocale.SIMPLIFIED_CHINESE.getBaseName())
				|| localeBase.getBaseName().contains("zh_TW"))
			return new SimpleDateFormat("yyyy/MM/dd", ULocale.getDefault()).format(incomingDate);
		else if(localeBase.getBaseName().contains(ULocale.KOREAN.getBaseName()))
			return new SimpleDateFormat("yyyy.M.d", ULocale.getDefault()).format(incomingDate);
		else if(localeBase.getBaseName().contains(ULocale.GERMAN.getBaseName()) 
				|| localeBase.getBaseName().contains("ru") 
				|| localeBase.getBaseName().contains("tr"))
			return new SimpleDateFormat("dd.MM.yyyy", ULocale.getDefault()).format(incomingDate);
		else if(localeBase.getBaseName().contains("cs") || localeBase.getBaseName().contains("fi"))
			return new SimpleDateFormat("dd.M.yyyy", ULocale.getDefault()).format(incomingDate);
		else if(localeBase.getBaseName().contains(ULocale.FRENCH.getBaseName())
				|| localeBase.getBaseName().contains("ar"))
			return new SimpleDateFormat("dd/MM/yy", ULocale.getDefault()).format(incomingDate);
		else if(localeBase.getBaseName().contains(ULocale.ITALIAN.getBaseName()))
			return new SimpleDateFormat("dd/MMM/y", ULocale.getDefault()).format(incomingDate);
		else if(localeBase.getBaseName().contains("pt_BR")
				|| localeBase.getBaseName().contains("es")
				|| localeBase.getBaseName().contains("iw"))//iw
			return new SimpleDateFormat("dd/MM/yyyy", ULocale.getDefault()).format(incomingDate);
		else if(localeBase.getBaseName().contains("da"))
			return new SimpleDateFormat("dd-MM-yyyy", ULocale.getDefault()).format(incomingDate);
		else
			return sdf.format(incomingDate);
	}
	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	public void createPartControl(final Composite mainParent) {
		
		if(logger==null){
		logger=Logger.getLogger(this.getClass().getName());}
		if(logger.isDebugEnabled()){
			logger.debug("Entering: "+this.getClass().getName()+":createPartControl() method");}
		logger.info("Application check for multiple launches tested successfully. Starting to launch the UI");
		
		FormToolkit toolkit = new FormToolkit(mainParent.getDisplay());
        Form borrowableForm = toolkit.createForm(mainParent);
		GridLayout parentLayout=new GridLayout(1,false);
		borrowableForm.getBody().setLayout(parentLayout);
		if(logger.isDebugEnabled()){
			logger.debug("Form creation successful. Attempting to create elements ");}

		//adding the borrowable license labels..
		Label borrowableLabel=toolkit.createLabel(borrowableForm.getBody(), Messages.getString("BORROWABLE_LICENSE_LABEL"));
		borrowableLabel.setFont(borrowableForm.getFont());
		borrowableLabel.setForeground(borrowableForm.getForeground());
		
		if(logger.isDebugEnabled()){
			logger.debug("Label creation successful. Attempting to create Borrowable features table ");}

		
		createBorrowableFeaturesTableViewer(borrowableForm);
		
		if(logger.isDebugEnabled()){
			logger.debug("Borrowable features table creation successful. Attempting to create UI Borrowable License button ");}
		
 		
 		createBorrowLicenceButton(toolkit,borrowableForm.getBody());
 		
		if(logger.isDebugEnabled()){
			logger.debug("Borrowable License button successful. Attempting to create Borrowed License label ");}
 		
 		
 		//adding the borrowed license labels..
		Label borrowedLabel=toolkit.createLabel(borrowableForm.getBody(), Messages.getString("BORROWED_LICENSES_LABEL"));
		borrowedLabel.setFont(borrowableForm.getFont());
		borrowedLabel.setForeground(borrowableForm.getForeground());

		if(logger.isDebugEnabled()){
			logger.debug("Borrowed License label creation successful. Attempting to fetch and create contents for Borrowable and borrowed feature tables ");}
        
		//creating the borrowable and borrowed table contents
 		//refreshing the model list
		Exception exeptionFromAPI=null;
		// Failures from the borrowed table are caught so the return buttons and layout are still
		// built. The error is shown once the part is rendered.
		try {
 		createBorrowedFeaturesTableViewer(borrowableForm);
		} catch (BorrowJNIException e) {
			logger.error("BorrowJNIException thrown from JNI API: "+e.getMessage());
			exeptionFromAPI=e;
		} catch (BorrowNoApplicationsInstalledException e1) {
			logger.error("BorrowNoApplicationsInstalledException thrown from JNI API: "+e1.getMessage());
			exeptionFromAPI=e1;
		}

		// Must come after the borrowed table is created, because it adds a selection listener to
		// that table.
		createReturnLicenceButton(toolkit,borrowableForm.getBody());
		
		borrowableForm.pack();
		mainParent.pack();
		
		if(exeptionFromAPI!=null)
		//showing a message box immediately using the aysynch method so it can be executed after Rendering of the Application
		{
		// handleException opens its box through asyncExec, so it appears after the part is drawn,
		// not during createPartControl.
		handleException(exeptionFromAPI, mainParent.getShell());
		
		}

		// From here on, populateAvailableFeaturesForBorrow may reuse the cached list and no longer
		// rebuilds the name map.
		initialized=true;

		if(logger.isDebugEnabled()){
			logger.debug("Exiting: "+this.getClass().getName()+":createPartControl() method");}
		// On resize, the single top column takes the full client width and each bottom column
		// takes half. Example: width 1000 gives 1000, 500 and 500, and both buttons sit at x=820,
		// 170 wide and 30 high.
		mainParent.addControlListener(new ControlAdapter()
		{
		public void controlResized(ControlEvent e)//this method will get called when the user is resizing the window..We need to adjust widths of all columns here.
		{
		Rectangle area = mainParent.getClientArea();
		borrowableFeaturesTableView.getTable().getColumn(0).setWidth(area.width);
		borrowedFeaturesTableView.getTable().getColumn(0).setWidth(area.width/2);
		borrowedFeaturesTableView.getTable().getColumn(1).setWidth(area.width/2);
		
		borrowButton.setBounds(area.width-180, 0, 170, 30);//origin 0,0
		returnButton.setBounds(area.width-180, 0, 170, 30);//origin 0,0
		}
		});
	}
	
	
	/**
	 * Creates the Top Table for Borrowable Feature License List
	 * @param borrowableForm
	 */
	private void createBorrowableFeaturesTableViewer(Form borrowableForm) {
		if(logger.isDebugEnabled()){
		logger.debug("Entering: "+this.getClass().getName()+":createBorrowableFeaturesTableViewer() method");}
		
		borrowableFeaturesTableView=new TableViewer(borrowableForm.getBody(), SWT.MULTI|SWT.BORDER|SWT.H_SCROLL|SWT.V_SCROLL|SWT.FULL_SELECTION);
		GridData gridData=new GridData(SWT.CENTER, SWT.CENTER,true,true,1,1);
			// Sizes come from the shell at creation time. Example: a 1000x800 shell gives a
			// 930x280 hint, and column 0 below gets 950.
			gridData.widthHint=(int)(borrowableForm.getShell().getBounds().width*.9300);
			gridData.heightHint=(int)(borrowableForm.getShell().getBounds().height*.3500);
			gridData.verticalAlignment=SWT.FILL;
			gridData.horizontalAlignment=SWT.FILL;
			borrowableFeaturesTableView.getControl().setLayoutData(gridData);
		createBorrowableFeaturesTableColumns(borrowableForm.getBody());
		//making the first column's width as the entire page width
		borrowableFeaturesTableView.getTable().getColumn(0).setWidth((int)(borrowableForm.getShell().getBounds().width*.9500));
		borrowableColumnSorter=new BorrowableProductColumnSorter();
		borrowableFeaturesTableView.getTable().getColumn(0).addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				sortBorrowableProductList();
			}
		});
		if(logger.isDebugEnabled()){
			logger.debug("Exiting: "+this.getClass().getName()+":createBorrowableFeaturesTableViewer() method");}
		// The initial call flips DOWN to UP, so the top table opens in ascending name order. Each
		// header click flips it again.
		sortBorrowableProductList();

	}
	/**
	 * Toggles the direction and re-applies the sorter. The header arrow follows the sorter's
	 * direction.
	 */
	private void sortBorrowableProductList() {
		if(borrowableColumnSorter.sortDirection==SWT.DOWN)
			borrowableColumnSorter.sortDirection=SWT.UP;
		else
			borrowableColumnSorter.sortDirection=SWT.DOWN;
		
		// The same sorter instance is set again after a null so the viewer takes it as a change
		// and re-sorts with the flipped direction.
		borrowableFeaturesTableView.setSorter(null);
		borrowableFeaturesTableView.setSorter(borrowableColumnSorter);

		borrowableFeaturesTableView.getTable().setSortColumn(borrowableFeaturesTableView.getTable().getColumn(0));
		borrowableFeaturesTableView.getTable().setSortDirection(borrowableColumnSorter.sortDirection);
	}
	
	/**
	 * Creates the Bottom Table for Borrowed Feature License List
	 * @param borrowableForm
	 * @throws BorrowJNIException 
	 * @throws BorrowNoApplicationsInstalledException 
	 */
	private void createBorrowedFeaturesTableViewer(Form borrowableForm) throws BorrowJNIException, BorrowNoApplicationsInstalledException  {
		if(logger.isDebugEnabled()){
			logger.debug("Entering: "+this.getClass().getName()+":createBorrowedFeaturesTableViewer() method");}
				
			borrowedFeaturesTableView=new TableViewer(borrowableForm.getBody(), SWT.MULTI|SWT.BORDER|SWT.H_SCROLL|SWT.V_SCROLL|SWT.FULL_SELECTION);
			GridData gridData=new GridData(SWT.CENTER, SWT.CENTER,true,true,3,1);
			gridData.widthHint=(int)(borrowableForm.getShell().getBounds().width*.9300);
			gridData.heightHint=(int)(borrowableForm.getShell().getBounds().height*.3500);
			gridData.verticalAlignment=SWT.FILL;
			gridData.horizontalAlignment=SWT.FILL;
			borrowedFeaturesTableView.getControl().setLayoutData(gridData);
			borrowedFeaturesTableView.getTable().setSize((int)(borrowableForm.getShell().getBounds().width*.9300),(int)(borrowableForm.getShell().getBounds().height*.3500));
			// A startup failure is reported but does not stop table creation. The product lists
			// are still read afterwards.
			try {
				Controller.getInstance().startup();
			} catch (Exception e) {
				handleException(e,borrowableForm.getShell());
			}
		createBorrowedFeaturesTableColumns(borrowableForm.getBody());
		//making the columns cover half the page each..
		borrowedFeaturesTableView.getTable().getColumn(0).setWidth((int)(borrowableForm.getShell().getBounds().width*.4750));
		borrowedFeaturesTableView.getTable().getColumn(1).setWidth((int)(borrowableForm.getShell().getBounds().width*.4750));
		

		borrowedTableColumnListener=new BorrowedTableColumnListener();
		borrowedFeaturesTableView.getTable().getColumn(0).addSelectionListener(borrowedTableColumnListener);
		borrowedFeaturesTableView.getTable().getColumn(1).addSelectionListener(borrowedTableColumnListener);

		if(logger.isDebugEnabled()){
			logger.debug("Done refreshing the model with latest borrowable features.Now to populate the required data to UI");}
			
		populateAvailableFeaturesForBorrow();

		if(logger.isDebugEnabled()){
			logger.debug("Exiting: "+this.getClass().getName()+":createBorrowedFeaturesTableViewer() method");}
		//sorting table contents by the first column in ascending order
		borrowedTableColumnListener.sortClicked=true;
		borrowedTableColumnListener.sortDirection=SWT.UP;
		sortBorrowedObjects(null,SWT.UP);
	}
	
	/**
	 * This method will take the list of objects and populate a table for better search capability
	 * @param listOfDisplayableFeatures
	 * @return
	 */
	private Map<String,Product> prepareDescriptionToObjectMapping(
			Product[] listOfDisplayableFeatures) {
		// Keyed by product name, and null entries are skipped. A repeated name keeps the last
		// product, and a null array gives an empty map.
		Map<String,Product> returnMap=new HashMap<String, Product>();
		
		if(listOfDisplayableFeatures!=null){
			for (Product eachProduct : listOfDisplayableFeatures) {
				if(eachProduct!=null)
					returnMap.put(eachProduct.getName(), eachProduct);
			}
			return returnMap;	
		}else
			return returnMap;	
	
	}
	
	/** To create the Borrow Button..
	 * This button must be clickable only when one or more Feature licenses are selected.. 
	 * If none of the feature license is selected, this button will not be clickable
	 * @param toolkit
	 * @param parent 
	 */
	private void createBorrowLicenceButton(
			FormToolkit toolkit, final Composite parent) {
		if(logger.isDebugEnabled()){
			logger.debug("Entering: "+this.getClass().getName()+":createBorrowLicenceButton() method");}
				
		Form buttonForm = toolkit.createForm(parent);
	     GridData gridData=new GridData();
		gridData.verticalAlignment=SWT.TOP;
		gridData.verticalSpan=1;
		gridData.horizontalSpan=2;
		gridData.grabExcessHorizontalSpace=true;
		gridData.horizontalAlignment=SWT.FILL;
		buttonForm.setLayoutData(gridData);
		
		//Button 1 for Product Details
		borrowableProductDetailsButton = toolkit.createButton(buttonForm.getBody(), 
				Messages.getString("BORROWABLE_PRODUCT_DESCRIPTION"),SWT.CENTER);
		int y=borrowableFeaturesTableView.getTable().getBounds().y;
		borrowableProductDetailsButton.setBounds(0, y, 170, 30);//origin 0,0
	    
		borrowableProductDetailsButton.setEnabled(false);
		borrowableProductDetailsButton.addSelectionListener(new SelectionListener() {
			
			public void widgetSelected(SelectionEvent e) {
				TableItem[] selectedProduct=borrowableFeaturesTableView.getTable().getSelection();
				if(selectedProduct.length>0){
				TableItem selectedProductForDisplay=selectedProduct[0];
				// Finds the product by its displayed name, column 0, in the map built at the first
				// population.
				displayProductDetails(mapOfDescriptionToFeature.get(selectedProductForDisplay.getText(0)),parent.getShell(),false);
				}
				}					
			
			public void widgetDefaultSelected(SelectionEvent e) {
				}
		});
		borrowButton = toolkit.createButton(buttonForm.getBody(), 
				Messages.getString("MENU_ADMIN_BORROW"),SWT.CENTER);
		y=borrowableFeaturesTableView.getTable().getBounds().y;
		borrowButton.setEnabled(false);
		borrowButton.addSelectionListener(new SelectionListener() {
		
			public void widgetSelected(SelectionEvent e) {
				try {
					Shell dateDialogShell=new Shell();
					dateDialogShell.setParent(parent);
					dialog = new CalendarDialog(dateDialogShell.getShell());
					// Seeds the dialog with today. The format and parse round trip through sdf
					// sets the time to midnight.
					dialog.setDate(sdf.parse(getFormattedData()));
					
					
				} catch (ParseException e1) {
					logger.error("Exception in : "+this.getClass().getName()+e1.getMessage());
				}

				SWTCalendarListener dateChangedListener=new SWTCalendarListener() {
					
					public void dateChanged(SWTCalendarEvent event) {
							// A date is accepted if it is later than now or falls on today's
							// calendar day. Earlier dates show an error and leave the dialog open.
							boolean isValidDate=false;
							
							Date currentlyChosenDate=event.getCalendar().getTime();
							Date todaysDate=Calendar.getInstance().getTime();
							
							if(currentlyChosenDate.after(todaysDate)
									||
									(currentlyChosenDate.getDate()==todaysDate.getDate() 
											&& currentlyChosenDate.getMonth()==todaysDate.getMonth()
											&& todaysDate.getYear()==currentlyChosenDate.getYear()))
									isValidDate=true;
							else{
								isValidDate=false;
								MessageBox messageBox = new MessageBox(dialog.getShell(), SWT.ICON_ERROR);
							messageBox.setMessage(Messages.getString("RETURNDATECHOOSERWRONGDATE"));
							messageBox.setText(Messages.getString("RETURNDATECHOOSERWRONGDATETITLE"));
							messageBox.open();}

							if(isValidDate)
							{
								SimpleDateFormat dateFormat=null;
								try {
									// The English format round trip drops the time of day before
									// the date is stored in the dialog.
									dateFormat = new SimpleDateFormat("dd-MMM-yyyy", new ULocale("en"));

									String englishString=dateFormat.format(event.getCalendar().getTime());
									
									dialog.setDate(dateFormat.parse(englishString));
									dialog.close();
								} catch (ParseException e) {
									logger.error("Exception in : "+this.getClass().getName()+e.getMessage());
								}
							}
					} 

				};
				dialog.addDateChangedListener(dateChangedListener);
			    int returnCode = dialog.open();
			    // open blocks until the dialog closes. The listener is then removed, and each
			    // click builds a new dialog anyway.
			    dialog.removeDateChangedListener(dateChangedListener);
			    
			    // The controller always receives the return date as English "dd-MMM-yyyy",
			    // whatever the UI locale.
			    if(returnCode==Dialog.OK){
					SimpleDateFormat dateFormat=new SimpleDateFormat("dd-MMM-yyyy", new ULocale("en"));
					String englishString=dateFormat.format(dialog.getCalendar().getTime());
					borrowSelectedLicenses(englishString, parent);
			    }
				if(logger.isDebugEnabled()){
					logger.debug("Exiting: "+this.getClass().getName()+":createBorrowLicenceButton() method");}

			}

			
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		});
		
	}
	
	
	/**
	 * Method to handle errors, exceptions and also error codes from JNI..Shows a message box for the error cases.
	 */
	private void handleException(Exception exception,Shell parent) 
	{
		
		if(exception!=null)
		{
			Shell operationErrorDialogShell=parent.getShell();
			MessageBox messageInfoBox= new MessageBox(operationErrorDialogShell);
			
			if(exception instanceof BorrowJNIException ){
			messageInfoBox.setText(Messages.getString("NOBORROWABLELICENSESTITLE"));
			
			// The exception message is read as a numeric code. Non-numeric text leaves 0, which
			// falls to the unknown-code message.
			int errorCode=0;
			try{
			errorCode= Integer.parseInt(exception.getMessage());
			}catch(NumberFormatException e)
			{
			}
			switch(errorCode){
			case 2:
				messageInfoBox.setMessage(Messages.getString("RCL_FLEX_JOB_FAILED"));
				break;
			case 1:
				messageInfoBox.setMessage(Messages.getString("RCL_INSUFFICIENT_MEMORY"));
				break;
			case 3:
				messageInfoBox.setMessage(Messages.getString("NOLICENSESERVERREACHABLE"));
				break;
			case 4:
				messageInfoBox.setMessage(Messages.getString("NOLICENSESERVERCOMPATIBLE"));
				break;
			case 5:
				messageInfoBox.setMessage(Messages.getString("NOBORROWABLELICENSES"));
				break;
			case 6:
				messageInfoBox.setMessage(Messages.getString("NO_LICENSE_SERVER_CONFIGURED"));
				break;
			case 7:
				messageInfoBox.setMessage(Messages.getString("APPLICATION_CONFIGURATION_ERROR"));
				break;
			default:
				messageInfoBox.setMessage(Messages.getString("UNKNOWNERRORCODE"));
				break;
			}
			}else if(exception instanceof BorrowNoApplicationsInstalledException ){
			messageInfoBox.setText(Messages.getString("NORATIONALAPPLICATIONSCONFIGUREDTITLE"));
			messageInfoBox.setMessage(Messages.getString("NORATIONALAPPLICATIONSCONFIGURED"));
			}
			
			launchMessageDialogAsynch(messageInfoBox);	
		}
	}

	/**
	 * asyncExec runs the box on the UI thread after the current event work finishes.
	 */
	private  void launchMessageDialogAsynch(final MessageBox messageInfoBox) {
		//showing a message box immediately using the aysynch method so it can be executed after Rendering of the Application
		getSite().getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {messageInfoBox.open();}
		});
	}
	
	/**
	 * Method to start the Details dialog for a selected Product
	 * @param selectedProduct : Product chosen
	 * @param parent: parent shell for rendering dialog
	 * @param isBorrowedProduct: true if the product comes from the borrowed table
	 */
	private void displayProductDetails(Product selectedProduct, Shell parent, boolean isBorrowedProduct) {

		Shell operationErrorDialogShell = new Shell();
		operationErrorDialogShell.setParent(parent.getShell());
			ProductDetailsDialog confirmUndoDialog=new ProductDetailsDialog(operationErrorDialogShell, selectedProduct,isBorrowedProduct);
	confirmUndoDialog.open();	}
	
	
	/**
	 * This is the borrow button's listener. if this gets called the user is attempting to borrow some of the 'selected' feature licenses 
	 * 
	 * @param chosenReturnDate 
	 * @param parent: parent shell for rendering dialog 
	 */
	private void borrowSelectedLicenses(String chosenReturnDate, final Composite parent) {

		if(logger.isDebugEnabled()){
			logger.debug("Entering: "+this.getClass().getName()+":borrowSelectedLicenses() method");}

		TableItem[]  allBorrowFeatures=this.borrowableFeaturesTableView.getTable().getSelection();
		
		if(logger.isDebugEnabled()){
			logger.debug(this.getClass().getName()+"Obtained Selected Items for borrow, total of : "+allBorrowFeatures.length+" licenses.");}

		//using the model data to identify the selected Products
		ProductList toBeBorrowedProducts=new ProductList();
		// Selected rows are mapped back to products through their column-0 name, the key of the
		// name map.
		for (TableItem eachRow : allBorrowFeatures) {
			String productDescription=eachRow.getText(0);
			Product selectedProduct=this.mapOfDescriptionToFeature.get(productDescription);
			toBeBorrowedProducts.add(selectedProduct);
		}
		// One-element array used as an out parameter. A value of 1 tells the summary dialog that
		// products were modified.
		final int[] hasModifiedProducts=new int[1];
		final Map<String,BorrowStatus> borrowStatusMap= Controller.getInstance().performBorrow(toBeBorrowedProducts, chosenReturnDate,hasModifiedProducts);
		
		borrowableProductDetailsButton.setEnabled(false);
		Shell operationErrorDialogShell = new Shell();
		operationErrorDialogShell.setParent(parent.getShell());
		OperationSummaryDialog confirmUndoDialog=new OperationSummaryDialog(operationErrorDialogShell, borrowStatusMap, true,hasModifiedProducts[0]==1);
		confirmUndoDialog.open();
		dialog.close();
		
		//clean up the Bottom Borrowed table
		cleanupBorrowedFeaturesTable();
		//refresh the model..
		
		 
		this.currentlyDisplayedBorrowableProducts=null;
		//populating borrowed features
		populateBorrowedProductsFromModel();
		//populating the borrowable features
		populateAvailableFeaturesForBorrow();

		//sorting table if sort was clicked. Using the sort direction and sort column as stored by listener: BorrowedTableColumnListener
		if(this.borrowedTableColumnListener.sortClicked)
			this.sortBorrowedObjects(this.borrowedTableColumnListener.getSortColumn(), this.borrowedTableColumnListener.sortDirection);
		
	}
	
	/**
	 * To create the Return button..
	 * This button must be clickable only when one or more Feature licenses are selected.. 
	 * If none of the feature license is selected, this button will not be clickable
	 * @param toolkit
	 * @param parent 
	 */
	private void createReturnLicenceButton(FormToolkit toolkit, final Composite parent) {
		
		
		if(logger.isDebugEnabled()){
			logger.debug("Entering: "+this.getClass().getName()+":createReturnLicenceButton() method");}

		Form buttonForm = toolkit.createForm(parent);
	    GridData gridData=new GridData(SWT.FILL, SWT.TOP, true, true,2,1);
		buttonForm.setLayoutData(gridData);

		//Button 1 for Product Details
		borrowedProductDetailsButton = toolkit.createButton(buttonForm.getBody(), 
				Messages.getString("BORROWED_PRODUCT_DESCRIPTION"),SWT.CENTER);
		int y=this.borrowableFeaturesTableView.getTable().getBounds().y;

		borrowedProductDetailsButton.setBounds(0, y, 170, 30);//origin 0,0

		borrowedProductDetailsButton.setEnabled(false);
		borrowedProductDetailsButton.addSelectionListener(new SelectionListener() {
			
			public void widgetSelected(SelectionEvent e) {
				TableItem[] selectedProduct=borrowedFeaturesTableView.getTable().getSelection();
				// Element 0 is read without a check. The details button is enabled only while
				// exactly one row is selected.
				TableItem selectedProductForDisplay=selectedProduct[0];
				displayProductDetails((Product)selectedProductForDisplay.getData("Object"),parent.getShell(),true);
				}					
			
			public void widgetDefaultSelected(SelectionEvent e) {
				}
		});
		
		if(logger.isDebugEnabled()){
			logger.debug("Creating: returnButtonLocal");}
		
		
		this.returnButton=toolkit.createButton(buttonForm.getBody(), Messages.getString("MENU_ADMIN_RETURN"),SWT.CENTER);
		this.returnButton.setEnabled(false);
		this.returnButton.addSelectionListener(new SelectionListener() {
			
			public void widgetSelected(SelectionEvent e) {

				boolean initiateReturn=false;
				// The flag is static, so a choice made once holds for every view until the JVM
				// exits.
				if(!doNotShowStatus)
				{
				ConfirmDeleteDialog returnDialog=new ConfirmDeleteDialog(parent.getShell());
				returnDialog.create();
				
				int returnValue=returnDialog.open();
				
				// Any value not listed leaves initiateReturn false, so nothing is returned.
				switch(returnValue)
				{
					case 2://yes, this time only
						initiateReturn=true;
						break;
					case 3://no
						initiateReturn=false;
						break;
					case 4://always return without asking
						initiateReturn=true;
						doNotShowStatus=true;
						break;
					case 6://never return, stop asking
						initiateReturn=false;
						doNotShowStatus=true;
						break;
				}
			}
				else
				initiateReturn=true;	
				
				if(initiateReturn)
				{
					
				TableItem[] toBeReturnedBorrowedFeatures=borrowedFeaturesTableView.getTable().getSelection();
				ProductList toBeReturnedProducts=new ProductList();

				Product[] toBeReturnedFeatures=new Product[toBeReturnedBorrowedFeatures.length];
					int index=0;
					// Products come from each row's "Object" data, not from the name map.
					for (TableItem eachItem : toBeReturnedBorrowedFeatures) {
					toBeReturnedFeatures[index]=(Product) eachItem.getData("Object");
					toBeReturnedProducts.add(toBeReturnedFeatures[index]);
					index++;
				}
				final int[] hasModifiedProducts=new int[1];
				Map<Product, String> resultsOfReturnMap=Controller.getInstance().performReturn(toBeReturnedProducts,hasModifiedProducts);
				Shell operationErrorDialogShell = new Shell();
				operationErrorDialogShell.setParent(parent.getShell());
				OperationSummaryDialog confirmUndoDialog=new OperationSummaryDialog(operationErrorDialogShell, resultsOfReturnMap, hasModifiedProducts[0]==1);
				confirmUndoDialog.open();
				confirmUndoDialog.close();
				//remove the Return table and re-populate it again
				cleanupBorrowedFeaturesTable();
				currentlyDisplayedBorrowableProducts=null;
				populateBorrowedProductsFromModel();
				populateAvailableFeaturesForBorrow();
				//sorting table if sort was clicked. Using the sort direction and sort column as stored by listener: BorrowedTableColumnListener
				if(borrowedTableColumnListener.sortClicked)
					sortBorrowedObjects(borrowedTableColumnListener.getSortColumn(), borrowedTableColumnListener.sortDirection);

		}
			}					
			
			public void widgetDefaultSelected(SelectionEvent e) {
				}
		});
		borrowedFeaturesTableView.getTable().addSelectionListener(new SelectionListener() {
			
			public void widgetSelected(SelectionEvent e) {
				if(logger.isDebugEnabled()){
					logger.debug("Entering: "+this.getClass().getName()+"borrowedFeaturesTableView:widgetSelected() method");}
				if(e.getSource() instanceof Table){
					// Details is enabled for exactly one selected row, return for one or more.
					borrowedProductDetailsButton.setEnabled(((Table)e.getSource()).getSelection().length==1);
					returnButton.setEnabled(((Table)e.getSource()).getSelection().length>0);
				}

				if(logger.isDebugEnabled()){
					logger.debug("Exiting: "+this.getClass().getName()+"borrowedFeaturesTableView:widgetSelected() method");}
				}

			
			public void widgetDefaultSelected(SelectionEvent e) {
				}
		});
		
		if(logger.isDebugEnabled()){
			logger.debug("Exiting: "+this.getClass().getName()+":createReturnLicenceButton() method");}

		
	}

	
	
	/**
	 * Creates a Column for the Borrowed Table
	 * @param title
	 * @param bound
	 * @param colNumber
	 * @return
	 */
	private TableViewerColumn createBorrowedFeaturesTableViewerColumn(String title,
			int bound, final int colNumber) {
		final TableViewerColumn viewerColumn = new TableViewerColumn(
				borrowedFeaturesTableView, SWT.NONE);
		final TableColumn column = viewerColumn.getColumn();
		column.setText(title);
		column.setResizable(true);
		column.setMoveable(false);

		
		return viewerColumn;
	}

	/**.
	 * Used to create all the required columns for the Bottom Table
	 * Also, it fetches the borrowed Products.. Then it adds content for each Row in the Table  
	 * @param parent
	 * @throws BorrowJNIException 
	 */
	private void createBorrowedFeaturesTableColumns(Composite parent) throws BorrowJNIException 
	{
		if(logger.isDebugEnabled()){
			logger.debug("Entering: "+this.getClass().getName()+":createBorrowedFeaturesTableColumns() method");}

			String[] titles = { Messages.getString("LICENSE_COLUMN"), Messages.getString("EXPIRATION_COLUMN")};
			int[] bounds = { 75,0};
			TableViewerColumn licenseCol 		= this.createBorrowedFeaturesTableViewerColumn(titles[0], bounds[0], 0);
			TableViewerColumn expirationDateCol = this.createBorrowedFeaturesTableViewerColumn(titles[1], bounds[1], 1);
			
			borrowedFeaturesTableView.getTable().setHeaderVisible(true);
			borrowedFeaturesTableView.getTable().setLinesVisible(true);
			
					
			// Rows are added before pack so the columns size to their content.
			populateBorrowedProductsFromModel();
			
			licenseCol.getColumn().pack();
			expirationDateCol.getColumn().pack();
			
			if(logger.isDebugEnabled()){
				logger.debug("Exiting: "+this.getClass().getName()+":createBorrowedFeaturesTableColumns() method");}

	}

	/**
	 * The sorting logic is implemented for the Bottom Borrowed Products table
	 * The Event Handler is: BorrowedTableColumnListener
	 * The Method that constructs the new sorted list : sortBorrowedObjects
	 **/
	
	/**
	 * Inner static Class that extends ViewerSorter, used to sort Borrowable Feature License Table column by product name using data retrieved from the model.
	 */
	private static class BorrowableProductColumnSorter extends ViewerSorter{

		/**
		 * Starts at DOWN so the first toggle, made while the table is created, gives ascending
		 * order.
		 */
		private int sortDirection=SWT.DOWN;
			
		public int compare(Viewer viewer, Object e1, Object e2) {
			
		
			//Each Row will be having their underlying model object..model Object for each row
			Product item1 = (Product) e1;
			Product item2 = (Product) e2;
				
			String s1 = item1.getName();
			String s2 = item2.getName();
				
					// Locale-aware comparison of product names. UP gives ascending order.
					Collator collator=Collator.getInstance(ULocale.getDefault());
						if(sortDirection==SWT.UP)
							return  collator.compare(s1, s2);
					
						return collator.compare(s2, s1);
				
			
			}
		
		}

	/**
	 * Inner Class that listens to column header clicks of the Borrowed Feature License Table and sorts it using sortBorrowedObjects.
	 */
	class BorrowedTableColumnListener implements SelectionListener
		{
		private TableColumn column;
		private int sortDirection=SWT.DOWN;
		boolean sortClicked=false;
		
		
		public BorrowedTableColumnListener(TableColumn columnIndex) {
			this.column=columnIndex;
		}
		public BorrowedTableColumnListener() {
			this.column=null;
		}
		public void widgetDefaultSelected(SelectionEvent arg0) {
		}

		/**
		 * Each header click flips the single shared direction, even when a different column is
		 * clicked. The selection is remembered by name before sorting and reapplied after, because
		 * sorting recreates rows.
		 */
		public void widgetSelected(SelectionEvent arg0) {
			
			TableColumn sortColumn = null;
			if(arg0.getSource() instanceof TableColumn){
				sortColumn= (TableColumn)arg0.getSource();
			}
			this.setSortColumn(sortColumn);
			if(this.sortDirection==SWT.UP)
				this.sortDirection=SWT.DOWN;
			else
				this.sortDirection=SWT.UP;
			//remember which items are selected before sorting
			TableItem[] OldselectedItems=borrowedFeaturesTableView.getTable().getSelection();
			List<String> selectedProductNames=fetchAllProductNamesFromTable(OldselectedItems);
			sortBorrowedObjects(sortColumn,this.sortDirection);
			this.sortClicked=true;
			
			//re-select the previously selected items after sorting
			setSelectedRowsAsSelected(selectedProductNames);
		}

		public int getDirection(){
			return sortDirection;
			}
		public void setSortColumn(TableColumn columnId){
			this.column=columnId;
			}
		public TableColumn getSortColumn(){
			
			return this.column;
			}
		
		
		}
	
	/**
	 * Sorts the bottom table list and populates it.. takes the sort column and sort direction as input and sort the underlying items & sets it to the model.
	 */
	public void sortBorrowedObjects(TableColumn column,int direction) {
		
		TableItem[] items = borrowedFeaturesTableView.getTable().getItems();
		Collator collator=Collator.getInstance(ULocale.getDefault());
		
		//find the table column that was clicked..first find it in the model..
		TableColumn[] tableColumns=borrowedFeaturesTableView.getTable().getColumns();
		int index=0;
		// The clicked column is found by header text, ignoring case. A null column means column 0,
		// and it is also stored in the listener so the header indicator below has a column.
		if(column!=null){
		for (int i = 0; i < tableColumns.length; i++) {
			if(tableColumns[i].getText().equalsIgnoreCase(column.getText())){
				index=i;
				break;
			}
		}
		}else
		{
			index=0;
			this.borrowedTableColumnListener.column=borrowedFeaturesTableView.getTable().getColumn(index);
		}
		for (int i = 1; i < items.length; i++) {
			String value1 =items[i].getText(index);
			for (int j = 0; j < i; j++) {
				String value2 = items[j].getText(index);
				
				//Ascending Order (UP): when item1(value1) is less than value2, it is out of order
				//Descending Order (DOWN): when item1(value1) is greater than value2, it is out of order
				//An out of order item is disposed and re-created at position j, otherwise continue to next item
				int compareValue=collator.compare(value1, value2);
				
				if((direction==SWT.UP && compareValue < 0) || (direction==SWT.DOWN && compareValue > 0))
					{
					// Only the texts of columns 0 and 1 and the "Object" data survive the move.
					// Any other row state, selection included, is lost, which is why the header
					// listener restores selection by name afterwards.
					String[] values={items[i].getText(0),items[i].getText(1)};//we have to replicate the data and store it hence read it and write it.
					Object[] data = {(Product)items[i].getData("Object")};
					items[i].dispose();

					TableItem rowEntry = new TableItem(borrowedFeaturesTableView.getTable(),SWT.NONE, j);
					rowEntry.setText(values);
						rowEntry.setData("Object",data[0]);
					// Disposing and inserting shifts indices, so the array is re-read before the
					// outer loop goes on.
					items = borrowedFeaturesTableView.getTable().getItems();
					break;
				}
		
			}
		}
	
		// The header indicator takes its column and direction from the listener, not from the
		// parameters, so callers set the listener's fields to match before calling.
		borrowedFeaturesTableView.getTable().setSortColumn(borrowedTableColumnListener.getSortColumn());
		borrowedFeaturesTableView.getTable().setSortDirection(borrowedTableColumnListener.getDirection());
	}
	/**
	 * Given the selected item list.. this method will find the Names and returns them as a List
	 * 
	 * @param oldselectedItems
	 */
	private List<String> fetchAllProductNamesFromTable(TableItem[] oldselectedItems) {
		List<String>  returnNameList=null;
		if(oldselectedItems!=null){
			returnNameList=new ArrayList<String>();
			for (TableItem eachItem : oldselectedItems) {
				returnNameList.add(eachItem.getText(0));
			}
			return returnNameList;
		}else
			return returnNameList;
	}
	/**
	 * Sets list of all items in the bottom table that have to be selected as per the oldselectedItems list
	 */
	private void setSelectedRowsAsSelected(List<String> oldselectedItems) {
		TableItem[] allItems = borrowedFeaturesTableView.getTable().getItems();
		int[] selectedIndices=new int[oldselectedItems.size()];
		
		int indexCounter=0;
		for (String eachSelectedItem : oldselectedItems) {
			for (int i = 0; i < allItems.length; i++) {
			// Rows are matched to remembered names by column-0 text, ignoring case.
			if(allItems[i].getText(0).equalsIgnoreCase(eachSelectedItem))
			{
				selectedIndices[indexCounter]=i;
				indexCounter++;
			}	
			}
		}
		this.borrowedFeaturesTableView.getTable().setSelection(selectedIndices);
	}

	
	/** creates the required columns for the Top Table
	 * @param parent
	 */
	private void createBorrowableFeaturesTableColumns(Composite parent) {
		
		String[] titles = { Messages.getString("LICENSE_COLUMN")};
		
		TableViewerColumn featuresColumn 	= new TableViewerColumn(borrowableFeaturesTableView, SWT.NONE);
		TableColumn column = featuresColumn.getColumn();
		column.setText(titles[0]);
		column.setResizable(true);
		column.setMoveable(false);

		
		borrowableFeaturesTableView.getTable().setHeaderVisible(true);
		borrowableFeaturesTableView.getTable().setLinesVisible(true);

		borrowableTableItemsListener=new SelectionListener() {
			
			public void widgetSelected(SelectionEvent e) {
				if(e.getSource() instanceof Table){
					// Borrow needs at least one selected row, details exactly one.
					borrowButton.setEnabled(((Table)e.getSource()).getSelection().length>0);
					borrowableProductDetailsButton.setEnabled(((Table)e.getSource()).getSelection().length==1);
				}

				
			}
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		};
		borrowableFeaturesTableView.getTable().addSelectionListener(borrowableTableItemsListener);
		
		featuresColumn.getColumn().pack();

	}

	
	
	
	/**
	 * This Method will be called every time a New  borrow or return occurs. Make sure that the Bottom Table is cleanup so that it can be repopulated again
	 */
	public void cleanupBorrowedFeaturesTable() {
		if(logger.isDebugEnabled()){
			logger.debug("Entering: "+this.getClass().getName()+"cleanupBorrowedFeaturesTable() method");}

		TableItem[] selectedItems=this.borrowedFeaturesTableView.getTable().getItems();
		
		// Removes from the last row to the first so the indices of rows not yet removed stay
		// valid.
		for(int i=selectedItems.length;i>0;i--)
				this.borrowedFeaturesTableView.getTable().remove(i-1);
		if(logger.isDebugEnabled()){
			logger.debug("Exiting: "+this.getClass().getName()+"cleanupBorrowedFeaturesTable() method");}
		
	}


	
	/**
	 * This Method will populate data into the Bottom Table based on the borrowed products in the model
	 */
	public void populateBorrowedProductsFromModel() {
			Product[] alreadyBorrowedProducts=(Product[])null;

		if(logger.isDebugEnabled()){
		logger.debug("Entering: "+this.getClass().getName()+"populateBorrowedProductsFromModel() method");}
		if(logger.isDebugEnabled()){
		logger.debug("Attempt to get borrowed features with: BorrowController.getInstance().getBorrowStatus()");}
		
			// Fetched again on every call, and rows are appended, so callers clear the table
			// first.
			alreadyBorrowedProducts=Controller.getInstance().getBorrowedProductsList().getAllProducts();
			
			if(logger.isDebugEnabled()){
			logger.debug("Done calling : BorrowController.getInstance().getBorrowStatus(). Returned with "+alreadyBorrowedProducts.length+" licenses");}
	

		//adding the borrowed features...

		if(alreadyBorrowedProducts!=null)
		{
		for (Product eachBorrowedFeature : alreadyBorrowedProducts) {
			
			// A row is added only when the product, its name and its borrow date are all present.
			// The borrow date is English "dd-MMM-yyyy" text reformatted for the locale. If it does
			// not parse, the row keeps its data but gets no text.
			if((eachBorrowedFeature!=null) && (eachBorrowedFeature.getName()!=null) && (eachBorrowedFeature.getBorrowDate()!=null)){
			TableItem rowEntry = new TableItem(borrowedFeaturesTableView.getTable(), SWT.NONE);
				try {
					rowEntry.setText(new String[] { 
							eachBorrowedFeature.getName(), 

							getFormattedData(eachBorrowedFeature.getBorrowDate())});
				} catch (ParseException e) {
					logger.error("ParseException Invalid date"+e.getMessage());
				}
				
			// Return, details and sorting read the product back from this "Object" key.
			rowEntry.setData("Object",eachBorrowedFeature);
			}

		}
		}
		else
		{
			if(logger.isDebugEnabled()){
				logger.debug("No borrowed features returned");}
		}
		
		// returnButton is still null during the first population, run while the borrowed table is
		// being created and before the return button exists.
		if(returnButton!=null)
		{
			if(logger.isDebugEnabled()){
				logger.debug("Return button already exists in view. Set status based on content selection");}
				
		returnButton.setEnabled(borrowedFeaturesTableView.getTable().getSelectionCount()>0);
		borrowedProductDetailsButton.setEnabled(borrowedFeaturesTableView.getTable().getSelectionCount()==1);
		}
		if(logger.isDebugEnabled()){
			logger.debug("Exiting: "+this.getClass().getName()+"populateBorrowedFeaturesFromModel() method");}

		
	}
		
	/**
	 * Passing the focus request to the Top Table database table.
	 */
	public void setFocus() {
		borrowableFeaturesTableView.getTable().setFocus();
		
	}

	/**
	 * The top table has one column, so the product name is returned for every column index.
	 */
	private class BorrowableFeaturesTableLabelProvider extends LabelProvider implements ITableLabelProvider {

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		
		public String getColumnText(Object element, int columnIndex) {
			Product product = (Product) element;
			return product.getName();
		}
}
	/**
	 * Gets the borrowable products from the model (or the currently displayed ones) to populate the Top Table
	 */
	private void populateAvailableFeaturesForBorrow() {
		if(logger.isDebugEnabled()){
			logger.debug("Entering: "+this.getClass().getName()+":populateAvailableFeaturesForBorrow() method");}

		
		Product[] listOfDisplayableFeatures=(Product[]) null;
		// After startup a non-null cache is reused. Borrow and return set it to null first so the
		// list is fetched again from the controller.
		if(initialized && this.currentlyDisplayedBorrowableProducts!=null)
		{
			listOfDisplayableFeatures=this.currentlyDisplayedBorrowableProducts;
		}else{
		
		listOfDisplayableFeatures=Controller.getInstance().getBorrowableProductsList().getAllProducts();
		
		this.currentlyDisplayedBorrowableProducts=listOfDisplayableFeatures;
		}
		
		if(borrowableFeaturesTableView.getContentProvider()==null)
		{
			if(logger.isDebugEnabled()){
				logger.debug("setting content provider for borrowableFeaturesTableView");}

			borrowableFeaturesTableView.setContentProvider(new ArrayContentProvider());
			if(logger.isDebugEnabled()){
				logger.debug("Done setting content provider for borrowableFeaturesTableView");}

		}
		
		if(!(borrowableFeaturesTableView.getLabelProvider() instanceof BorrowableFeaturesTableLabelProvider))
		{


			if(logger.isDebugEnabled()){
				logger.debug("setting label provider for borrowableFeaturesTableView");}
			borrowableFeaturesTableView.setLabelProvider(new BorrowableFeaturesTableLabelProvider());
			if(logger.isDebugEnabled()){
				logger.debug("Done setting label provider for borrowableFeaturesTableView");}

		}
		
			// Clearing the input first makes the viewer rebuild from scratch even when the same
			// cached array is passed in again.
			borrowableFeaturesTableView.setInput(null);
		
		this.borrowableFeaturesTableView.setInput(listOfDisplayableFeatures);

		if(logger.isDebugEnabled()){
			logger.debug("Done setting list of "+listOfDisplayableFeatures.length+" displayable features for borrowableFeaturesTableView");}

		
		// The name-to-product map is built only on the first population, before initialized is
		// set. Later repopulations leave it as it was.
		if(!this.initialized)
		this.mapOfDescriptionToFeature=prepareDescriptionToObjectMapping(listOfDisplayableFeatures);
		
		//update the button states based on the current selection
	    if(borrowButton!=null)
	    {

			if(logger.isDebugEnabled()){
				logger.debug("borrow button enabled so set button status based on selection");}

	    	borrowButton.setEnabled(borrowableFeaturesTableView.getTable().getSelectionCount()>0);
	    }
	    // Null during the first call from createPartControl, because the return button is created
	    // afterwards.
	    if(returnButton!=null)
	    {

			if(logger.isDebugEnabled()){
				logger.debug("Return button enabled so set button status based on selection");}

	    	returnButton.setEnabled(borrowedFeaturesTableView.getTable().getSelectionCount()>0);
	    }
	    
		if(logger.isDebugEnabled()){
		logger.debug("Exiting: "+this.getClass().getName()+":populateAvailableFeaturesForBorrow() method");}

		
	}

	

}
