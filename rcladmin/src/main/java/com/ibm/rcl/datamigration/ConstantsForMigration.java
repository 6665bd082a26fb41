package com.ibm.rcl.datamigration;

/**
 * Fields of an interface are implicitly public, static and final, so the entries below written
 * without "public" are just as public.
 */
public interface ConstantsForMigration {
	
	// Query to get all the licenses present in the system
	public static final String strQueryToGetAllLicenses = "select * from license";
	// Query to get all the served licenses present in the system
	public static final String strQueryToGetAllServedLicense = "select * from served_license";
	// Query to get user host data
	public static final String strQueryToGetAllUserHost = "select * from user_host";
	// Query to get chargeback group and user data
	public static final String strQueryToGetAllChargebackGroupUser = "select * from chargeback_group_user";
	// Query to get chargeback group data
	public static final String strQueryToGetAllChargebackGroup = "select * from chargeback_group";
	// Query to get all the chargeback group actions from the DB
	public static final String strQueryToGetAllChargebackGroupAction = "select * from chargeback_group_action";
	// Query to delete records from per user fact table
	public static final String strQueryToDeletePerUserFact = "delete from per_user_fact";
	// Query to delete records from all user fact table
	public static final String strQueryToDeleteAllUserFact = "delete from all_user_fact";
	// Query to delete records from served licenses table
	public static final String strQueryToDeleteServedLicense = "delete from served_license";
	// Query to delete records from license server table
	public static final String strQueryToDeleteLicense = "delete from license_server";

	// Table name for all user fact table 
	public static final String strTableAllUserFact = " all_user_fact ";
	// Table name for chargeback groups table 
	public static final String strTableChargebackGroup = " chargeback_group ";
	// Table name for chargeback group actions table 
	public static final String strTableChargebackGroupAction = " chargeback_group_action ";
	// Table name for chargeback group action users table 
	public static final String strTableChargebackGroupActionUser = " chargeback_group_action_users ";
	// Table name for chargeback group user table 
	public static final String strTableChargebackGroupUser = " chargeback_group_user ";
	// Table name for licenses table
	public static final String strTableLicense = " LICENSE ";
	// Table name for license server table
	public static final String strTableLicenseServer = " LICENSE_SERVER ";
	// Table name for served licenses table
	public static final String strTableServedLicense = " served_license ";
	// Table name for per user fact table
	public static final String strTablePerUserFact = " per_user_fact ";
	// Table name for user host table
	public static final String strTableUserHost = " user_host ";

	// Function for calling the stored procedure insert_all_user_fact that inserts the data into all user fact table
	public static final String strCallProcInsertAllUserFact = "{call insert_all_user_fact (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}";

	// Messages for Log and print statements
	static final String strExecutingSQLInsert						= "Executing SQL insert statement : ";
	/**
	 * Messages ending in " : " are written to have the statement, name or path appended after
	 * them.
	 */
	static final String strFailedToExecutingSQLInsert				= "Failed to Execute SQL insert statement : ";
	static final String strFailedToGetDBString						= "Failed to get DB String for : ";
	static final String strDeleteDataFromAllTables					= "Deleting data from all tables.";
	static final String strGetDBConnectionMsg						= "Getting database connection object.";
	static final String strFailedToParseXML							= "Failed to parse XML file : ";
	static final String strFailedToFindTheDirectory					= "Failed to find the directory : ";
	static final String strCommitSuccessfulMsg						= "Transaction commit successful.";
	static final String strCommitFailedMsg							= "Exception occured while committing the changes to DB for the current XML.";
	static final String strParsingOrCommitExceptionMsg				= "Error occured while parsing or persisting the current type , Continuing with the remaining type";
	/**
	 * The trailing space lets a table-name constant be appended directly, and those names carry
	 * their own surrounding spaces as well.
	 */
	static final String strInsertIntoStmt							= "INSERT INTO ";
	static final String strUpdateStmt								= "UPDATE  ";
	static final String strIOErrorOccurred							= "An IO error has occurred.";
	static final String strFileNotFoundErrorOccurred				= "A File Not Found error has occurred.";
	static final String strUnknownErrorOccurred						= "An unknown error has occurred.";
	static final String strPropertiesFileNotFound					= "The properties file has not been found.";
	static final String strEnteringMethod							= "Entering the method";
	static final String strLeavingMethod							= "Leaving the method";
	static final String strSAXErrorOccurred							= "A SAX error has occurred.";
	static final String strParserConfigurationErrorOccurred			= "A ParserConfigurationException error has occurred.";
	static final String strDateParsingErrorOccurred					= "A Date parsing error has occurred.";
	static final String strSQLErrorOcurred							= "A SQL execution error has ocurred.";
	static final String strClassNotFoundErrorOcurred				= "A Class definition could not be found.";
	static final String strReleasingResources						= "Releasing the resources";
	static final String strDatabaseConnectionErrorOcurred			= "Failed to connect to the daatbase, plese verify the connection details. Exiting the migration application";
	static final String strThreadInterruptErrorOccured				= "A threa interrupt error has occured.";

