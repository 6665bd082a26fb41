package com.ibm.rcl.client.admin.core;

import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.ULocale;
import com.ibm.rcl.client.admin.core.exception.BorrowJNIException;
import com.ibm.rcl.client.admin.core.exception.BorrowNoApplicationsInstalledException;
import com.ibm.rcl.client.admin.core.jni.BorrowJniIbmratl;
import com.ibm.rcl.client.admin.core.jni.BorrowJniRational;
import com.ibm.rcl.client.admin.core.jni.BorrowJniTelelogic;
import com.ibm.rcl.client.admin.core.util.BorrowErrorCodeHandler;
import com.ibm.rcl.client.admin.core.util.BorrowPluginsLocator;
import com.ibm.rcl.client.admin.core.util.ExplicitDateStoreHandler;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.FrameworkUtil;

/**
 * The controller interface to all underlying UI
 * This class provides access to other feature interface layers by return results
 * specific to the User Interface. So internal Feature Lists or Product Lists are
 * not exposed directly.
 * <p>
 * Use this Controller to interact with the application layers.
 * </p>
 * 
 * @see Model
 */

public class Controller {
	/**
	 * Prefixed to each plugin location so the framework installs the bundle by reference from that
	 * file path.
	 */
	private static final String REF_FILE = "reference:file:"; //$NON-NLS-1$
	/**
	 * Extension point whose configuration elements the parse reads.
	 */
	private static final String EXT_BORROW = "com.ibm.rcl.client.admin.borrowInfoExtPoint.borrow";//$NON-NLS-1$

	/**
	 * One shared model fetched when the class loads, so every Controller method works on the same
	 * master lists.
	 */
	private static Model model = Model.getInstance();
	private static Controller instance = null;

	private Controller() {}

	/**
	 * Get the controller object
	 * 
	 * @return the singleton controller object used to get access to borrow core
	 */
	public static Controller getInstance() {
		// Created on the first call; later calls return the same instance.
		if (instance != null) {
			return instance;
		}
		instance = new Controller();
		return instance;
	}

	/**
	 * A failure to install or start one location is logged, and the loop goes on with the next
	 * location.
	 */
	private void installCurrentlyConfiguredPlugins(List<String> listOfPluginLocations) {
		BundleContext bundleContext = FrameworkUtil.getBundle(this.getClass()).getBundleContext();

		String locatedPlugin = null;
		for (String plugin : listOfPluginLocations) {
			locatedPlugin = new StringBuilder(REF_FILE).append(plugin).toString();
			Bundle bundle = null;
			try {
				bundle = bundleContext.installBundle(locatedPlugin);
			} catch (BundleException bundleException) {
				Logger.getLogger(this.getClass().getName())
						.error(new StringBuilder("BundleException occured while installing the plugin: " ).append(locatedPlugin).append(". Details: ").append(bundleException.getMessage()).toString());//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
			}
			try {
				// START_TRANSIENT starts the bundle for this framework session only; its started
				// state is not kept for the next launch.
				bundle.start(Bundle.START_TRANSIENT);
			} catch (Exception e) {
				Logger.getLogger(this.getClass().getName()).error(new StringBuilder("Exception occured while attempting to start plugin: " ).append(locatedPlugin).append(". Details").append(e.getMessage()).toString());//$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
			}
		}
	}

	/**
	 * This method is used to set up the main model and is usually
	 * performed before doing any other task. It installs the configured
	 * plugins, after which the PRODUCT and FEATURE master lists are configured
	 * and the BORROW status of products and features are synched with the
	 * underlying system.
	 * 
	 * @see org.eclipse.core.runtime.IExtensionRegistry
	 * 
	 * @throws BorrowNoApplicationsInstalledException
	 *             if no application has configured any products for borrow
	 * @throws BorrowJNIException
	 *             if one of the OS specific jni classes is not invoked properly
	 */

