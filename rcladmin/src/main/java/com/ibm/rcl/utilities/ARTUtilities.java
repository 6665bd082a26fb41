/*
 * Static helpers for an admin web application. Most validators return their input when it passes
 * and otherwise log an error and return null, so callers test for null instead of catching
 * exceptions. Path checks anchor on homePath, which is resolved once at class load from the
 * RCLADMIN_HOME system property. validateFilePath accepts only files under the directory two
 * levels above homePath, and the LDAP restart runs that check before touching the temporary LDIF
 * file. readPassword reads an IV file and a cipher file for a named service and hands both to
 * AESEncryption; isConfiguredDatabaseReachable uses it for the database password from the same
 * properties file that getDatabaseSchemaName reads.
 */
package com.ibm.rcl.utilities;

import com.ibm.rcl.reporting.security.AESEncryption;
import com.ibm.rcl.setup.SetupAdministrator;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.security.ldap.server.ApacheDSContainer;

public class ARTUtilities {

	/*
	 * Method to validate the path.
	 */
	public static String validatePath(String inPath) {
		
		// Null or blank input is rejected before any File is built, so homePath ends up null when
		// RCLADMIN_HOME is unset.
		if (null == inPath || inPath.trim().isEmpty()) {
			ARTUtilities.st_logger.error("Path is null or empty :" + inPath);
			return null;
		}
		
		try {
			File fptr = new File(inPath);
			// The path passes only when it is a directory that itself contains conf/rcladmin; for
			// example, /opt/app/home passes only if /opt/app/home/conf/rcladmin is a directory.
			// The input string is returned as given, not normalized, and a directory without that
			// subdirectory falls through to the final log and null.
			if (fptr.isDirectory()) {
				File fptr1 = new File(inPath + File.separator + "conf" + File.separator + "rcladmin");
				if (fptr1.isDirectory()) {
					return inPath;
				}
			} else {
				ARTUtilities.st_logger.error("Path does not exist :" + inPath);
			}
		} catch (Exception e) {
			ARTUtilities.st_logger.error(e.getMessage(), e);

		}
		
		ARTUtilities.st_logger.error("Returning null after validating : " + inPath);
		return null;
		
	}
	
	public static String validateFilePath(String path) {
		/* To validate that the provided file path is within the install location (two levels above the home path)*/
		File artHome = new File(ARTUtilities.homePath);
		File servers = artHome.getParentFile();
		File installLoc = servers.getParentFile();
		
		if (null == path || path.trim().isEmpty()) {
			ARTUtilities.st_logger.error("Path is null or empty :" + path);
			return null;
		}
		
		try {
			File Userspath = new File(path);
			// Both sides are canonicalized first, so ".." segments and symbolic links are resolved
			// before comparing. Path.startsWith compares whole name elements, so
			// /opt/app/logs/x.txt passes while /opt/application/x and /opt/app/../etc/x fail. The
			// caller's original string, not the canonical form, is returned.
			if (Userspath.getCanonicalFile().toPath().startsWith(installLoc.getCanonicalFile().toPath())) {
				return path;
			} else {
				ARTUtilities.st_logger.error("Path does not exist :" + path);
			}
		} catch (Exception e) {
			ARTUtilities.st_logger.error(e.getMessage(), e);

		}
		
		ARTUtilities.st_logger.error("Returning null after validating : " + path);
		return null;
		
	}
	
	/**
	 * Path overload with the same install-location rule; it returns the very Path it was given,
	 * and restartLDAPServer passes that result straight to Files.setAttribute.
	 */
	public static Path validateFilePath(Path path) {
		/* To validate that the provided file path is within the install location (two levels above the home path)*/
		
		File artHome = new File(ARTUtilities.homePath);
		File servers = artHome.getParentFile();
		File installLoc = servers.getParentFile();
		
	
		if (null == path || path.toString().trim().isEmpty()) {
			ARTUtilities.st_logger.error("Path is null or empty :" + path);
			return null;
		}		
		try {
			// The Path is turned back into a File through its string form, so the same
			// canonicalization as in the String overload applies.
			File Userspath = new File(path.toString());
			if (Userspath.getCanonicalFile().toPath().startsWith(installLoc.getCanonicalFile().toPath())) {
				return path;
			} else {
				ARTUtilities.st_logger.error("Path does not exist :" + path);
			}	
		} catch (Exception e) {
			ARTUtilities.st_logger.error(e.getMessage(), e);

		}
		ARTUtilities.st_logger.error("Returning null after validating : " + path);
		return null;
		
	}
	
