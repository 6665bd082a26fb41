package com.ibm.rcl.reporting.ilmt;

import com.ibm.rcl.data.LicenseDataManagerPool;
import com.ibm.rcl.utilities.ARTUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

// End of Imports

public class IlmtUtil {

	private static final Logger logger = LogManager.getLogger(IlmtUtil.class);

	/**
	 * Method to read and load the ILMT Tag Configuration properties to the Memory.
	 * 
	 * @return the ILMT tag configuration properties
	 */
	public PropertiesConfiguration readIlmtConfigProperties() throws Exception {
		final String strPathToPropertiesFile = ARTUtilities.homePath + File.separator + "conf" + File.separator
				+ "rcladmin" + File.separator + IlmtConstants.ILMT_CONFIG_FILE_NAME;

		return loadAPropertiesFile(strPathToPropertiesFile, '=');

	}//readIlmtConfigProperties method

	/**
	 * Method to read the ARTProductName to ILMTPersistentID mapping to the memory.
	 */
	public PropertiesConfiguration readPersistentIdMapping() throws Exception {

		final String strPathToPropertiesFile = ARTUtilities.homePath + File.separator + "conf" + File.separator
				+ "rcladmin" + File.separator + IlmtConstants.PRODUCT_PERSISTENT_ID_MAPPING_FILE_NAME;

		return loadAPropertiesFile(strPathToPropertiesFile, '=');

	}//readPersistentIdMapping method
	
	
	/**
	 * 
	 * Method to load the property file.
	 * 
	 * @param strAbsoluteFilePath
	 * @param cDelimiter
	 * @return PropertiesConfiguration
	 * @throws Exception
	 */
	public synchronized PropertiesConfiguration loadAPropertiesFile(final String strAbsoluteFilePath, final char cDelimiter)
			throws Exception {

		PropertiesConfiguration pcProperties = null;//properties object
		try {
			logger.trace("Entering the method");
			logger.debug("The location of the properties file is " + strAbsoluteFilePath);

			@SuppressWarnings("resource")
			final InputStream isProperties = new FileInputStream(strAbsoluteFilePath);
			try {
				pcProperties = new PropertiesConfiguration();
				pcProperties.setListDelimiter(cDelimiter);
				pcProperties.load(isProperties);
			} finally {
				isProperties.close();
			}

		} catch (FileNotFoundException fnfe) {
			logger.debug("A File Not Found error has occurred.");
			logger.error(fnfe.getMessage(), fnfe);
			throw fnfe;
		} catch (ConfigurationException ce) {
			logger.debug("An error occurred while configuring or reading a properties file.");
			logger.error(ce.getMessage(), ce);
			pcProperties = null;
			throw ce;
		} catch (IOException ioe) {
			logger.debug("An IO error has occurred.");
			logger.error(ioe.getMessage(), ioe);
			pcProperties = null;
			throw ioe;
		} catch (Exception e) {
			logger.debug("An unknown error has occurred.");
			logger.error(e.getMessage(), e);
			pcProperties = null;
			throw e;
		}//catch (Exception) block
		logger.trace("Leaving the method");
		return pcProperties;    	
	}//loadAPropertiesFile method

	
	/**
	 * 
	 * @param strDate
	 * @return date :
	 * 
	 * This method is used to convert Scheduled Report data collected time 
	 * string to java.util.Date type.
	 */
	public static Date convertToDate(final String strDate) {

		final SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy/HH:mm");
		Date date = null;

		try {
			logger.trace("input date string : " + strDate);
			date = formatter.parse(strDate);
		} catch (ParseException e) {
			logger.debug("failed to formate the date string : " + strDate);	
			logger.error(e.getMessage(), e);
		}

		return date;
	}//method convertToDate
	