	public void startup() throws Exception {
		BorrowPluginsLocator fetchPlugins = new BorrowPluginsLocator();
		// Plugins are installed first because the parse below reads the extension registry, which
		// these plugins can contribute to.
		installCurrentlyConfiguredPlugins(fetchPlugins.loadPluginLocations());
		getParsedListOfProductsFromXML(model.getProductsMasterList(), model.getFeaturesMasterList());
		// Checked before any native call. With no configured products, startup fails here and the
		// native layer is never touched.
		if (model.getProductsMasterList().getAllProducts().length <= 0) {
			// no application has configured any products for borrow
			throw new BorrowNoApplicationsInstalledException(null);
		}

		// Stays null when the query below fails; the recovery handler then passes that null to
		// trim.
		String[] borrowableFeatureNames = (String[]) null;
		try {
			// Only Exceptions get this log line; Errors from the native call, such as a link
			// failure, skip it and reach the outer Throwable handler directly.
			try {
				borrowableFeatureNames = BorrowJniTelelogic.getInstance().
					getListOfBorrowableFeatures(model.getFeaturesMasterList().getAllFeatureNames(), null);
			} catch (Exception e) {
				Logger.getLogger(getClass().getName()).error(getClass().getName() + "Exception while getting " +
					"ListOfBorrowableFeatures  :\n\t" + e.getMessage()); //$NON-NLS-1$
				// Rethrown so that the outer handler syncs the model before startup fails.
				throw e;
			}
		}
		catch (Throwable e)
		{
				// The model is still synched with the borrow status before the failure is passed on
				Feature[] telelogicBorrowed = (Feature[])null;
				Feature[] ibmratlBorrowed = (Feature[])null;
				Feature[] rationalBorrowed = (Feature[])null;
				try {
					telelogicBorrowed = BorrowJniTelelogic.getInstance().getBorrowStatus();
					ibmratlBorrowed = BorrowJniIbmratl.getInstance().getBorrowStatus();
					rationalBorrowed = BorrowJniRational.getInstance().getBorrowStatus();
				} catch (UnsatisfiedLinkError linkError) {
					Logger.getLogger(getClass().getName()).error(getClass().getName() + "Application " +
						"Configuration Error :\n\t" + linkError.getMessage()); //$NON-NLS-1$
					model.getProductsMasterList().cleanup();
					model.getFeaturesMasterList().cleanup();
					// Both master lists are emptied before the link failure is reported, so no
					// half-built model stays behind. In this case the failure from the
					// borrowable-features query is not passed on.
					throw new BorrowJNIException(Integer.toString(7));
				}
				// A null array counts as empty. Lengths 2, 3 and 1 give totalLength 6.
				int totalLength = 0;
		
				if (telelogicBorrowed != null)
				totalLength += telelogicBorrowed.length;
		
				if (rationalBorrowed != null)
				totalLength += rationalBorrowed.length;
		
				if (ibmratlBorrowed != null) {
				totalLength += ibmratlBorrowed.length;
				}
				if (totalLength != 0){

				Feature[] alreadyBorrowedFeatures = new Feature[totalLength];
				
				// The three arrays are packed in the order of the null checks below, which differs
				// from the order they were fetched in. With lengths 2, 3 and 1 in that order, the
				// second array fills indices 2 to 4 and the third fills index 5.
				int offset = 0;
				if (telelogicBorrowed != null) {
				for (int i = 0; i < telelogicBorrowed.length; i++) {
				alreadyBorrowedFeatures[(offset + i)] = telelogicBorrowed[i];
				}
				offset = telelogicBorrowed.length;
				}
				
				if (rationalBorrowed != null) {
				for (int i = 0; i < rationalBorrowed.length; i++) {
				alreadyBorrowedFeatures[(offset + i)] = rationalBorrowed[i];
				}
				offset += rationalBorrowed.length;
				}
				
				if (ibmratlBorrowed != null) {
				for (int i = 0; i < ibmratlBorrowed.length; i++) {
				alreadyBorrowedFeatures[(offset + i)] = ibmratlBorrowed[i];
				}
				}
				// The borrowed flag, daemon, description and version are copied from the master
				// onto the reported objects before trim runs. The loop below adds these objects to
				// the master list when no entry with that name remains.
				for (int i = 0; i < alreadyBorrowedFeatures.length; i++) {
				Feature feature = alreadyBorrowedFeatures[i];
				if (this.model.getFeaturesMasterList().getFeature(feature.getName()) != null) {
				feature.setBorrowed(this.model.getFeaturesMasterList().getFeature(feature
				.getName()).isBorrowed());
				feature.setDaemon(this.model.getFeaturesMasterList().getFeature(feature.getName())
				.getDaemon());
				feature.setDescription(this.model.getFeaturesMasterList().getFeature(feature.getName())
				.getDescription());
				feature.setVersion(this.model.getFeaturesMasterList().getFeature(feature
				.getName()).getVersion());
				}
				}
				this.model.getFeaturesMasterList().trim(borrowableFeatureNames);
				for (Feature feature : alreadyBorrowedFeatures) {
				String featureName = feature.getName();
				// A feature reported as borrowed but absent from the master list is added and
				// pushed into the products. Otherwise only its expiry date is taken from the
				// report. Either way it ends up marked borrowed with its expiry date converted.
				if (this.model.getFeaturesMasterList().getFeature(featureName) == null) {
				this.model.getFeaturesMasterList().add(feature);
				this.model.getProductsMasterList().updateFeatures(feature);
				} else {
				this.model.getFeaturesMasterList().getFeature(featureName)
				.setExpiryDate(feature.getExpiryDate());
				}
				this.model.getFeaturesMasterList().getFeature(featureName)
				.convertBorrowExpiryDateFormat();
				this.model.getFeaturesMasterList().getFeature(featureName).setBorrowed(true);
				this.model
				.getProductsMasterList()
				.updateFeatures(
				this.model.getFeaturesMasterList().getFeature(featureName));
				}
				} else {
				this.model.getFeaturesMasterList().trim(borrowableFeatureNames);
				}
				// Products are trimmed to the feature names left after the feature trim and
				// additions, so this step must follow them.
				this.model.getProductsMasterList().trim(
				this.model.getFeaturesMasterList().getAllFeatureNames());
				// Status is recalculated for every product, but the borrow date only for products
				// that end up borrowed.
				Product[] pArr = this.model.getProductsMasterList().getAllProducts();
				for (Product pp : pArr) {

				pp.reCalculateBorrowStatus();							
				
				if(pp.isBorrowed())
				{
				pp.reCalculateBorrowDate();
				}									
				}
				
				// Every master feature is pushed into the product list again after the
				// recalculation.
				Feature[] features = this.model.getFeaturesMasterList().getAllFeatures();
				for (Feature feature : features) {
				this.model.getProductsMasterList().updateFeatures(this.model.getFeaturesMasterList().getFeature(feature.getName()));
				}
				
				// When products are borrowed but the store holds no explicit dates, each borrowed
				// product's current borrow date is recorded as its explicit date. This runs only
				// while the store is empty.
				if(this.getBorrowedProductsList().getAllProducts().length > 0 && 
						ExplicitDateStoreHandler.getExplicitDateStoreHandler().getTotalProductsExplicitlyBorrowed() == 0)
				{
					Product[] assumedExplicitBorrowed = getBorrowedProductsList().getAllProducts();
					for(Product pp : assumedExplicitBorrowed) {
						ExplicitDateStoreHandler.getExplicitDateStoreHandler().addExplicitDateForProduct(pp.getName(), 
							pp.getBorrowDate());
					}
				}
				// The original failure is passed on only after the whole borrow-status sync above
				// has run. Callers that catch it still find the master lists trimmed and
				// recalculated.
				throw e;
			}			
		// Normal path: the same sync as the recovery path, using the borrowable names from the
		// query.
		Feature[] telelogicBorrowed = (Feature[]) null;
		Feature[] ibmratlBorrowed = (Feature[]) null;
		Feature[] rationalBorrowed = (Feature[]) null;

		try {
			telelogicBorrowed = BorrowJniTelelogic.getInstance().getBorrowStatus();
			ibmratlBorrowed = BorrowJniIbmratl.getInstance().getBorrowStatus();
			rationalBorrowed = BorrowJniRational.getInstance().getBorrowStatus();
		}
		catch (UnsatisfiedLinkError e) {
			Logger.getLogger(this.getClass().getName()).error(this.getClass().getName() + "Application Configuration Error :\n\t" + e.getMessage()); //$NON-NLS-1$
			this.model.getProductsMasterList().cleanup();
			this.model.getFeaturesMasterList().cleanup();
			// As in the recovery path, the master lists are emptied before the BorrowJNIException
			// is thrown.
			throw new BorrowJNIException(Integer.toString(7));
		}	
		// A null array counts as empty. Lengths 2, 3 and 1 give totalLength 6.
		int totalLength = 0;
		
		if (telelogicBorrowed != null)
			totalLength += telelogicBorrowed.length;
		
		if (rationalBorrowed != null)
			totalLength += rationalBorrowed.length;
		
		if (ibmratlBorrowed != null) {
			totalLength += ibmratlBorrowed.length;
		}
		// With no borrowed features reported, only the trim runs.
		if (totalLength != 0){

			Feature[] alreadyBorrowedFeatures = new Feature[totalLength];
			
			// Packed in the same order as the recovery path, which is not the fetch order.
			int offset = 0;
			if (telelogicBorrowed != null) {
					for (int i = 0; i < telelogicBorrowed.length; i++) {
						alreadyBorrowedFeatures[(offset + i)] = telelogicBorrowed[i];
					}
					offset = telelogicBorrowed.length;
				}
			
				if (rationalBorrowed != null) {
					for (int i = 0; i < rationalBorrowed.length; i++) {
						alreadyBorrowedFeatures[(offset + i)] = rationalBorrowed[i];
					}
					offset += rationalBorrowed.length;
				}
				
				if (ibmratlBorrowed != null) {
					for (int i = 0; i < ibmratlBorrowed.length; i++) {
						alreadyBorrowedFeatures[(offset + i)] = ibmratlBorrowed[i];
					}
				}
				// The master details are copied before trim, because the loop below may add these
				// objects in place of dropped entries.
				for (int i = 0; i < alreadyBorrowedFeatures.length; i++) {
					Feature feature = alreadyBorrowedFeatures[i];
					if (this.model.getFeaturesMasterList().getFeature(feature.getName()) != null) {
						feature.setBorrowed(this.model.getFeaturesMasterList().getFeature(feature
								.getName()).isBorrowed());
						feature.setDaemon(this.model.getFeaturesMasterList().getFeature(feature.getName())
								.getDaemon());
						feature.setDescription(this.model.getFeaturesMasterList().getFeature(feature.getName())
								.getDescription());
						feature.setVersion(this.model.getFeaturesMasterList().getFeature(feature
								.getName()).getVersion());
					}
				}
				this.model.getFeaturesMasterList().trim(borrowableFeatureNames);
				for (Feature feature : alreadyBorrowedFeatures) {
						String featureName = feature.getName();
						// A reported feature missing from the master list is added. Otherwise only
						// its expiry date is taken from the report.
						if (this.model.getFeaturesMasterList().getFeature(featureName) == null) {
							this.model.getFeaturesMasterList().add(feature);
							this.model.getProductsMasterList().updateFeatures(feature);
						} else {
							this.model.getFeaturesMasterList().getFeature(featureName)
									.setExpiryDate(feature.getExpiryDate());
						}
						this.model.getFeaturesMasterList().getFeature(featureName)
								.convertBorrowExpiryDateFormat();
						this.model.getFeaturesMasterList().getFeature(featureName).setBorrowed(true);
						this.model.getProductsMasterList()
								.updateFeatures(
										this.model.getFeaturesMasterList().getFeature(featureName));
					}
		} else {
			this.model.getFeaturesMasterList().trim(borrowableFeatureNames);
		}
		this.model.getProductsMasterList().trim(
				this.model.getFeaturesMasterList().getAllFeatureNames());
		Product[] pArr = this.model.getProductsMasterList().getAllProducts();
		for (Product pp : pArr) {

			pp.reCalculateBorrowStatus();							
			
			if(pp.isBorrowed())
			{
				pp.reCalculateBorrowDate();
			}									
		}
		
				Feature[] features = this.model.getFeaturesMasterList().getAllFeatures();
				for (Feature feature : features) {
					this.model.getProductsMasterList().updateFeatures(this.model.getFeaturesMasterList().getFeature(feature.getName()));
				}
		
				// Explicit dates are seeded from the current borrow dates only while the store
				// holds none.
				if(this.getBorrowedProductsList().getAllProducts().length > 0 && 
						ExplicitDateStoreHandler.getExplicitDateStoreHandler().getTotalProductsExplicitlyBorrowed() == 0)
				{
					Product[] assumedExplicitBorrowed = getBorrowedProductsList().getAllProducts();
					for(Product pp : assumedExplicitBorrowed) {
						ExplicitDateStoreHandler.getExplicitDateStoreHandler().addExplicitDateForProduct(pp.getName(), 
							pp.getBorrowDate());
					}
				}
	}