	/*
	 * Method to validate Insert query statement
	 */

	public static String validateInsertQuery(String insertQueryStatement) {
		if (null == insertQueryStatement || insertQueryStatement.trim().isEmpty()) {
			ARTUtilities.st_logger.error("Insert query is null or empty :" + insertQueryStatement);
			return null;
		}
		try {
			// Splits on runs of whitespace and semicolons, so "INSERT INTO t VALUES (1);DROP TABLE
			// t" yields the tokens INSERT, INTO, t, VALUES, (1), DROP, TABLE, t.
			String[] insertQueryStatementString = insertQueryStatement.split("[\\s;]+");
			for (String insertString : insertQueryStatementString) {
				// Keywords are matched as whole tokens, ignoring case, while "--" is matched
				// anywhere inside a token. With the tokens above, DROP makes the method return
				// null; a token such as "dropped" does not match.
				if (insertString.equalsIgnoreCase("delete") || insertString.equalsIgnoreCase("drop")
						|| insertString.equalsIgnoreCase("alter") || insertString.contains("--")) {
					ARTUtilities.st_logger.error("Insert query contain SQL injected code in it : " + insertQueryStatement);
					return null;
				}
			}
			// When no token is rejected the statement comes back unchanged; it is screened, not
			// rewritten.
			return insertQueryStatement;
		} catch (Exception e) {
			ARTUtilities.st_logger.error(e.getMessage(), e);
		}
		
		return insertQueryStatement;

	}
	
	/*
	 * Method to validate Select statement
	 */
	

	public static String validateSelectQuery(String selectQueryStatement) {
		
		if (null == selectQueryStatement || selectQueryStatement.trim().isEmpty()) {
			ARTUtilities.st_logger.error("Select query is null or empty :" + selectQueryStatement);
			return null;
		}	
		try {
			// Same tokenizing as validateInsertQuery, with insert and update added to the rejected
			// keywords, so "SELECT * FROM t;UPDATE t SET a=1" returns null.
			String[] selectQueryStatementString = selectQueryStatement.split("[\\s;]+");
			for (String selectString : selectQueryStatementString) {
				if (selectString.equalsIgnoreCase("delete") || selectString.equalsIgnoreCase("drop")
						|| selectString.equalsIgnoreCase("alter") || selectString.equalsIgnoreCase("insert") || selectString.equalsIgnoreCase("update") || selectString.contains("--")) {
					ARTUtilities.st_logger.error("Select query contain SQL injected code in it : " + selectQueryStatement);
					return null;
				}
			}
			return selectQueryStatement;
		} catch (Exception e) {
			ARTUtilities.st_logger.error(e.getMessage(), e);
		}

		return selectQueryStatement;

	}
	
	/**
	 * Like the other single-value validators below, a non-blank value is returned as the same
	 * reference, untrimmed, while null or whitespace-only input is logged and null is returned.
	 */
	public static String validateFileName(String fileName) {
		if (fileName != null && !(fileName.trim().isEmpty())) {
			return fileName;
		}
		ARTUtilities.st_logger.error("File name is set to null or it is empty : " + fileName);
		return null;
	}
	
	public static String validateFileContent(String fileContent) {
		if (fileContent != null && !(fileContent.trim().isEmpty())) {
			return fileContent;
		}
		ARTUtilities.st_logger.error("File content is set to null or it is empty : " + fileContent);
		return null;
		
	}
	
	
	public static String validateOverwriteStatus(String status) {
		if (null == status || status.trim().isEmpty()) {
			ARTUtilities.st_logger.error("Overwrite license file status is null or empty:"
					+ status);
			return null;
		}
		// Only "true" or "false" in any letter case pass, and the original string is returned, so
		// "TRUE" comes back as "TRUE"; surrounding spaces make it fail because the comparison is
		// not trimmed.
		if (!status.equalsIgnoreCase("false") && !status.equalsIgnoreCase("true")) {
			ARTUtilities.st_logger.error("Overwrite license file status is not set properly : " + status);
			return null;
		}

		return status;
	}
	
