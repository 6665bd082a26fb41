package com.ibm.rcl.client.admin.core;

import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.ULocale;
import com.ibm.rcl.client.admin.core.jni.BorrowJniIbmratl;
import com.ibm.rcl.client.admin.core.jni.BorrowJniRational;
import com.ibm.rcl.client.admin.core.jni.BorrowJniTelelogic;

import java.text.ParseException;
import java.util.Date;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Feature class to store all the information pertaining to feature
 * 
 */
public class Feature {

	/**
	 * Lists match features by name. FeatureList and Product mostly ignore case;
	 * FeatureList.remove, trim and setExpiryDate compare exactly.
	 */
	private String name;
	private String version;
	private String daemon;
	private String description;

	private boolean borrowed;
	/**
	 * After convertBorrowExpiryDateFormat this holds DATE_BORROW_PATTERN text, which is the only
	 * form compareDate can parse.
	 */
	private String expiryDate;
	
	public Feature() {
		super();
	}
	
	/**
	 * Missing vendor_daemon and version attributes fall back to defaults, so daemon and version
	 * are never null here; name and description may be null.
	 */
	public Feature(IConfigurationElement attr) {
		super();
		setName(attr.getAttribute(Constants.XML_ATTR_NAME));		
		setDescription(attr.getAttribute(Constants.XML_ATTR_DESCRIPTION));
		if( attr.getAttribute(Constants.XML_FEATURE_VENDOR_DAEMON) != null )
			setDaemon(attr.getAttribute(Constants.XML_FEATURE_VENDOR_DAEMON));
		else
			setDaemon(Constants.DEFAULT_VENDOR_DAEMON);

		//if no version is associated with the feature, set a default version of 1.0
		if( attr.getAttribute(Constants.XML_FEATURE_VERSION) != null)
			setVersion(attr.getAttribute(Constants.XML_FEATURE_VERSION));
		else
			setVersion(Constants.DEFAULT_FEATURE_VERSION);
		
		//Initially the features are all un-borrowed
		setBorrowed(false);
	}