	/**
	 * Returns a list of products from the model which are currently
	 * borrowed. The purpose of this method is to simply read off the values
	 * from the model and return the relevant results. It does not
	 * refresh the model.
	 * 
	 * @return ProductList list of currently borrowed products
	 */
	public ProductList getBorrowedProductsList() {
		// A new list is built on each call from the master list at that moment. Together with
		// getBorrowableProductsList, it splits the master products by isBorrowed.
		ProductList borrowedProductList = new ProductList();

		for (Product product : model.getProductsMasterList().getAllProducts()) {
			if (product.isBorrowed()) {
				borrowedProductList.add(product);
			}
		}
		return borrowedProductList;
	}

	/**
	 * Returns a list of products currently available for borrowing.
	 * 
	 * The purpose of this method is simply to give an insight into which
	 * products are currently available for user selection.
	 * It does not change the model.
	 * 
	 * @return ProductList list of borrowable products
	 * 
	 * @see BorrowStatus
	 */
	public ProductList getBorrowableProductsList() {
		ProductList borrowableProductList = new ProductList();

		for (Product product : model.getProductsMasterList().getAllProducts()) {
			if (!product.isBorrowed()) {
				borrowableProductList.add(product);
			}
		}
		return borrowableProductList;
	}

	
	/**
	 * <p>
	 * Borrows each product of the given list with the given expiry date and then
	 * refreshes the model through updateModelRefresh.
	 * </p>
	 * <p>
	 * For each of the products in the list a product name - BorrowStatus pair is
	 * put into the returned map, which can be used to determine which products
	 * were successfully borrowed.
	 * </p>
	 * 
	 * @param prodList
	 *            the list of products to be borrowed
	 * @param expiryDate
	 *            the expiry date that the products should have once borrowed
	 * @param hasModifiedProducts
	 *            a one element array; its first element is set to 1 if the
	 *            refresh detected a change in the products, otherwise to 0
	 * @return HashMap<String, BorrowStatus> Hash map containing the product name as key
	 *         and the BorrowStatus of its borrow operation as value.
	 * @see Product
	 * @see BorrowStatus
	 */
	public HashMap<String, BorrowStatus> performBorrow (ProductList prodList, 
			String expiryDate, int[] hasModifiedProducts) {

		Product[] pArr = prodList.getAllProducts();
		HashMap<String, BorrowStatus> returnValues = new HashMap<String, BorrowStatus>();
		BorrowStatus errObj;

		// Every product is borrowed, even after an earlier one failed. Entries are keyed by name,
		// so a repeated name keeps only the last status.
		for (Product product : pArr) {	
			errObj = product.borrow(expiryDate);
			returnValues.put(product.getName(), errObj);
		}
		
		// One refresh runs after all borrows, with no ignore list; hasModifiedProducts must hold
		// at least one element.
		this.updateModelRefresh(pArr,hasModifiedProducts, null);
		return returnValues;
	}