	public static String validateRestartStatus(String status) {
		if (null == status || status.trim().isEmpty()) {
			ARTUtilities.st_logger.error("Restart status is null or empty:"
					+ status);
			return null;
		}
		// Accepts "restart" as a third value besides true and false, with the same
		// case-insensitive, untrimmed comparison.
		if (!status.equalsIgnoreCase("restart") && !status.equalsIgnoreCase("false") && !status.equalsIgnoreCase("true")) {
			ARTUtilities.st_logger.error("Restart status is not set properly : " + status);
			return null;
		}

		return status;
	}
	
	
	public static String validateName(String name) {
		if (name != null && !(name.trim().isEmpty())) {
			return name;
		}
		ARTUtilities.st_logger.error("Name is set to null or it is empty : " + name);
		return null;
	}
	
	public static String validateCreationTime(String time) {
		if (time != null && !(time.trim().isEmpty())) {
			return time;
		}
		ARTUtilities.st_logger.error("Time is set to null or it is empty : " + time);
		return null;
	}
	
	public static String validateConfiguration(String configuration) {
		if (configuration != null && !(configuration.trim().isEmpty())) {
			return configuration;
		}
		ARTUtilities.st_logger.error("configuration is set to null or it is empty : " + configuration);
		return null;
	}
	
	public static String validateScheduleStatus(String scheduleStatus) {
		if (scheduleStatus != null && !(scheduleStatus.trim().isEmpty())) {
			return scheduleStatus;
		}
		ARTUtilities.st_logger.error("Schedule status is set to null or it is empty : " + scheduleStatus);
		return null;
	}
	
	public static String validateServerName(String name) {
		
		if (name != null && !(name.trim().isEmpty())) {
			return name;
		}
		ARTUtilities.st_logger.error("License Name is set to null or it is empty : " + name);
		return null;
	}
	
	public static String validateHostName(String name) {
		
		if (name != null && !(name.trim().isEmpty())) {
			return name;
		}
		ARTUtilities.st_logger.error("Host Name is set to null or it is empty : " + name);
		return null;
	}
	
	public static String validateServerType(String serverType) {
		
		if (serverType != null && !(serverType.trim().isEmpty())) {
			return serverType;
		}
		ARTUtilities.st_logger.error("server type is set to null or it is empty : " + serverType);
		return null;
	}
	
	
	public static String validateAgentPort(String port) {
		
		if (port != null && !(port.trim().isEmpty())) {
			return port;
		}
		ARTUtilities.st_logger.error("Port is set to null or it is empty : " + port);
		return null;
	}
	
	public static String validateOperationType(String operationtype) {
		
		if (operationtype != null && !(operationtype.trim().isEmpty())) {
			return operationtype;
		}
		ARTUtilities.st_logger.error("Operation type is set to null or it is empty : " + operationtype);
		return null;
	}
	
	public static javax.servlet.http.Part validateFilePart(javax.servlet.http.Part part) {
		
		// A part whose getSize() reports zero bytes is treated the same as a missing one.
		if (part != null && !(part.getSize() == 0)) {
			return part;
		}
		ARTUtilities.st_logger.error("File part is set to null or it is empty : " + part);
		return null;
	}
	
