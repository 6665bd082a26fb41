/*
 * Builds in-memory lookup maps from the database tables, then parses XML files with a SAX parser
 * whose events go to a ParseHandler holding this migrator. Each map's key is built from the
 * columns the way the parsed records will build theirs, so a record can find an existing row's id.
 * writeBulk hands a filled container to LicenseDataManager and returns its result.
 * migrateDataInitializer must run before migrateXMLData, because the parser factory stays null
 * until then.
 */
package com.ibm.rcl.datamigration;

import com.ibm.rcl.data.ChargebackGroupActionMap;
import com.ibm.rcl.data.ChargebackGroupMap;
import com.ibm.rcl.data.ChargebackUserMap;
import com.ibm.rcl.data.FeatureMap;
import com.ibm.rcl.data.LicenseDataContainer;
import com.ibm.rcl.data.LicenseDataManager;
import com.ibm.rcl.data.ServedLicenseMap;
import com.ibm.rcl.data.UserHostMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.SAXException;

public class LicenseDataMigrator {

	private Logger logger = LogManager.getLogger(LicenseDataMigrator.class);

	private static LicenseDataMigrator _instance = null;
	/**
	 * Set by migrateDataInitializer; migrateXMLData calls newSAXParser on it, so it must be set by
	 * then.
	 */
	public SAXParserFactory factory = null;

	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 */
	public static LicenseDataMigrator getInstance() {
		if (_instance == null) {
			_instance = new LicenseDataMigrator();
		}
		return _instance;
	}

	/**
	 * Maps each license row to its column 1 id, keyed by column 2, "#" and the value of column 5,
	 * so "X" with "-2" becomes "X#-2".
	 */
	private void initializeFeatureMap() {
		logger.trace(ConstantsForMigration.strEnteringMethod);
		logger.debug("initializing FeatureMap");
		FeatureMap.getInstance().clear();
		logger.debug(ConstantsForMigration.strQueryToGetAllLicenses);
		ResultSet rs = LicenseDataManager.getInstance().getData(ConstantsForMigration.strQueryToGetAllLicenses);
		// getData may return null, in which case the map stays empty after the clear.
		if (rs != null) {
			String key;
			try {
				while (rs.next()) {
					// Non-negative token counts share the "#0" key; negative values mark the server type
					Integer tokenCount = Integer.parseInt(rs.getString(5));
					if (tokenCount >= 0) {
						key = rs.getString(2) + "#" + 0;
					} else {
						key = rs.getString(2) + "#" + tokenCount;
					}
					FeatureMap.getInstance().insert(key, rs.getInt(1));
				}
			} catch (SQLException e) {
				logger.error(ConstantsForMigration.strSQLErrorOcurred);
				logger.error(e.getMessage(), e);
				e.printStackTrace();
			}
		}
		logger.trace(ConstantsForMigration.strLeavingMethod);
	}

	private void initializeServedLicenseMap() {
		logger.trace(ConstantsForMigration.strEnteringMethod);
		logger.debug("initializing ServedLicenseMap");
		ServedLicenseMap.getInstance().clear();
		ResultSet rs = LicenseDataManager.getInstance().getData(ConstantsForMigration.strQueryToGetAllServedLicense);
		if (rs != null) {
			String key;
			try {
				while (rs.next()) {
					// Key is column 6, "#" and column 5, mapped to the row id in column 1.
					key = rs.getString(6) + "#" + rs.getString(5);
					ServedLicenseMap.getInstance().insert(key, rs.getInt(1));
				}
			} catch (SQLException e) {
				logger.error(ConstantsForMigration.strSQLErrorOcurred);
				logger.error(e.getMessage(), e);
				e.printStackTrace();
			}
		}
		logger.trace(ConstantsForMigration.strLeavingMethod);
	}

	private void initializeUserHostMap() {
		logger.trace(ConstantsForMigration.strEnteringMethod);
		logger.debug("initializing UserHostMap");
		UserHostMap.getInstance().clear();
		ResultSet rs = LicenseDataManager.getInstance().getData(ConstantsForMigration.strQueryToGetAllUserHost);
		if (rs != null) {
			String key;
			try {
				while (rs.next()) {
					// Key is column 2, "-" and column 3, so "a" and "b" give "a-b".
					key = rs.getString(2) + "-" + rs.getString(3);
					UserHostMap.getInstance().insert(key, rs.getInt(1));
				}
			} catch (SQLException e) {
				logger.error(ConstantsForMigration.strSQLErrorOcurred);
				logger.error(e.getMessage(), e);
				e.printStackTrace();
			}
		}
		logger.trace(ConstantsForMigration.strLeavingMethod);
	}

