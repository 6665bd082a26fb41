package com.ibm.rcl.client.admin.core;

import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.ULocale;
import com.ibm.rcl.client.admin.core.util.BorrowErrorCodeHandler;
import com.ibm.rcl.client.admin.core.util.ExplicitDateStoreHandler;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Class to store all the information pertaining to product
 * 
 */
public class Product {
	
	/**
	 * The name also keys the explicit borrow date kept in ExplicitDateStoreHandler.
	 */
	private String name;
	/**
	 * This holds the earliest feature expiry in DATE_BORROW_PATTERN, or null after a successful
	 * return.
	 */
	private String borrowDate;
	private boolean borrowed;
	private ArrayList<Feature> featuresList;
	
	public Product(IConfigurationElement attributes) {
		super();
		setName(attributes.getAttribute(Constants.XML_ATTR_NAME));
		this.featuresList = new ArrayList<Feature>();
	}
	
	public Product() {
		super();
		this.featuresList = new ArrayList<Feature>();
	}

	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	

	public String getBorrowDate() {
		return borrowDate;
	}
	
	public void setBorrowDate(String borrowDate) {
		this.borrowDate = borrowDate;
	}
	
	//get all the <feature> nodes associated with this <product> entry
	public Feature[] getFeatures() {
		Feature[] fArray = new Feature[featuresList.size()];
		fArray = featuresList.toArray(fArray);
		return fArray;
	}
	
	//get all the feature names associated with this <product> entry
	public String[] getFeatureNames() {
		String[] featureNames = new String[featuresList.size()];
		for(int i=0; i< featuresList.size();i++) {
			featureNames[i] = featuresList.get(i).getName();
		}
		return featureNames;
	}
	
	//Add this feature to internal arraylist
	public void addFeature(Feature feature) {
		// contains compares by identity, so two distinct Feature objects with equal fields can
		// both be added.
		if(!featuresList.contains(feature)) {
			featuresList.add(feature);
		}
	}
	