	/**
	 * Returns the decrypted password for the service named by strNatureOfPassword, or null on any
	 * failure, since every exception is logged and swallowed.
	 */
	public static String readPassword(String strNatureOfPassword) {
		String strDecryptedPassword = null;
		InputStream isPassword = null;
		try {
			ARTUtilities.st_logger.trace("Entering the method");
			// Read the InitializationVector from the file system
			ArrayList<byte[]> objCipher = new ArrayList<byte[]>();
			String strPathToPasswordIVFile = null;
			String strPathToPasswordCipherFile = null;
			// Each recognised nature ("Database", "LDAP", "Mail", "Agent", compared
			// case-sensitively) maps to its own IV and cipher file under homePath/Reports. Any
			// other value leaves both paths null, so the File constructor throws, the generic
			// catch logs it and null is returned.
			if (strNatureOfPassword.equals("Database")) {
				strPathToPasswordIVFile = ARTUtilities.homePath + File.separator + "Reports" + File.separator
						+ "Database" + File.separator + "DatabaseConnectionIV.bin";
				strPathToPasswordCipherFile = ARTUtilities.homePath + File.separator + "Reports" + File.separator
						+ "Database" + File.separator + "DatabaseConnectionCipher.bin";
			} else if (strNatureOfPassword.equals("LDAP")) {
				strPathToPasswordIVFile = ARTUtilities.homePath + File.separator + "Reports" + File.separator
						+ "LDAP" + File.separator + "LDAPConnectionIV.bin";
				strPathToPasswordCipherFile = ARTUtilities.homePath + File.separator + "Reports" + File.separator
						+ "LDAP" + File.separator + "LDAPConnectionCipher.bin";
			} else if (strNatureOfPassword.equals("Mail")) {
				strPathToPasswordIVFile = ARTUtilities.homePath + File.separator + "Reports" + File.separator
						+ "Mail" + File.separator + "SMTPPasswordIV.bin";
				strPathToPasswordCipherFile = ARTUtilities.homePath + File.separator + "Reports" + File.separator
						+ "Mail" + File.separator + "SMTPPasswordCipher.bin";
			} else if (strNatureOfPassword.equals("Agent")) {
				strPathToPasswordIVFile = ARTUtilities.homePath + File.separator + "Reports" + File.separator
						+ "Agent" + File.separator + "ARTAdmin_IV.bin";
				strPathToPasswordCipherFile = ARTUtilities.homePath + File.separator + "Reports" + File.separator
						+ "Agent" + File.separator + "ARTAdmin_Cipher.bin";
			}

			// The IV file is read first and stored at index 0 of objCipher, and the cipher file
			// second at index 1; decrypt receives them in that order.
			isPassword = new BufferedInputStream(new FileInputStream(new File(strPathToPasswordIVFile)));
			ArrayList<Byte> byPassword = new ArrayList<Byte>();
			byte[] byarrPassword = null;
			// Bytes are collected one at a time while available() reports more, then copied into
			// an array of exactly that size.
			while (isPassword.available() > 0) {
				byPassword.add((byte) isPassword.read());
			}
			byarrPassword = new byte[byPassword.size()];
			for (int iLoopCounter = 0; iLoopCounter < byPassword.size(); iLoopCounter++) {
				byarrPassword[iLoopCounter] = byPassword.get(iLoopCounter);
			}
			objCipher.add(byarrPassword);
			// Closed here so the variable can be reused for the cipher file; the finally block
			// closes whichever stream is still assigned.
			if (isPassword != null) {
				isPassword.close();
			}
			isPassword = new BufferedInputStream(new FileInputStream(new File(strPathToPasswordCipherFile)));
			byPassword.clear();
			while (isPassword.available() > 0) {
				byPassword.add((byte) isPassword.read());
			}
			byarrPassword = new byte[byPassword.size()];
			for (int iLoopCounter = 0; iLoopCounter < byPassword.size(); iLoopCounter++) {
				byarrPassword[iLoopCounter] = byPassword.get(iLoopCounter);
			}
			objCipher.add(byarrPassword);
			if (isPassword != null) {
				isPassword.close();
			}
			String strPathToTheKey = null;
			// The key location is built from the raw RCLADMIN_HOME property rather than homePath.
			// For Agent it names a key store file; for the other natures it names the service
			// directory.
			if (strNatureOfPassword.equals("Database")) {
				strPathToTheKey = System.getProperty("RCLADMIN_HOME") + File.separator + "Reports"
						+ File.separator + "Database";
			} else if (strNatureOfPassword.equals("LDAP")) {
				strPathToTheKey = System.getProperty("RCLADMIN_HOME") + File.separator + "Reports"
						+ File.separator + "LDAP";
			} else if (strNatureOfPassword.equals("Mail")) {
				strPathToTheKey = System.getProperty("RCLADMIN_HOME") + File.separator + "Reports"
						+ File.separator + "Mail";
			} else if (strNatureOfPassword.equals("Agent")) {
				strPathToTheKey = System.getProperty("RCLADMIN_HOME") + File.separator + "Reports"
						+ File.separator + "Agent" + File.separator + "ARTAdmin_KeyStore.bin";
			}
			// getInstance receives the nature and key location, and decrypt receives the nature
			// and the [IV, cipher] list.
			AESEncryption objEncryption = AESEncryption.getInstance(strNatureOfPassword, strPathToTheKey);
			strDecryptedPassword = objEncryption.decrypt(strNatureOfPassword, objCipher);
		} catch (FileNotFoundException fnfe) {
			ARTUtilities.st_logger.error("A File Not Found error has occurred.");
			ARTUtilities.st_logger.error(fnfe.getMessage(), fnfe);
		} catch (Exception e) {
			ARTUtilities.st_logger.error("An unknown error has occurred.");
			ARTUtilities.st_logger.error(e.getMessage(), e);
		}

		finally {
			// On the normal path this closes the cipher stream a second time, which has no further
			// effect on a closed buffered stream.
			if (null != isPassword) {
				try {
					isPassword.close();
				} catch (IOException ioexception) {
					ARTUtilities.st_logger.error("An unknown error has occurred.");
					ARTUtilities.st_logger.error(ioexception.getMessage(), ioexception);
				}
			}
		}
		ARTUtilities.st_logger.trace("Leaving the method");
		return strDecryptedPassword;
	}