	public String getName() {
		return name;
	}
		
	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}
	
	public String getDaemon() {
		return daemon;
	}

	public void setDaemon(String daemon) {
		this.daemon = daemon;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}
	
	public String getExpiryDate() {
		return expiryDate;
	}
	
	// comparison is based on all the Feature's properties
	public boolean equals(Feature feat) {
		// This overloads equals instead of overriding Object.equals, so List.contains and HashMap
		// still compare Feature objects by identity.
		if(name.equals(feat.getName()) && version.equals(feat.getVersion()) && 
				(expiryDate == null ? feat.getExpiryDate() == null : expiryDate.equals(feat.getExpiryDate())) &&
				(description == null ? feat.getDescription() == null : description.equals(feat.getDescription()))
				&& daemon.equals(feat.getDaemon()))
			return true;
		else
			return false;
	}

	
	
	/**
	 * @param :  new expiryDate( as String ) 
	 * @return : Integer: the value can be one of the mentioned in Constants.java:-
	 * 					: SUCCESS
	 * 					: ALREADY_BORROWED_LONGER
	 * 					: FAILURE
	 * 	
	 */
	public int borrow(String expiryDate) {

		int ret = Constants.SUCCESS;
		// if the feature is already borrowed and if it is borrowed for a longer duration than the parameter, 
		//then this operation will return without any action
		if(isBorrowed()){
			// A result of 0 also comes from an unparsable date, so equal expiry dates and
			// unreadable ones both leave the borrow as it is.
			ret = compareDate(getExpiryDate(), expiryDate);
			if(ret >= 0) {
				return Constants.ALREADY_BORROWED_LONGER;
			}
			// A shorter existing borrow is returned first. The new date is later here, so
			// earlyReturn reaches the native return and does not stop with
			// ALREADY_BORROWED_LONGER.
			ret = earlyReturn(expiryDate);
			if(ret != Constants.SUCCESS)
				return Constants.FAILURE;
			setBorrowed(false);
		}
		// The new date is stored before the native call, which receives this Feature. It stays set
		// even if that call fails.
		setExpiryDate(expiryDate);
	
		// invoke JNI function
		if(getDaemon().equalsIgnoreCase(Constants.DEFAULT_VENDOR_DAEMON))
			ret = BorrowJniTelelogic.getInstance().borrowFeatures(this,null);
		else if(getDaemon().equalsIgnoreCase(Constants.RATIONAL_VENDOR_DAEMON))
			ret = BorrowJniRational.getInstance().borrowFeatures(this,null);
		else
			ret = BorrowJniIbmratl.getInstance().borrowFeatures(this,null);
		
		// Only a native result of 0 marks the feature borrowed. Any other code is passed back to
		// the caller unchanged.
		if(ret == Constants.SUCCESS)
			setBorrowed(true);
		return ret;
	}
	
	
	public boolean isBorrowed() {
		return borrowed;
	}
	
	public void setBorrowed(boolean borrowed) {
		this.borrowed = borrowed;
	}
	
	/**
	 * @param: expiry date to compare against the feature's own expiry date
	 * @return: int 
	 * 		: ALREADY_BORROWED_LONGER if the feature expires later than the given date
	 * 		: the result of the native return operation otherwise
	 */
	public int earlyReturn(String productExpiryDate) {
		// The native return is skipped only when the own expiry is strictly later. Equal or
		// unparsable dates go on to the native call.
		int ret = compareDate(getExpiryDate(), productExpiryDate);
		if(ret > 0)
			return Constants.ALREADY_BORROWED_LONGER;
		if(getDaemon().equalsIgnoreCase(Constants.DEFAULT_VENDOR_DAEMON))
			return BorrowJniTelelogic.getInstance().returnFeatures(this,null);
		else if(getDaemon().equalsIgnoreCase(Constants.RATIONAL_VENDOR_DAEMON))
			return BorrowJniRational.getInstance().returnFeatures(this,null);
		else
			return BorrowJniIbmratl.getInstance().returnFeatures(this,null);

	}
	
	/*
	 * This method compares two dates in the string format, and returns the result
	 * negative means "sDate1 is earlier than sDate2"
	 * positive means "sDate1 is later than sDate2"
	 * 0 means "sDate1 is same as sDate2" or the dates could not be parsed
	 */
	private int compareDate(String sDate1, String sDate2) {
		Date d1, d2;
		int ret = 0;
		// A new formatter is built on every call. Dates are read with English month abbreviations
		// whatever the user locale is.
		SimpleDateFormat incomingDateFormat = new SimpleDateFormat(Constants.DATE_BORROW_PATTERN, new ULocale("en"));//$NON-NLS-1$
		try {
			d1 = incomingDateFormat.parse(sDate1);
			d2 = incomingDateFormat.parse(sDate2);
			ret = d1.compareTo(d2);
		} catch (ParseException pe) {
			Logger.getLogger(this.getClass().getName()).error("ParseException at :" + this.getClass().getName() + "Parse date failed with: "+ pe.getMessage());//$NON-NLS-1$ //$NON-NLS-2$
		}		
		return ret;
	}

	// convert the incoming date format to internal UI format
	public void convertBorrowExpiryDateFormat() {
		Date d1;
		SimpleDateFormat incomingDateFormat = new SimpleDateFormat(Constants.DATE_INCOMING_PATTERN, new ULocale("en"));//$NON-NLS-1$
		SimpleDateFormat appDateFormat = new SimpleDateFormat(Constants.DATE_BORROW_PATTERN, new ULocale("en"));//$NON-NLS-1$

		try {
			d1 = incomingDateFormat.parse(getExpiryDate());
			setExpiryDate(appDateFormat.format(d1));
		} catch (ParseException e) {
			Logger.getLogger(this.getClass().getName()).error("ParseException at :" + this.getClass().getName() + "Parse date failed with: "+ e.getMessage());//$NON-NLS-1$ //$NON-NLS-2$
		}		
	}
}
