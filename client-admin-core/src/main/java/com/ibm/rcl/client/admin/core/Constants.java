package com.ibm.rcl.client.admin.core;

/**
 * Constants class to store all the constants
 * 
 */
public class Constants {

	//XML parser constants
	public static final String XML_START_ELEMENT = "borrowfeatures"; //$NON-NLS-1$
	public static final String XML_PRODUCT_DISPLAY_NAME = "displayname"; //$NON-NLS-1$
	public static final String XML_FEATURE_VERSION = "version"; //$NON-NLS-1$
	public static final String XML_FEATURE_TAG = "feature"; //$NON-NLS-1$
	public static final String XML_ATTR_NAME = "name"; //$NON-NLS-1$
	public static final String XML_ATTR_DESCRIPTION = "description"; //$NON-NLS-1$
	public static final String XML_FEATURE_VENDOR_DAEMON = "vendor_daemon"; //$NON-NLS-1$
	public static final String XML_PRODUCT_VERSION = "productversion"; //$NON-NLS-1$
	/**
	 * This has the same value as XML_FEATURE_VERSION, so both read the same attribute name.
	 */
	public static final String XML_ALLFEATURE_VERSION = "version"; //$NON-NLS-1$
	public static final String XML_ALLFEATURE_VERSION_ATTR = "value"; //$NON-NLS-1$	
	
	/**
	 * This is also the fallback daemon in Feature. Any daemon that is neither this nor
	 * RATIONAL_VENDOR_DAEMON goes to the Ibmratl binding.
	 */
	public static final String DEFAULT_VENDOR_DAEMON = "telelogic"; //$NON-NLS-1$
	public static final String IBMRATL_VENDOR_DAEMON = "ibmratl"; //$NON-NLS-1$
	public static final String RATIONAL_VENDOR_DAEMON = "rational"; //$NON-NLS-1$
	
	//e.g:"07-Jul-2008"
	public static final String DATE_BORROW_PATTERN = "dd-MMM-yyyy"; //$NON-NLS-1$
	public static final String JAPANESE_DATE_BORROW_PATTERN = "yyyy/MM/dd"; //$NON-NLS-1$
	public static final String CHINESE_DATE_BORROW_PATTERN = "yyyy-M-d"; //$NON-NLS-1$
	public static final String TAIWAN_DATE_BORROW_PATTERN = "yyyy/MM/dd"; //$NON-NLS-1$
	public static final String KOREAN_DATE_BORROW_PATTERN = "yyyy.M.d"; //$NON-NLS-1$
	public static final String GERMAN_RUSSIAN_TURKISH_DATE_BORROW_PATTERN = "dd.MM.yyyy"; //$NON-NLS-1$
	public static final String FRENCH_ARABIC_DATE_BORROW_PATTERN = "dd/MM/yy"; //$NON-NLS-1$
	public static final String ITALIAN_DATE_BORROW_PATTERN = "dd/MMM/y"; //$NON-NLS-1$
	public static final String PORTUGESE_SPANISH_HEBREW_DATE_BORROW_PATTERN = "dd/MM/yyyy"; //$NON-NLS-1$
	public static final String DANISH_DATE_BORROW_PATTERN = "dd-MM-yyyy"; //$NON-NLS-1$
	//Format of the expiry date as it is received before conversion to DATE_BORROW_PATTERN
	public static final String DATE_INCOMING_PATTERN = "EEE MMM dd HH:mm:ss yyyy"; //$NON-NLS-1$
	
	public static final String FINNISH_CZECH_DATE_BORROW_PATTERN = "dd.M.yyyy";   //$NON-NLS-1$
	
	//default version used when a feature has no version specified
	public static final String DEFAULT_FEATURE_VERSION = "1.0";    //$NON-NLS-1$
	
	public static final String POLAND_DATE_BORROW_PATTERN = "yyyy-MM-dd";  //$NON-NLS-1$

	public static final String HUNGARY_DATE_BORROW_PATTERN = "yyyy.MM.dd";  //$NON-NLS-1$
	
	/**
	 * Feature.borrow treats a native result of 0 as success, and Product compares results with
	 * SUCCESS, so SUCCESS must stay 0.
	 */
	public static final int SUCCESS = 0;	// successful operation 
	public static final int ALREADY_BORROWED_LONGER = 1; // Product/Feature is already borrowed for a longer time period
	public static final int FAILURE = 2;   // operation failed
	public static final int NOT_EXPLICIT_BORROW = 3;	//Product is in borrowed state but not borrowed
														// explicitly from this application 
	// unsatisfiedlinkerror is thrown when the required native libraries are not present
	public static final int ERROR_CODE_UNSATISFIEDLINKERROR = 7; 

}