	// Text for server types
	public static final String strServerTypeJazzFloating = "JAZZ_FLOATING";
	/**
	 * The constant names spell "Authorised" while the values spell "AUTHORIZED", so search by the
	 * value when tracing usage.
	 */
	public static final String strServerTypeJazzAuthorisedUser = "JAZZ_AUTHORIZED_USER";
	/**
	 * This value starts with the JAZZ_AUTHORIZED_USER value, so a startsWith test against the
	 * shorter one also matches it; test the trial type first.
	 */
	public static final String strServerTypeJazzAuthorisedUserTrial = "JAZZ_AUTHORIZED_USER_TRIAL";
	public static final String strServerTypeFlexDebug = "FLEXLM_DEBUG";
	public static final String strServerTypeFlexFloating = "FLEX_FLOATING";
	// Feature type value coming for Jazz Token
	public static final Integer featTypeTokenValue = 0;
	// Feature type value coming for different types of server
	public static final Integer featTypeFlexDebugValue = -1;
	/**
	 * These must stay negative and distinct. LicenseDataMigrator keeps a negative value in the
	 * FeatureMap key, as in name#-2, while every value of 0 or more becomes name#0.
	 */
	public static final Integer featTypeJazzFloatingValue = -2;
	public static final Integer featTypeJazzAuthorisedUserValue = -3;
	public static final Integer featTypeJazzAuthorisedUserTrialValue = -4;
	// Permanent expiry date for some licenses
	public static final String strPermanentExpiryDate = "2090-01-15-00-00-00";
	// Date time format used for migration
	public static final String strDateAndTimeFormat = "yyyy-MM-dd HH:mm:ss";
	// To distinguish JazzToken from others
	public static final String strJazzToken = "JazzToken";
	// Name of the directory from where the XMLs will be picked for processing
	public static final String strDirectoryForXMLS = "XMLS";
	// Name of the directory where the logs will be generated
	public static final String strDirecotryForLogs = "Logs";
	// Name of the home directory to resolve "./"
	public static final String strDirecotryForHome = "./";
	// Exit Message
	public static final String strExitMessage = "EXIT";
	public static final String strStartMessage = "START";

	// The prefix for JAZZ FLOATING SERVER
	public static final String strFNameJazzFloatingPrefix = "JAZZ_FLOATING_";
	// The prefix for JAZZ AUTHORIZED USER SERVER
	public static final String strFNameJazzAuthorisedUserPrefix = "JAZZ_AUTHORIZED_USER_";
	// The prefix for JAZZ TRIAL AUTHORIZED USER SERVER
	public static final String strFNameJazzAuthorisedUserTrialPrefix = "JAZZ_AUTHORIZED_USER_TRIAL_";
	// The prefix for FLEX DEBUG SERVER
	public static final String strFNameTlstokPrefix = "TLSTOK_";
	// Default daemon
	public static final String defaultDaemon = "ibmratl";
	// Default Version
	public static final String defaultFeatureVersion = "1.0";
	// Default Product Name
	public static final String defaultProductName = "Unknown";
	// Default feature count for Jazz Token
	public static final Integer defaultFeatureCount = 1;
	// Default Available Token Count
	public static final Integer defaultAvailableFeatureCount = 0;
	// Value for feature if it is deleted
	public static final String featureIsDeleted = "0";
	// Value for feature if it is Active
	public static final String featureIsActive = "1";
	
	// License type marker for token licenses
	public static final String strTokens = "TOKENS";
	// Feature name used for permanent licenses
	public static final String strPermanent = "permanent";

	//  This is to check weeather the feature is from a flex debug token
	public static final String strTlstok = "TLSTOK";
	
}