	/**
	 * This is a convenience method which syncs the model with the features of the
	 * given products and recalculates the borrow status and borrow date of all products.
	 * @param affectingProducts - The products for which the model needs to be synced/refreshed 
	 * @param hasModifiedProducts - a one element array; its first element is set to 1 if a product was modified.
	 * If a product needs to be ignored, pass it down on ignoreProductList
	 * @param ignoreProductList - Products which need to be ignored when detecting modified products
	 */
	public void updateModelRefresh (Product[] affectingProducts,  int[] hasModifiedProducts, List<Product>  ignoreProductList) {

		boolean statusChanged = false;
		Product[] pArrAllProducts = this.model.getProductsMasterList().getAllProducts();

		// Do a refresh before calculating a possible change in the borrow status of the product
		List<Product> affectingProductsList = new ArrayList<Product>();        	            	

		// The features of the affecting products are pushed into the product list before any
		// status is recalculated, so the recalculation sees them.
		for (Product p: affectingProducts){
			affectingProductsList.add(p);
			Feature[] allBorrowedFeatures = p.getFeatures();
			for (Feature eachFeatureBorrowed: allBorrowedFeatures){
				this.model.getProductsMasterList().updateFeatures(eachFeatureBorrowed);
			}
		}
		// Every master product is recalculated, not only the affecting ones. The value returned by
		// reCalculateBorrowStatus is taken as its change flag.
		for (Product product: pArrAllProducts){
				statusChanged = product.reCalculateBorrowStatus();
				
				// The flag is written only while it is 0. The first product whose status changed
				// sets it to 1, and it then stays 1. A 1 already present on entry is kept.
				if (hasModifiedProducts[0] ==0 && ((ignoreProductList == null ) || 
						((ignoreProductList != null) && (ignoreProductList.size() <= 0) &&
								!affectingProductsList.contains(product))) 
								|| ((ignoreProductList != null) && (hasModifiedProducts[0] ==0) && (ignoreProductList.size() > 0)&& !ignoreProductList.contains(product))
								|| ((ignoreProductList != null) && (hasModifiedProducts[0] ==0)&& !affectingProductsList.contains(product))) 
							{	         				
									hasModifiedProducts[0] = statusChanged?1:0;            	
							}   
					if(product.isBorrowed()){
						boolean dateChanged = product.reCalculateBorrowDate();
						// The borrow-date check only writes the flag while it is 0, so it can
						// raise it to 1 but never clear it.
						if (hasModifiedProducts[0] ==0)
							{	         				
							hasModifiedProducts[0] = dateChanged?1:0;
							}
						}
				}
		
	}
	
	
	/**
	 * <p>This method is used to return products to the underlying system.</p>
	 * <p>
	 * It first collects the products that have no explicit borrow date. Each product is then
	 * returned early, its borrow status and borrow date are recalculated and the model is refreshed.
	 * Afterwards, for each returned product, the features still needed by other explicitly
	 * borrowed products are re-borrowed, and the model is refreshed again.
	 * Finally the products without explicit borrow date that are no longer borrowed are added
	 * to the result as successfully returned.</p>
	 * 	
	 * @param prodList
	 *            - the list of products to be returned
	 * @param hasModifiedProducts
	 *            - a one element array; its first element is set to 1 if a product was modified
	 * 
	 * @return  HashMap <Product,String> the hash map where Product is the key, 
	 * and String is the error details for that product,
	 * if error details is not null or empty,it could possibly be an error message
	 * for this product's return.
	 * 
	 * @see Product
	 * @see BorrowStatus
	 */
	public HashMap<Product, String> performReturn(ProductList prodList, int[] hasModifiedProducts) {

		Product[] pArr = prodList.getAllProducts();
		// Keep all return codes against products, so that caller can determine if the return was successful
		HashMap<Product, String> returnValues = new HashMap<Product, String>();
		int i = 0;
		Map<Feature, String> prReBorrowArr = null;     
		// Collect the products that were not explicitly borrowed
		List<Product> indirectBorrowedProducts = new ArrayList<Product>();        	            	

		// Products without an explicit borrow date are collected before any return takes place.
		for (Product p: pArr) {
			if(p.getExplicitBorrowDate() == null)
			indirectBorrowedProducts.add(p);
		}
			// Each product is returned and the whole model is refreshed once per product.
			// Returning n products therefore costs n refreshes of every master product.
			for (i=0; i < pArr.length; i++) {

				Integer returnCode = pArr[i].earlyReturn();
				pArr[i].reCalculateBorrowStatus();
				pArr[i].reCalculateBorrowDate();
				updateModelRefresh(pArr,hasModifiedProducts, indirectBorrowedProducts);
				// Keyed by the Product object; the value holds the error details for the code from
				// earlyReturn.
				returnValues.put(pArr[i], BorrowErrorCodeHandler.getInstance().getErrorDetails(returnCode));
			}
			// Re-borrowing starts only after every product has been returned. Features shared with
			// other explicitly borrowed products are then borrowed again, even if another product
			// in this list released them.
			for(Product p : pArr)
			{
				prReBorrowArr = findReBorrowFeatures(p);
				if(prReBorrowArr!= null && prReBorrowArr.size() > 0)
				{
					performReBorrowOnReturn(prReBorrowArr);
					p.reCalculateBorrowStatus();
					p.reCalculateBorrowDate();
				}
			}
			// A final refresh picks up the re-borrowed features.
			updateModelRefresh(pArr,hasModifiedProducts, indirectBorrowedProducts);

			//Update ResultValues for products found after a call to update Model Refresh
			for(Product upr : indirectBorrowedProducts)
			{
				// Looked up by name in the master list after the final refresh. Products without
				// an explicit date that are no longer borrowed are reported with return code 0.
				Product currentProduct = this.model.getProductsMasterList().getProduct(upr.getName());
				if(!currentProduct.isBorrowed())
				{
					Integer returnCode = Integer.valueOf(Constants.SUCCESS); 
					returnValues.put(currentProduct, BorrowErrorCodeHandler.getInstance().getErrorDetails(returnCode));
				}
			}			
		return returnValues;
	}
	