	/**
	 * 
	 * @return
	 * This method is used to return the default SLM (tag) output directory to store tag files.
	 */
	public synchronized String getDefaultSLMTagDirectoryPath() {

		String defaultSLMTagDir = null;
		File artHome;
		File servers;
		File installLoc = null;
		try {
			// The install location is two levels above ART_HOME;
			// the default location is [install location]/work/rcladmin/logs/slm
			artHome = new File(ARTUtilities.homePath);
			servers = artHome.getParentFile();
			installLoc = servers.getParentFile();
			defaultSLMTagDir = installLoc.getCanonicalPath() + File.separator + "work" + File.separator + "rcladmin"
					+ File.separator + "logs" + File.separator + "slm";

		} catch (IOException e) {
			logger.debug("failed to read or create the default ART SLM tag directory.");
			logger.error(e.getMessage(), e);
		}

		return defaultSLMTagDir;
	}
	
	
	/**
	 * Method to get server host names in to SQL expression format.
	 * 
	 * @param strListOfLicenseServers
	 * @return strRegularExpressionForLicenseServers
	 * @throws UnsupportedEncodingException
	 */
	public String getServerHostNameExpressionForSQL(final List<String> strListOfLicenseServers) throws UnsupportedEncodingException {

		//Decode each string to take care of the special characters if any in the server host name.
		String strRegularExpressionForLicenseServers = toSQLStringLiteral(
				URLDecoder.decode (strListOfLicenseServers.get(0), "UTF-8"));
		for (int iLoopCounter = 1; iLoopCounter < strListOfLicenseServers.size(); iLoopCounter++) {
			strRegularExpressionForLicenseServers = strRegularExpressionForLicenseServers + ", "
					+ toSQLStringLiteral(URLDecoder.decode (strListOfLicenseServers.get(iLoopCounter), "UTF-8"));
		}

		logger.trace("The SQL expression for the license servers is as follows.");
		logger.trace(strRegularExpressionForLicenseServers);
		return strRegularExpressionForLicenseServers;
	}//getServerHostNameExpressionForSQL method
	
	/**
	 * 
	 * @throws ParseException
	 * @return Date : The default end date for deployed license
	 */
	public Date getDefaultEndDateForDeployedLicense() 
	throws ParseException {
		final SimpleDateFormat defaultEndDateFormat = new SimpleDateFormat(IlmtConstants.DEFAULT_LICENSE_END_DATE_PATTERN);
		return defaultEndDateFormat.parse(IlmtConstants.DEFAULT_LICENSE_END_DATE);
	}
	
	/**
	 * This method is used to set 'N' in is_new column of Servedlicense table once the SLM tag generation is done successfully.
	 * 
	 * @param servedLicenseIds
	 */
	public void updateIsNewFlagOnSuccessfulTagGeneration (final String servedLicenseIds)
	{
		String strQuery = null;
		try
		{
			strQuery = "update served_license set is_new = 'N' where served_license_id in ("+servedLicenseIds+")";
			logger.debug("updating the all served_license for wchich SLM generated sucsessfully.");
			logger.debug("The query to be executed is as follows.");
			logger.debug(strQuery);

			LicenseDataManagerPool.getInstance() . getManager (Thread.currentThread ().getName ()) . executeQuery (
					strQuery, true);
		}
		catch (Exception e)
		{
			logger.debug("failed to update all served_license for wchich SLM generated sucsessfully." + e);
			logger.debug("User should now try to manually update these served_license records so that ART would not generate duplicate SLM tags again for these features.");
			logger.error(e.getMessage(), e);
		}
		finally
		{
			LicenseDataManagerPool.getInstance().releaseManager (Thread.currentThread ().getName ());
		}
	}
	
	/**
	 * Method to get Product name in to SQL query IN clause format.
	 * 
	 * @param strListOfProductNames
	 * @return strRegularExpressionForProducts
	 * @throws UnsupportedEncodingException
	 */
	public String getProductNameExpressionForSQL(final List<String> strListOfProductNames) throws UnsupportedEncodingException {

		String strRegularExpressionForProducts = "";
		if(strListOfProductNames != null && strListOfProductNames.size() > 0) {

			strRegularExpressionForProducts = strRegularExpressionForProducts + toSQLStringLiteral(strListOfProductNames.get(0));

			for (int iLoopCounter = 1; iLoopCounter < strListOfProductNames.size(); iLoopCounter++)
			{
				strRegularExpressionForProducts = strRegularExpressionForProducts + ", "
						+ toSQLStringLiteral(strListOfProductNames.get(iLoopCounter));
			}

			logger.trace("The SQL expression for the products is as follows.");
			logger.trace(strRegularExpressionForProducts);
		}
		else {
			logger.debug("no product is selected for the schedule report definition.");
		}
		return strRegularExpressionForProducts;
	}//getProductNameExpressionForSQL method

	/**
	 * Quotes a value as an SQL string literal, doubling any embedded single quotes.
	 */
	private static String toSQLStringLiteral(final String strValue) {
		return "'" + String.valueOf(strValue).replace("'", "''") + "'";
	}
}
