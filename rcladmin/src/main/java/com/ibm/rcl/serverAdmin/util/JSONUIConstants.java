/*
 * Holds only string constants: JSON field names and fixed field values for server, license, log,
 * configuration and token-usage data, grouped by the comments below. Each is a compile-time
 * constant, so the Java compiler copies its text into every class that reads it, and a changed
 * value takes effect there only after those classes are recompiled.
 */
package com.ibm.rcl.serverAdmin.util;

public final class JSONUIConstants
{
	/**
	 * The values "Name", "Host", "Type" and "Port" here are the same keys that the host-port check
	 * reads as plain literals from each managed server entry, so renaming one here does not change
	 * that check.
	 */
	public static final String	SERVER_NAME				            =	"Name";
	public static final String	SERVER_HOST				            =	"Host";
	public static final String	SERVER_TYPE				            =	"Type";
	public static final String	SERVER_STATUS			            =	"Status";
	public static final String	REPORTING				            =	"Reporting";
	public static final String	ALERTS					            =	"Alerts";
	public static final String	AGENT_PORT				            =	"Port";
	public static final String	SERVICENAME				            =	"ServiceName";
	
	//Licenses tags, used to build data for Licensing tables
	public static final String  SERVEDLICENSES		                = "ServedLicenses"; //$NON-NLS-1$
	public static final String  LICENSENAME							= "LicenseName";  //$NON-NLS-1$
	/**
	 * LICENSETYPE and LICENSE_TYPE below both hold "LicenseType", so either one reads the same
	 * JSON field; changing one value without the other would make them name different fields.
	 */
	public static final String  LICENSETYPE                         = "LicenseType";
	public static final String  LICENSENUMBER                       = "LicenseNumber";
	public static final String  LICENSEEXPIRES                      = "LicenseExpiration";
	public static final String  LICENSEAVAILABILITY                 = "LicenseAvailability";
	public static final String  LICENSEVERSION                      = "LicenseVersion";		
	
	// License Server management
	public static final String	SERVERLOGFILE			            =	"LogFile";
	public static final String	LASTCOLLECTEDLOGTIME	            =	"LastCollectedLogIndex";
	public static final String	LICENSEFILE				            =	"LicenseFile";
	
	// Server configuration constants
	public static final String	SERVERPORT				            =	"ServerPort";
	public static final String	VENDORPORT				            =	"VendorPort";
	public static final String	IMPORTLICENSE			            =	"ImportLicense";
	public static final String	SERVERCONFIGURATION		            =	"ServerConfiguration";
	
	// Server roles for redundant servers
	public static final String	SERVER_ROLE_PRIMARY		            =	"Primary";
	public static final String	SERVER_ROLE_SECONDARY	            =	"Secondary";
	public static final String	SERVER_ROLE_TERTIARY	            =	"Tertiary";
		
	// Server types
	public static final String	SERVERTYPE_FLEX			            =	"RLKS"; //$NON-NLS-1$
	/**
	 * The value contains a space and is also matched as a literal, ignoring case, to pick out
	 * redundant entries, whose nodes are then read from the "Nodes" key that
	 * REDUNDANT_SERVER_TREE_KEY also holds.
	 */
	public static final String	SERVERTYPE_FLEXREDUNDANT            =	"RLKS Redundant"; //$NON-NLS-1$
	public static final String	SERVERTYPE_JAZZ			            =	"CLM Server";
	public static final String	SERVERTYPE_JAZZAU		            =	"CLM AU Server";
	
	public static final String  TREE_DATA						    =   "TreeData"; //$NON-NLS-1$
	public static final String  NON_TREE_DATA						=   "NonTreeData"; //$NON-NLS-1$
	public static final String  REDUNDANT_SERVER_TREE_KEY		    =   "Nodes"; //$NON-NLS-1$
	
	public static final String  LICENSE_USAGE_DETAILS               = "Details";
    public static final String  SUMMARY_OF_TOKENS	            	= "SummaryOfTokens"; // $NON-NLS-1$
    public static final String  TOKEN_FEATURES					    = "TokenFeature"; //$NON-NLS-1$
    public static final String  TOKEN_USAGE_SUMMARY	                = "TokenUsageSummary"; //$NON-NLS-1$
    public static final String  SUMMARY_OF_FLOATING					= "SummaryOfFloating"; // $NON-NLS-1$
    public static final String  TOKEN_PER_LICENSE	            	= "TokensPerLicense"; //$NON-NLS-1$ 			  
    public static final String  NUMBER_OF_LICENSES					= "NumberOfLicenses"; // $NON-NLS-1$
    public static final String  NUMBER_OF_TOKENS				    = "NumberOfTokens"; //$NON-NLS-1$
    public static final String  FEATURE_NAME						= "Product"; //$NON-NLS-1$
    public static final String  LICENSE_TYPE						= "LicenseType"; //$NON-NLS-1$
    /**
     * Both type values are lowercase, so a case-sensitive comparison against "Token" or "Floating"
     * does not match.
     */
    public static final String  LICENSE_TYPE_TOKEN					= "token"; // $NON-NLS-1$
    public static final String  LICENSE_TYPE_FLOATING				= "floating"; // $NON-NLS-1$
    
	public static final String  SERVER                             =  "Server"; //$NON-NLS-1$
	
	/**
	 * The leading space is part of the value, so text built or stripped with it gains or loses
	 * that space as well.
	 */
	public static final String DEFAULT_UNSUPPORTED_FEATURE_PATTERN = " [Reporting unsupported]"; //$NON-NLS-1$
	
}