	/**
	 * The purpose of this method is to re-borrow the features as supplied in the feature-borrow date pair to
	 * the underlying system. The use case for this is when an already borrowed product which has shared dependencies
	 * with another product is returned. In order that we prevent breaking of one at the cost of the other,
	 * this method is used to re-borrow features for products that depend on the given feature for a certain borrow
	 * date. The effect of this method is to borrow the given feature for the given expiry date.
	 * 
	 * @param prReBorrowArr - A map of feature - Expiry Date pairs. These need to be 
	 * re-borrowed as specified, in order to behave as expected by the user.
	 */
	
	private void performReBorrowOnReturn(Map<Feature, String> prReBorrowArr) {

		// A null or empty map does nothing. The result of each borrow is not checked.
		if(prReBorrowArr != null && prReBorrowArr.size()>0)
		{
			Set<Feature> featureSet = prReBorrowArr.keySet();
			for(Feature eachFeature: featureSet)
			{
				eachFeature.borrow(prReBorrowArr.get(eachFeature));			
			}
		}
	}

	/**
	 * 
	 * <p>The purpose of this method is to return a list of features along with desired borrow date for the product in 
	 * hand that may be reborrowed. It first gets the complete list of features used by the product in hand from the model.
	 * Then for each of these features it determines a list of other products using that feature.
	 * It refers to the model data and only includes those products that were explicitly borrowed.
	 * It then determines the latest explicit borrow date of these products and selects that as the date on which
	 * the given feature needs to be borrowed, so as to not harm the other products that depend on this feature.
	 * </p>
	 * @param returningProduct
	 * @return Map A map containing the data for which features need to be borrowed for product in question. 
	 * This map contains the feature object along with the date which needs to be specified as the expiry date for each 
	 * feature that needs to be re-borrowed.   
	 */
	private Map<Feature, String> findReBorrowFeatures(Product returningProduct) {

		// Features come from the master product list, looked up by name, rather than from the
		// given object.
		Feature[] prodFeatures = this.model.getProductsMasterList().getFeatures(returningProduct.getName());
		Map<Feature, String> mapOfReBorrowFeaturesAndDate = new HashMap<Feature, String>();

		for(Feature eachFeature:  prodFeatures)
		{
			List<Product> productsUsingFeature = findProductsUsingFeature(returningProduct, eachFeature);		
			// Only features used by at least one other explicitly borrowed product are
			// re-borrowed; the map is empty when there are none.
			if(productsUsingFeature.size() >0)
			{
				String bestDateForBorrow = getBestBorrowDateForProducts(productsUsingFeature);
				mapOfReBorrowFeaturesAndDate.put(eachFeature, bestDateForBorrow);
			}
		}
		return mapOfReBorrowFeaturesAndDate;
	}

		
		/**
		 * <p>
		 * The purpose of this method is to determine the exact date using which
		 * a particular feature needs to be borrowed. 
		 * This method takes a list of products along with their Explicit Borrow Dates
		 * and determines the latest of these dates, by iterating over these products.
		 * 
		 * @param borrowCandidates - A list of products using the feature
		 * @return String - the best date to be used to borrow the feature given in question 
		 */
		private String getBestBorrowDateForProducts(List<Product> borrowCandidates) {

			// A null or empty list gives null.
			if(borrowCandidates != null && borrowCandidates.size() >0)
			{
			String latestExplicitBorrowDate = null;
			// The English locale keeps the month abbreviations of the pattern independent of the
			// default locale.
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", new ULocale("en"));
			for (Product borrowDateCandidateProduct: borrowCandidates)
			{
				String productBorrowDateString = borrowDateCandidateProduct.getExplicitBorrowDate();
				Date productBorrowDate = null;
				try {
					productBorrowDate = sdf.parse(productBorrowDateString);

					// Only a strictly later date replaces the current one, so a tie keeps the
					// first product's date. The result is re-formatted and so always follows the
					// pattern.
					if (latestExplicitBorrowDate == null || (latestExplicitBorrowDate != null && 
							productBorrowDate.compareTo(sdf.parse(latestExplicitBorrowDate)) > 0))
						{
						latestExplicitBorrowDate = sdf.format(productBorrowDate); 					        
						}
					}
				catch (ParseException e) {
						// A date that cannot be parsed is logged and skipped. If none parses, the
						// result is null, and that null becomes the re-borrow date.
						Logger.getLogger(this.getClass().getName()).error("ParseException occured while parsing  the date: " +
							productBorrowDate + ". Details: " + e.getMessage());
					}           
				}
			return latestExplicitBorrowDate;
			}
			else
			return null;
	}
		