	/**
	 * Returns true only when the container is seen stopped after stop() and seen running after
	 * afterPropertiesSet(); it returns false otherwise or on any exception.
	 */
	public static boolean restartLDAPServer(ApacheDSContainer internalLDAPContainer) {
		// use this method to restart internal LDAP ApacheLDAP server using the
		// container that is created by spring.
		// Please note that this method will not check for double restart
		// initiated.
		boolean bWasServerRestartSuccessful = true;
		try {
			ARTUtilities.st_logger.trace("Entering the method");
			// Shutdown the service.
			internalLDAPContainer.stop();
			// Waits a fixed second and then samples isRunning once; the state is not polled, so a
			// shutdown that takes longer is reported as a failure.
			Thread.sleep(1000);
			if (!internalLDAPContainer.isRunning()) {
				ARTUtilities.st_logger.debug("The internal ldap server has stopped successfully.");
				// Logic to copy the LDIF file into Users.LDIFTemporary,
				Path pathUsersLDIFTemporary = Paths.get(ARTUtilities.homePath + File.separator + "conf"
						+ File.separator + "rcladmin" + File.separator + ".Users_Temporary.ldif");
				// On Windows, the dos:hidden attribute of conf/rcladmin/.Users_Temporary.ldif is
				// cleared before SetupAdministrator.copyLDIFFile runs and set again afterwards.
				// The path goes through validateFilePath, so a home outside the install tree
				// yields null, Files.setAttribute throws, and the method returns false.
				if (System.getProperty("os.name").contains("Windows")) {
					Files.setAttribute(ARTUtilities.validateFilePath(pathUsersLDIFTemporary), "dos:hidden", false);
				}
				SetupAdministrator.copyLDIFFile();
				if (System.getProperty("os.name").contains("Windows")) {
					Files.setAttribute(ARTUtilities.validateFilePath(pathUsersLDIFTemporary), "dos:hidden", true);
				}
				// Once the LDIF file has been copied, then it needs to be sure that the
				// service
				// has restarted (a stopped container's server can't start again: afterPropertiesSet builds and starts a new one)
				internalLDAPContainer.afterPropertiesSet();
				// As with the stop check, the running state is sampled once after a fixed
				// one-second wait.
				Thread.sleep(1000);
				if (internalLDAPContainer.isRunning()) {
					// IF the service has restarted successfully
					ARTUtilities.st_logger.debug("The internal ldap server has started successfully.");
					bWasServerRestartSuccessful = true;
				} else {
					// IF the service has not restarted successfully
					ARTUtilities.st_logger.debug("The internal ldap server failed to start properly.");
					bWasServerRestartSuccessful = false;
				}
			} else {
				// IF the ApacheDS service has not stopped successfully
				ARTUtilities.st_logger.debug("The internal ldap server failed to stop properly.");
				bWasServerRestartSuccessful = false;
			}
		} catch (Exception ex) {
			ARTUtilities.st_logger.error("An unknown error has occurred.");
			ARTUtilities.st_logger.error(ex.getMessage(), ex);
			bWasServerRestartSuccessful = false;
		}
		ARTUtilities.st_logger.trace("Leaving the method");
		return bWasServerRestartSuccessful;
	}

