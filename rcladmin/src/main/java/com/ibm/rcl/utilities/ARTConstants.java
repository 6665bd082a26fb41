/*
 * Gathers the application's fixed strings as fields of an interface, which makes each one
 * implicitly public, static and final. They include log message sentences, user-facing error
 * texts, keys for Database and LDAP configuration properties, LDAP and LDIF attribute names, group
 * names and flag file names. Every value is a compile-time constant, so Java copies it into each
 * class that refers to it. Changing a value therefore needs those classes to be recompiled as
 * well. Nothing here holds state or runs code.
 */
package com.ibm.rcl.utilities;

/**
 * Holds all the constants used in ART
 *
 */

public interface ARTConstants {
	
	//Logging messages
	public static final String strEnteringMethod = "Entering the method";
	/**
	 * Counterpart to the entering message just above. Neither text names a method, so a log line
	 * built from either one says nothing about where it came from.
	 */
	public static final String strLeavingMethod = "Leaving the method";
	/**
	 * Ends in ":- " and a space so that the page name can be concatenated straight after it.
	 * Several later messages, such as the logged-in user ones, use the same suffix style.
	 */
	public static final String strRequestedPage = "The requested page is :- ";
	/**
	 * The error sentences from here down are complete messages with no placeholder, so details of
	 * the failure must be logged separately from these texts.
	 */
	public static final String strIOErrorOccurred = "An IO error has occurred.";
	public static final String strJSONErrorOccurred = "A JSON error has occurred.";
	public static final String strFileNotFoundErrorOccurred = "A File Not Found error has occurred.";
	public static final String strUnknownErrorOccurred = "An unknown error has occurred.";
	/**
	 * Covers both a missing parameter and a malformed one with one sentence, so the text does not
	 * show which of the two cases happened.
	 */
	public static final String strInvalidOrInsufficientParameters = "One or more parameters in the request are either invalid or absent.";
	public static final String strSendingTheResponseBackToTheClient = "The constructed response has been sent to the client.";
	public static final String strFileSuccessFullyDeleted = "The following file deletion has succeeded.";
	public static final String strFileCreationSucceeded = "The following file creation has succeeded.";
	public static final String strFileCopySucceeded = "The following file copying has succeeded.";
	/**
	 * Like the other "as follows." messages, the path itself is not part of this string and has to
	 * be logged beside it.
	 */
	public static final String strAbsolutePathToARTConfigurationFile = "The absolute path to the ART configuration file is as follows.";
	public static final String strUserIsUnauthorizedToAccessResource = "The user does not have permission to access the resource. He/she will be redirected to the Landing Page.";
	public static final String strAuthenticationSucceeded = "The authentication was successful.";
	/**
	 * The literal "===" marks where the session id belongs. Nothing in this interface replaces it,
	 * so any substitution has to be done by the code that builds the log line.
	 */
	public static final String strSessionCreated = "A session has been created with the Id = ===.";
	/**
	 * Uses the same "===" marker. The value put there is read as a number of seconds.
	 */
	public static final String strSessionTimeOutSet = "The session timeout has been set to === seconds.";
	public static final String strSessionDestroyed = "The session with the Id = === has been destroyed.";
	public static final String strNoValidSessionExists = "No valid session exists.";
	/**
	 * Also holds the "===" marker, here standing for the request URI.
	 */
	public static final String strRequestURI = "The current request URI is ===.";
	public static final String strARTBasePhysicalPath = "The absolute physical base path of the application is as follows.";
	public static final String strLoggedInUsername = "The logged-in user's Id is :- ";
	public static final String strLoggedInUserFullName = "The logged-in user's full name is :- ";
	public static final String strSettingUsernameToSession = "The logged-in user's Id has been set as a session attribute.";
	public static final String strSettingFullnameToSession = "The logged-in user's full name has been set as a session attribute.";
	public static final String strSettingUserAuthorityToSession = "The logged-in user's authority has been set as a session attribute.";
	public static final String strARTBasePhysicalPathSet = "The absolute physical base path of the application has been set as a session attribute.";
	public static final String strLoggedInUserAuthorities = "The logged-in user authorities are :- ";
	public static final String strSettingUserAuthoritiesToSession = "The logged-in user authorities have been set as a session attribute.";
	public static final String strCurrentAuthority = "The current authority of the user is :- ";
	public static final String strUserHasNoValidAuthority = "The logged-in user is not a member of any ART mapped group. He/she will be redirected to the login page.";
	/**
	 * Ends with a question mark and a space, ready for a boolean to be appended to it.
	 */
	public static final String strIsSetupOver = "Is setup over? ";
	public static final String strSetupIsRequired = "This appears to be the first launch or the data migration is not yet completed.";
	public static final String strSessionSuccessfullyInvalidated = "The Application Session has been successfully invalidated.";
	public static final String strCookiesCleared = "All the cookies associated with the current session have been cleared.";
	public static final String strLocaleResolverForLoginPage = "The Locale Resolver for the login page has been set.";
	/**
	 * The unit is seconds, so a value appended here should be a count of seconds, not
	 * milliseconds.
	 */
	public static final String strAgentConnectionTimeout = "The timeout in seconds for establishing Agent connection is :- ";
	/**
	 * Also measured in seconds. It is kept apart from the connection timeout above, since fetching
	 * server details is a separate step.
	 */
	public static final String strServerInformationFetchTimeout = "The timeout in seconds for fetching server details from the Agent is :- ";
	public static final String strRefreshASpecificServer = "Call from a browser action by user to refresh a specific server.";
	public static final String strRefreshAllServers = "Call from a browser as a AJAX call to refresh all the servers. Session timeout should be reset.";
	public static final String strNoResponseFromDatabase = "There has been no response from the database.";
	public static final String strQueryToBeExecuted = "The query to be executed is as follows.";
	public static final String strSQLErrorOcurred = "A SQL execution error has ocurred.";
	public static final String strClassNotFoundErrorOcurred = "A Class definition could not be found.";
	public static final String strReleasingResources = "Releasing the resources";
	/**
	 * From here to the schema key, the values are dotted property keys, not sentences. A key must
	 * match the configuration entry exactly, including case.
	 */
	public static final String strDatabaseURL = "Database.URL";
	public static final String strDatabaseUsername = "Database.UserName";
	/**
	 * Has the same value, "Database.Schema", as DB_CONF_SCHEMA_PROP_NAME at the end of the
	 * interface, so either name reads the same property.
	 */
	public static final String strDatabaseSchemaName = "Database.Schema";
	public static final String strDatabaseIsUnreachable = "The configured database is unreachable.";
	/**
	 * An upper-case token rather than a sentence, which sets it apart from the readable message on
	 * the line above.
	 */
	public static final String strDatabaseUnreachable = "DATABASE_UNREACHABLE";
	public static final String strDatabaseIsNowReachable = "The configured database is now reachable.";
	public static final String strDatabaseNotConfigured = "No database has been configured yet.";
	/**
	 * These short lower-case values read as key names rather than messages. Changing one breaks
	 * any lookup that depends on that exact spelling.
	 */
	public static final String strUser = "user";
	public static final String strDatabasePassword = "password";
	public static final String strSslConnection = "sslConnection";
	public static final String strDatabaseUnexpectedError = "An unexpected error has occured on database";
	public static final String strAbsolutePathToRCLDatabaseSQLFile = "The absolute path to the RCL Database SQL file is as follows.";
	/**
	 * This property key sits alongside the flag file name on the next line. The leading dot in
	 * that file name makes it a hidden file on Unix-like systems.
	 */
	public static final String strDoUpdateSchema = "Database.doUpdateSchema";
	public static final String ART_DATABASE_SETUP_FLAG_FILE = ".upgradeSchema";
	/**
	 * Mixed-case token. The "Db2" part is not upper case, so a comparison that ignores case would
	 * behave differently from an exact one.
	 */
	public static final String strUpdateDb2Schema = "UPDATE_Db2_SCHEMA";
	public static final String strDb2SchemaSetupIncomplete = "The database schema setup is not yet complete.";
	/**
	 * The three cancellation messages each cover one group of timer tasks: server status cache,
	 * report generation and data pull manager.
	 */
	public static final String strServerStatusCacheTimersCancelled = "Timer tasks for Server Status Cache synchronization have been cancelled.";
	public static final String strReportGenerationTimersCancelled = "Timer tasks for Report Generation have been cancelled.";
	public static final String strDataPullManagerTimersCancelled = "Timer tasks for Data Pull Manager have been cancelled.";
	public static final String strCreatingReportSchedulerTimer = "Creating the Report Scheduler timer";
	public static final String strCreatingDataPullManagerTimer = "Creating the Data Pull Manager timer";
	public static final String strApplicationSetupDone = "Application setup has been already completed.";
	public static final String strPathToSetupCompletedFile = "The absolute path to the setup completion file is as follows.";
	public static final String strPathToUsersLDIFFile = "The absolute path to the Users.ldif file is as follows.";
	public static final String strSetupCompletedFileExists = "The setup completion file already exists.";
	public static final String strSetupCompletedFileDoesNotExist = "The setup completion file does not exist.";
	/**
	 * The text is used as written and has no placeholder, unlike the session messages above.
	 */
	public static final String strSetupIncomplete = "The setup is not yet complete. User will be redirected to .";
	/**
	 * Standard LDAP attribute names used when building user entries. Only the objectClass name is
	 * given here; its values come on the next line.
	 */
	public static final String strObjectClass = "objectClass";
	/**
	 * Unlike its neighbours, this is a whole LDIF line, holding both the attribute name and a
	 * comma-separated list of object classes.
	 */
	public static final String strOrganizationalPerson = "objectClass: organizationalPerson, person, inetOrgPerson, top";
	public static final String strUID = "uid";
	public static final String strUserPassword = "userPassword";
	public static final String strSN = "sn";
	/**
	 * privilege, creationTime and lastModificationTime are not part of the inetOrgPerson schema
	 * named above. They are plain strings used as attribute names.
	 */
	public static final String strPrivilege = "privilege";
	public static final String strCreationTime = "creationTime";
	public static final String strLastModificationTime = "lastModificationTime";
	public static final String strCreatingMetadataForNewUser = "Creating lines that will represent the new user in the LDIF file";
	public static final String strReadingExistingFileContents = "Reading the existing file contents into a string";
	public static final String strObtainingUserAttributeMapping = "Validating and obtaining the mapping between ART and LDAP server attributes";
	public static final String strObtainingGroupNameMapping = "Validating and obtaining the mapping between ART and LDAP server group names";
	public static final String strCurrentARTAttribute = "The current ART attribute is :- ";
	public static final String strCorrespondingLDAPAttribute = "The corresponding LDAP server attribute is :- ";
	/**
	 * These camel-case names are the application-side attribute names. The mapping messages above
	 * pair each of them with an LDAP server attribute.
	 */
	public static final String strUserID = "userId";
	public static final String strName = "name";
	public static final String strEmailAddress = "emailAddress";
	public static final String strInvalidAttribute = "The following attribute is not used in ART.";
	public static final String strSettingUpLDAPContextSource = "Setting up the LDAP context source with requisite properties";
	public static final String strAuthenticatingAgainstLDAP = "Performing actual authentication against LDAP server";
	public static final String strSizeLimitExceededExceptionOcurred = "LDAP search has resulted in size limit exceeded exception.";
	/**
	 * From here the LDAP configuration keys mostly come in pairs: a dotted key followed by a
	 * "Comment" string that describes it. The pair for the group member attribute is split up,
	 * with its comment further down.
	 */
	public static final String strLDAPURL = "LDAP.URL";
	public static final String strLDAPURLComment = "The URL to reach the LDAP server";
	public static final String strLDAPUsername = "LDAP.UserName";
	/**
	 * UserName and Password are bare keys with no LDAP prefix and no matching comment string.
	 */
	public static final String strUsername = "UserName";
	public static final String strPassword = "Password";
	public static final String strLDAPUsernameComment = "The username DN to bind to the LDAP server";
	public static final String strLDAPUserSearchBase = "LDAP.UserSearchBase";
	public static final String strLDAPUserSearchBaseComment = "The base directory from where to start searching for the users";
	public static final String strLDAPUserAttributeMapping = "LDAP.UserAttributeMapping";
	public static final String strLDAPUserAttributeMappingComment = "The mapping between the user attributes in ART and the LDAP server";
	public static final String strLDAPGroupSearchBase = "LDAP.GroupSearchBase";
	public static final String strLDAPGroupSearchBaseComment = "The base directory from where to start searching for the groups";
	public static final String strLDPUserGroupMapping = "LDAP.UserGroupMapping";
	public static final String strLDAPUserGroupMappingComment = "The mapping between the user groups in ART and the LDAP server";
	public static final String strLDAPGroupNameAttribute = "LDAP.GroupNameAttribute";
	public static final String strLDAPGroupNameAttributeComment = "The groups' name attribute in the LDAP server";
	public static final String strLDAPGroupMemberAttribute = "LDAP.GroupMemberAttribute";
	public static final String strLDAPIsADAttribute = "LDAP.IsAD";
	public static final String strLDAPIsADAttributeComment = "The property to specify if this is an Active Directory";
	public static final String strLDAPADDomainName = "LDAP.ADDomainName";
	/**
	 * The domain name in this comment is only a sample of the expected format.
	 */
	public static final String strLDAPADDomainNameComment = "Specifying the Domain Name (e.g. directory.example)";
	/**
	 * The three group names are exact strings. A group whose name differs in spelling or case does
	 * not equal these values under String.equals.
	 */
	public static final String strARTRCLADMINGroup =  "RCLAdmin";
	public static final String strARTRCLCHARGEBACKUSERGroup =  "RCLChargebackUser";
	public static final String strARTRCLREPORTINGUSERGroup =  "RCLReportingUser";
	public static final String strLDAPGroupMemberAttributeComment = "The groups' member attribute in the LDAP server";
	public static final String strAbsolutePathToLDAPPasswordIVFile = "The absolute path to the LDAP password key file is as follows.";
	public static final String strAbsolutePathToLDAPPasswordCipherFile = "The absolute path to the LDAP password cipher file is as follows.";
	public static final String strMalformedURLException = "The supplied URL is malformed.";
	public static final String strLDAPCommunicationExceptionOccurred = "The supplied LDAP server is unreachable.";
	public static final String strLDAPAuthenticationExceptionOccurred = "Either the username or password or both are invalid.";
	public static final String strLDAPNameNotFoundExceptionOccurred = "The supplied base DN couldn't be found in the LDAP server.";
	public static final String strPathToLDAPInUseFile = "The absolute path to the LDAP in use file is as follows.";
	public static final String strLDAPIsInUse = "ART is currently working with corporate LDAP.";
	public static final String strLDAPNotInUse = "ART is currently working with internal user registry.";
	/**
	 * Starts with a message identifier and is worded for the user, not for a log.
	 */
	public static final String strReportingUserUnauthorizedForLDAPSettings = "CRALUR0022E: You are not allowed to access this section. LDAP needs to be configured for group management.";
	public static final String strLoggedInUserCannotBeDeleted = "You cannot delete your own account.";
	public static final String strInternalLDAPServerStoppedSuccessfully = "The internal ldap server has stopped successfully.";
	public static final String strInternalLDAPServerStartedSuccessfully = "The internal ldap server has started successfully.";
	public static final String strInternalLDAPServerFailedToStop = "The internal ldap server failed to stop properly.";
	public static final String strInternalLDAPServerFailedToStart = "The internal ldap server failed to start properly.";
	public static final String strLDAPGroupDoesNotExist = "The following group does not exist in the given LDAP server :- ";
	/**
	 * Holds one exact error text from an LDAP server, including its diagnostic suffix. A
	 * comparison against the whole string only matches that exact text.
	 */
	public static final String strBaseUserDNIsIncorrectErrorCode = "LDAP: error code 10 - 0000202B: RefErr: DSID-0310082F";

	/**
	 * Name of the setup flag file. Like the schema flag file, it starts with a dot.
	 */
	public static final String ART_SETUP_FLAG_FILE = ".setup";
	/**
	 * A dotted flag name. It follows the same pattern as the property keys, not the file names.
	 */
	public static final String ART_FLAG_MIGRATION_OVER = "migration.over";
	
	public static final String DB_CONF_SCHEMA_PROP_NAME = "Database.Schema";
	/**
	 * Property key that controls whether usernames are case-sensitive.
	 */
	public static final String IS_USERNAME_CASE_SENSITIVE = "Reporting.Username.CaseSensitivity";
}