	/**
	 * The purpose of this method is to determine a list of products that are using the same
	 * feature that is passed down to this method, other than the returning product. These products
	 * will be used to determine the exact date on which the above feature needs to be re-borrowed.
	 * @param returningProduct - The product for whom the re-borrow date calculations are being done.
	 * @param returningFeature - The Feature for which borrow date checking needs to be done.
	 * 
	 * @return List <Product> A list of explicitly borrowed products that are using the feature returningFeature. 
	 * This list does not contain the returningProduct.
	 *  
	 * @see #getBestBorrowDateForProducts(List)
	 */
		private List<Product> findProductsUsingFeature(Product returningProduct, Feature returningFeature) {

			Product[] productsUsingCurrentFeature = this.model.getProductsMasterList().getProducts(returningFeature).getAllProducts();
			List<Product> reBorrowCandidates = new ArrayList<Product>();
		
			for(Product eachProduct:productsUsingCurrentFeature)
			{         
				// Names are compared ignoring case, so any product whose name matches the
				// returning one in that way is excluded.
				if(!returningProduct.getName().equalsIgnoreCase(eachProduct.getName()))         
				{

					if(eachProduct.getExplicitBorrowDate() != null)
					{
						// Only explicitly borrowed products are considered as re-borrow candidates
						reBorrowCandidates.add(eachProduct);
					}
				}

			} 
			return reBorrowCandidates;
		} 
	