	public static void removeTrailingEmptyLines(List<String> strListExistingFileContents) {
		ARTUtilities.st_logger.trace("Entering the method");

		boolean bIsThereAnyMoreTrailingEmptyLine = true;
		// Mutates the list in place, removing entries from the end while they are exactly empty; a
		// whitespace-only line stops it. For ["a", "", " ", ""] only the final "" is removed,
		// leaving ["a", "", " "]; an empty list is left as is.
		while (bIsThereAnyMoreTrailingEmptyLine && !strListExistingFileContents.isEmpty()) {
			String strCurrentLine = strListExistingFileContents.get(strListExistingFileContents.size() - 1);
			if (strCurrentLine.isEmpty()) {
				strListExistingFileContents.remove(strListExistingFileContents.size() - 1);
			} else {
				bIsThereAnyMoreTrailingEmptyLine = false;
			}
		}

		ARTUtilities.st_logger.trace("Leaving the method");

	}

	public static String validateLanguageCode(String strLanguageCode) {
		String strBaseLanguage = null;

		// Only the part before the first hyphen is checked, so "fr-CA" is tested as "fr";
		// strLanguageCode must not be null.
		if (-1 != strLanguageCode.indexOf('-')) {
			strBaseLanguage = strLanguageCode.substring(0, strLanguageCode.indexOf('-'));
		} else {
			strBaseLanguage = strLanguageCode;
		}
		// The base code must match one of the listed two-letter codes exactly, including letter
		// case.
		String strRegex = "^(ar|cs|da|de|en|es|fi|fr|he|iw|hu|it|ja|ko|pl|pt|ru|tr|zh)$";
		Pattern pattern = Pattern.compile(strRegex);
		Matcher matcher = pattern.matcher(strBaseLanguage);
		boolean bIsAMatchFound = matcher.matches();
		// A match returns the full original code, such as "fr-CA"; no match, as with "FR" or
		// "xx-yy", falls back to "en-us".
		if (!bIsAMatchFound) {
			strBaseLanguage = "en-us";
		} else {
			strBaseLanguage = strLanguageCode;
		}

		return strBaseLanguage;
	}

	/**
	 * Returns true when the properties file has no non-empty Database.URL, since there is nothing
	 * to reach, and also when a connection can be opened. Any exception while loading the file,
	 * reading the password or connecting gives false.
	 */
	public static boolean isConfiguredDatabaseReachable() throws IOException {
		boolean bIsDatabaseReachable = false;
		InputStream isProperties = null;
		Connection connDatabase = null;
		try {
			String strPathToPropertiesFile = homePath + File.separator + "conf" + File.separator + "rcladmin"
					+ File.separator + "RCLServerAdminConfiguration.properties";
			isProperties = new FileInputStream(strPathToPropertiesFile);
			// Load the properties with Commons Configuration
			org.apache.commons.configuration.PropertiesConfiguration propConfiguration = new org.apache.commons.configuration.PropertiesConfiguration();
			// Set before load so it governs splitting while the file is read: with '=' instead of
			// the default comma as the list delimiter, values containing commas stay single
			// strings.
			propConfiguration.setListDelimiter('=');
			propConfiguration.load(isProperties);
			if (null != propConfiguration.getProperty("Database.URL")
					&& !((String) propConfiguration.getProperty("Database.URL")).isEmpty()) {
				// Loads the driver class so DriverManager can find it; the literal is the same as
				// st_strDB2DatabaseDriver.
				Class.forName("COM.ibm.db2os390.sqlj.jdbc.DB2SQLJDriver");
				java.util.Properties props = new java.util.Properties();
				props.setProperty("user", (String) propConfiguration.getProperty("Database.UserName"));
				// If readPassword returns null, or Database.UserName or Database.SSLConnection is
				// absent, setProperty throws on the null value and the method returns false.
				props.setProperty("password", readPassword("Database"));
				props.setProperty("sslConnection", (String) propConfiguration.getProperty("Database.SSLConnection"));
				connDatabase = DriverManager.getConnection((String) propConfiguration.getProperty("Database.URL"),
						props);
				// The connection only proves reachability; no statement runs on it, and finally
				// closes it.
				if (null != connDatabase) {
					bIsDatabaseReachable = true;
				}
			} else {
				ARTUtilities.st_logger.debug("No database has been configured yet.");
				bIsDatabaseReachable = true;
			}
		} catch (Exception e) {
			ARTUtilities.st_logger.error("An unknown error has occurred.");
			ARTUtilities.st_logger.error(e.getMessage(), e);
		} finally {
			try {
				if (null != isProperties) {
					isProperties.close();
				}
				if (null != connDatabase) {
					connDatabase.close();
				}
			} catch (Exception e) {
				ARTUtilities.st_logger.error(e.getMessage(), e);
			}
		}
		return bIsDatabaseReachable;

	}