	/*
	 * Recalculate the borrow status of the product:
	 * Parse all the features of the product, and if all the features are borrowed
	 * set the product's borrow status to Product.borrowed = true
	 * Otherwise set false.
	 * @return This function will return true if there is a change in the borrow status of the current object, else false..
	 */
	public boolean reCalculateBorrowStatus() {
		// The check starts true, so a product with no features counts as borrowed.
		boolean bStat = true;
		boolean bCurrStat = this.isBorrowed();
		for(int i=0;i<featuresList.size();i++) {
			if(false == featuresList.get(i).isBorrowed()) {
				bStat = false;
				break;
			}
		}
		this.setBorrowed(bStat);
		if((false == bCurrStat && true == bStat) || (true == bCurrStat && false == bStat) )
			return true;
		else
			return false;
	}
		
	
	/*
	 * Recalculate the borrow date of the product:
	 * Parse all the features of the product and find the earliest
	 * expiry date.
	 * Set the product borrow date to this feature's expiry date.
	 * @return This function will return true if there is a change in the borrow date of the current object, else false..
	 */
	public boolean reCalculateBorrowDate() {
		boolean hasChanged = false; 
		Date d1,sDate;
		SimpleDateFormat incomingDateFormat = new SimpleDateFormat(Constants.DATE_BORROW_PATTERN, new ULocale("en"));//$NON-NLS-1$

		SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_BORROW_PATTERN, new ULocale("en"));//$NON-NLS-1$
		try {
			// get(0) needs at least one feature. A ParseException leaves borrowDate unchanged and
			// the method returns false.
			sDate = incomingDateFormat.parse(featuresList.get(0).getExpiryDate());
			for(int i=1;i<featuresList.size();i++) {
				d1 = incomingDateFormat.parse(featuresList.get(i).getExpiryDate());

				//find the feature with the earliest expiry date
				int result = d1.compareTo(sDate);
				if( result < 0) 
					sDate = d1;
			}
			// A null borrowDate never matches, so the first calculation always reports a change.
			hasChanged = !(sdf.format(sDate).equalsIgnoreCase(borrowDate));
			//update the product's borrow date
			borrowDate = sdf.format(sDate);
		} catch (ParseException pe) {
			Logger.getLogger(this.getClass().getName()).error("ParseException at :" + this.getClass().getName() + "Parse date failed with: "+ pe.getMessage());//$NON-NLS-1$ //$NON-NLS-2$
		}		
		return hasChanged;
	}
	
	public void setBorrowed(boolean borrowed) {
		this.borrowed = borrowed;
	}
	
	public boolean isBorrowed() {
		return borrowed;
	}
	
	/*
	 * Try to borrow all the features and the product. If successful (i.e. if all features are borrowed)
	 * then return with success, else with error (return the error code)
	 * If one of the features are not borrowed, then release all the features explicitly borrowed
	 * and return. 
	 */
	public BorrowStatus borrow(String expiryDate) {

		BorrowStatus errObj = new BorrowStatus();
		
		Feature[] featureArray = getFeatures();
		// Entries after the failing feature stay null; only indexes up to i are filled.
		String[] returnValues = new String[featureArray.length];
		String[] oldExpiryDates = new String[featureArray.length];
		int retVal = Constants.SUCCESS;
		boolean hasProductBorrowFailed = false;
		
		int i=0;
		for(i=0;i<featureArray.length;i++) {
			// save the expiry date to restore properly
			oldExpiryDates[i] = featureArray[i].getExpiryDate();
				
			int ret = featureArray[i].borrow(expiryDate);
			
			// save the error codes in the local error object 
			// return those error codes to the frontend to show and handle the error codes
			returnValues[i] = BorrowErrorCodeHandler.getInstance().getErrorDetails(ret);
			// ALREADY_BORROWED_LONGER counts as success for this product. Only another code stops
			// the loop and starts the rollback.
			if(ret == Constants.SUCCESS || ret == Constants.ALREADY_BORROWED_LONGER) {
				continue; // go on with the next feature; stop at the first failure
			} else {
				retVal = ret;
				hasProductBorrowFailed = true;
				break;
			}		
		}		
		errObj.setFeatureErrorCodes(returnValues);
		
		if(retVal == Constants.SUCCESS) {
			errObj.setErrmsg(BorrowErrorCodeHandler.OPERATION_SUCCESS);
			// The explicit date is stored only when every feature succeeded. earlyReturn refuses
			// to run for a product without it.
			setExplicitBorrowDate(expiryDate);
		} else if(retVal == Constants.ALREADY_BORROWED_LONGER) {
			errObj.setErrmsg(BorrowErrorCodeHandler.BORROW_ALREADYDONE_LONGER);
		} else {
			errObj.setErrmsg(BorrowErrorCodeHandler.getInstance().getErrorDetails(retVal));
		}
		
		if(hasProductBorrowFailed) {
			// The rollback runs backwards from the feature just before the failing one; the
			// failing feature itself is not touched.
			for(int j=i-1;j>=0;j--) {
				if(returnValues[j].equalsIgnoreCase(BorrowErrorCodeHandler.OPERATION_SUCCESS) || 
						returnValues[j].equalsIgnoreCase(BorrowErrorCodeHandler.BORROW_ALREADYDONE_LONGER)) {
					//return the feature borrowed by this operation
					featureArray[j].earlyReturn(expiryDate);
					
					//If the feature had an expiry date before this operation, borrow it again with that date
					if(null != oldExpiryDates[j])
						featureArray[j].borrow(oldExpiryDates[j]);
				}				
			}
		}
		
		// The date is recalculated before the status, and only after full success.
		if(retVal == Constants.SUCCESS) {
			// update the product's borrow status
			reCalculateBorrowDate();
			reCalculateBorrowStatus();
		}
		
		return errObj;
	}
	
	/*
	 * Returns all borrowed features and returns with error if there is
	 * failure, else returns success. If some of the features return with
	 * failure, then all successfully returned features are borrowed again
	 * with the old expiry date restored.
	 */
	public Integer earlyReturn() {

		Integer errObj = new Integer(Constants.SUCCESS);
		
		Feature[] featureArray = getFeatures();
		String[] returnValues = new String[featureArray.length];
		String[] oldExpiryDates = new String[featureArray.length];
		int retVal = Constants.SUCCESS;
		boolean hasReturnOperationFailed = false;
		
		
		// Only a product borrowed through this application, which means it has a stored explicit
		// date, can be returned. Otherwise nothing is touched.
		if( null == getExplicitBorrowDate() ) {
			errObj = new Integer(Constants.NOT_EXPLICIT_BORROW);
			return errObj;
		}
		
		int i=0;
		for(i=0;i<featureArray.length;i++) {
			oldExpiryDates[i] = featureArray[i].getExpiryDate();
			// A feature that is not borrowed counts as returned, with code SUCCESS.
			int ret = Constants.SUCCESS;
			if(featureArray[i].isBorrowed()) {
				// borrowDate is the earliest feature expiry. A feature that expires later than it
				// was borrowed longer elsewhere and is kept.
				ret = featureArray[i].earlyReturn(borrowDate);
			}

			returnValues[i] = BorrowErrorCodeHandler.getInstance().getErrorDetails(ret);
			if(ret == Constants.SUCCESS) {
				retVal = ret;
				featureArray[i].setBorrowed(false);
			} else if ( ret == Constants.ALREADY_BORROWED_LONGER) {
				// Kept features do not fail the return.
				retVal = Constants.SUCCESS;
				featureArray[i].setBorrowed(true);
			} else {
				retVal = ret;
				featureArray[i].setBorrowed(true);
				hasReturnOperationFailed = true;
				break;
			}		
		}		
		if(hasReturnOperationFailed) {
			for(int j=i-1;j>=0;j--) {
				//If the feature had an expiry date before this operation, borrow it again with that date
				if(returnValues[j].equalsIgnoreCase(BorrowErrorCodeHandler.BORROW_ALREADYDONE_LONGER)
						&& null != oldExpiryDates[j]) {
					featureArray[j].borrow(oldExpiryDates[j]);
					featureArray[i].setBorrowed(true);
				}
				else if(returnValues[j].equalsIgnoreCase(BorrowErrorCodeHandler.OPERATION_SUCCESS)) {
					// earlyReturn did not clear the expiry, so the feature is borrowed again with
					// its own date.
					featureArray[j].borrow(featureArray[j].getExpiryDate());
					featureArray[i].setBorrowed(true);
				}
			}
		}
		
		if(retVal == Constants.SUCCESS || retVal == Constants.ALREADY_BORROWED_LONGER) {
			// update the product's borrow status
			setBorrowed(false);
			// borrowDate is cleared first, so the recalculation that follows reports a change.
			borrowDate = null;
			setExplicitBorrowDate(null);
			reCalculateBorrowDate();
			reCalculateBorrowStatus();
		}
		errObj = retVal;
		return errObj;
	}

	/**
	 * The match ignores case and stops at the first hit. The replacement goes to the end of the
	 * list, which changes the order getFeatures returns.
	 */
	public void updateFeatures(Feature fObj) {
		//Search for the feature which needs to be updated
		for(int i=0; i<featuresList.size();i++) {
			String featName = featuresList.get(i).getName();
			if(featName.equalsIgnoreCase(fObj.getName()) ) {
				featuresList.remove(i);
				featuresList.add(fObj);
				break;
			}
		}
	}

	/**
	 * The store is keyed by name, so the product name must be set before this is called; null
	 * removes the entry.
	 */
	public void setExplicitBorrowDate(String explicitBorrowDate) {
		if(null == explicitBorrowDate)
			ExplicitDateStoreHandler.getExplicitDateStoreHandler().removeExplicitDateForProduct(getName());
		else
			ExplicitDateStoreHandler.getExplicitDateStoreHandler().addExplicitDateForProduct(getName(), explicitBorrowDate);
	}

	public String getExplicitBorrowDate() {
		return ExplicitDateStoreHandler.getExplicitDateStoreHandler().getExplicitDateForProduct(getName());
	}


}