	private void initializeChargebackUserMap() {
		logger.trace(ConstantsForMigration.strEnteringMethod);
		logger.debug("initializing ChargebackUserMap");
		ChargebackUserMap.getInstance().clear();
		ResultSet rs = LicenseDataManager.getInstance().getData(ConstantsForMigration.strQueryToGetAllChargebackGroupUser);
		if (rs != null) {
			try {
				while (rs.next()) {
					// Keyed by the column 2 value alone, so of two rows with the same value the
					// later insert is the one passed last to the map.
					ChargebackUserMap.getInstance().insert(rs.getString(2), rs.getInt(1));
				}
			} catch (SQLException e) {
				logger.error(ConstantsForMigration.strSQLErrorOcurred);
				logger.error(e.getMessage(), e);
				e.printStackTrace();
			}
		}
		logger.trace(ConstantsForMigration.strLeavingMethod);
	}

	/** The key of each stored group, by its GROUP_ID. */
	private final HashMap<Integer, String> groupKeys = new HashMap<Integer, String>();

	private void initializeChargebackGroupsMap() {
		logger.trace(ConstantsForMigration.strEnteringMethod);
		logger.debug("initializing ChargebackGroupsMap");
		ChargebackGroupMap.getInstance().clear();
		// Cleared together with the group map, so ids from an earlier load do not leak into the
		// action keys.
		groupKeys.clear();
		ResultSet rs = LicenseDataManager.getInstance().getData(ConstantsForMigration.strQueryToGetAllChargebackGroup);
		if (rs != null) {
			try {
				while (rs.next()) {
					ChargebackGroupMap.getInstance().insert(rs.getString(4), rs.getInt(1));
					// Reverse lookup from id to key, used when building action keys below.
					groupKeys.put(rs.getInt(1), rs.getString(4));
				}
			} catch (SQLException e) {
				logger.error(ConstantsForMigration.strSQLErrorOcurred);
				logger.error(e.getMessage(), e);
				e.printStackTrace();
			}
		}
		logger.trace(ConstantsForMigration.strLeavingMethod);
	}

	private void initializeChargebackGroupActionsMap() {
		logger.trace(ConstantsForMigration.strEnteringMethod);
		ChargebackGroupActionMap.getInstance().clear();
		ResultSet rs = LicenseDataManager.getInstance().getData(ConstantsForMigration.strQueryToGetAllChargebackGroupAction);
		if (rs != null) {
			try {
				while (rs.next()) {
					// The key as ChargebackGroupAction.getKeyForMap builds it: the group's key, then the action's time.
					ChargebackGroupActionMap.getInstance().insert(groupKeys.get(rs.getInt(2)) + new Date(rs.getTimestamp(3).getTime()), rs.getInt(1));
				}
			} catch (SQLException e) {
				logger.error(ConstantsForMigration.strSQLErrorOcurred);
				logger.error(e.getMessage(), e);
				e.printStackTrace();
			}
		}
		logger.trace(ConstantsForMigration.strLeavingMethod);
	}

	public int writeBulk(LicenseDataContainer dataContainer) {
		// Returns whatever writeToDb returns for the container.
		return LicenseDataManager.getInstance().writeToDb(dataContainer);
	}

	/**
	 * Group maps must load before group actions, since the action keys read groupKeys that the
	 * group load fills.
	 */
	private void initializeMaps() {
		logger.trace(ConstantsForMigration.strEnteringMethod);
		initializeFeatureMap();
		initializeServedLicenseMap();
		initializeUserHostMap();
		initializeChargebackUserMap();
		initializeChargebackGroupsMap();
		initializeChargebackGroupActionsMap();
		logger.trace(ConstantsForMigration.strLeavingMethod);
	}

	/**
	 * Function to initialize the data migrator and create the parser factory
	 */
	public void migrateDataInitializer() {
		logger.trace("Initializing license data migrator.");
		initializeMaps();

		// Each call makes a new factory, replacing any earlier one.
		factory = SAXParserFactory.newInstance();
		// Do not resolve external entities or external DTDs
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException | SAXException e) {
			logger.error(e.getMessage(), e);
		}

		logger.trace("Done intializing license data migrator.");
	}

	/**
	 * Helper function to migrate the XML data to DB
	 */
	public void migrateXMLData(String fileName) throws ParserConfigurationException, SAXException, IOException {
		logger.trace("Migrating XML : " + fileName);
		InputStream xmlInput = null;
		try {
			File file = new File(fileName);
			// Skip editor swap files
			if (!file.getAbsolutePath().contains("swp")) {
				// The check matches "swp" anywhere in the absolute path, so a file in a directory
				// whose name contains it is skipped too.
				xmlInput = new FileInputStream(file);
				logger.debug("Parsing : " + file.getName());

				// A new parser is made for each file.
				SAXParser saxParser = factory.newSAXParser();

				ParseHandler ph = new ParseHandler(this);
				saxParser.parse(xmlInput, ph);
				logger.debug("Parsed XML : " + file.getName());
			}
		} finally {
			try {
				if (xmlInput != null) {
					xmlInput.close();
				}
			} catch (IOException e) {
				logger.error(e);
			}
		}
		// Logged only when no exception was thrown.
		logger.trace("Migrated XML : " + fileName);
	}
}