		/**
		 * This method parses the borrow information config tags to retrieve details about all
		 * products and their features. It creates and populates the ProductList and FeatureList objects
		 * with the parsed details
		 * 
		 * @param productList empty product list to populate 
		 * @param featureList empty feature list to populate 
		 */
	
	
		public void getParsedListOfProductsFromXML(ProductList productList, FeatureList featureList) {
			IExtensionRegistry reg = Platform.getExtensionRegistry();
			IConfigurationElement[] extensions = reg.getConfigurationElementsFor(EXT_BORROW); 
		
			// Only top-level elements named borrowfeatures (in any case) are read; other elements
			// under the extension point are ignored.
			for (int i = 0; i < extensions.length; i++) {
				IConfigurationElement eachPlugin = extensions[i];
				if (eachPlugin.getName().equalsIgnoreCase("borrowfeatures")) //$NON-NLS-1$
				{
					String productVersionValue = null;
					IConfigurationElement[] allElementsOfProduct = eachPlugin.getChildren();
					Product newProduct;
	            	
					//To keep a track of current product features
					List<Feature> listOfCurrentProductFeatures = new ArrayList<Feature>();        	            	

					// Within one borrowfeatures element, each displayname child becomes a product
					// holding its "feature" children. The "feature" name is matched
					// case-sensitively, unlike the other element names.
					for(IConfigurationElement eachElement : allElementsOfProduct)
					{        	            	
						if(eachElement != null && eachElement.getName().equalsIgnoreCase("displayname"))  //$NON-NLS-1$
						{        	            			
							newProduct = new Product(eachElement);
							IConfigurationElement[] allProductChildren = eachElement.getChildren();
							for(IConfigurationElement eachChild : allProductChildren){	
								if(eachChild != null && eachChild.getName().equals("feature")) //$NON-NLS-1$
								{
									Feature newFeature = new Feature(eachChild);
									listOfCurrentProductFeatures.add(newFeature);
									newProduct.addFeature(newFeature);
								}
							}

							productList.add(newProduct);
						}
						else if(eachElement != null && eachElement.getName().equalsIgnoreCase("productversion")) //$NON-NLS-1$
						{
							IConfigurationElement[] allProductChildren = eachElement.getChildren();
							for(IConfigurationElement eachChild : allProductChildren){	
								if(eachChild != null && eachChild.getName().equalsIgnoreCase("version")) //$NON-NLS-1$ 
								{
			            					
									// With several version elements, the last one wins.
									productVersionValue = eachChild.getAttribute("value"); //$NON-NLS-1$
								}
							}
						}
					}	        	        	        
			        
				 
					// The version is applied only after all children are read. It therefore
					// reaches every feature of the element, whether productversion comes before or
					// after the displayname elements. Without a version element the features keep
					// the version they were built with.
					for(Feature eachFeature : listOfCurrentProductFeatures)
					{
						if(productVersionValue != null)
						{
							eachFeature.setVersion(productVersionValue);
						}
						featureList.add(eachFeature);
					}
				}
			}
		}
	}