	/*
	 * Get configured database schema
	 */
	public static String getDatabaseSchemaName() {
		String databaseSchema = null;
		InputStream isProperties = null;
		try{
			String strPathToPropertiesFile = homePath + File.separator + "conf" + File.separator + "rcladmin" + File.separator + "RCLServerAdminConfiguration.properties"; //$NON-NLS-1$ //$NON-NLS-2$
			// Reads the same properties file as isConfiguredDatabaseReachable, with the same '='
			// list delimiter, so a comma-separated schema value arrives as one string.
			isProperties = new FileInputStream(strPathToPropertiesFile);
			// Load the properties with Commons Configuration
			org.apache.commons.configuration.PropertiesConfiguration propConfiguration = new org.apache.commons.configuration.PropertiesConfiguration();
			propConfiguration.setListDelimiter('=');
			propConfiguration.load(isProperties);
			if (null != propConfiguration.getProperty("Database.Schema")) { //$NON-NLS-1$
				// Takes the first comma-separated entry, so "SCHEMA1,SCHEMA2" gives "SCHEMA1".
				// Null is returned when the key is absent or the file cannot be read.
				databaseSchema = String.valueOf(propConfiguration.getProperty("Database.Schema")).split(",")[0]; //$NON-NLS-1$
				st_logger.debug("Database schema is: " + databaseSchema);
			}
		}catch(Exception e){
			ARTUtilities.st_logger.error("An unknown error has occurred."); //$NON-NLS-1$
			ARTUtilities.st_logger.error(e.getMessage(), e);
		}finally{
			try {
				if(isProperties != null)
					isProperties.close();
			} catch (IOException e) {
				st_logger.error("Failure occured while closing the input stream: ", e);  //$NON-NLS-1$
				}
		}
		return databaseSchema;
	}
	
	
	/**
	 * Validates a redirect target against the allowed application pages;
	 * any other value is redirected to the logout page.
	 * @param sourcePage
	 * @return
	 */
	public static String  validatePage(String sourcePage){
		
		// Exact, case-sensitive match against seven fixed targets. Anything else, including a
		// listed target with a query string appended, maps to "/rcladmin/logout", and a null
		// sourcePage throws.
		if(!sourcePage.equals("/rcladmin/Main#/databaseUnreachable")
		&&!sourcePage.equals("/rcladmin/Main#/updateDatabaseSchema")
		&&!sourcePage.equals("/rcladmin/Main#/database/DataMigration")
		&&!sourcePage.equals("/rcladmin/Main#/database/DatabaseConfiguration")
		&&!sourcePage.equals("/rcladmin/Main#/setup")
		&&!sourcePage.equals("/rcladmin/Main#/reporting")
		&&!sourcePage.equals("/rcladmin/Main#/serverAdmin")){
			return "/rcladmin/logout";
		}

		return sourcePage;
	}

	/**
	 * Declared above homePath so that it is already initialized when homePath's initializer runs
	 * validatePath, which logs on its failure paths; static fields initialize in textual order.
	 */
	private static final Logger st_logger = LogManager.getLogger(ARTUtilities.class);
	/**
	 * Resolved once at class load to the RCLADMIN_HOME property when it names a directory
	 * containing conf/rcladmin, and to null otherwise.
	 */
	public static final String homePath = ARTUtilities.validatePath(System.getProperty("RCLADMIN_HOME"));
	public static final String st_strDB2DatabaseDriver = "COM.ibm.db2os390.sqlj.jdbc.DB2SQLJDriver";
}
