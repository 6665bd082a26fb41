/*
 * Writes missing reference rows during migration: a license server, a server's feature-support
 * record, or a feature with its token cost. Each method builds a fact from a LicenseUsageData and
 * hands it to the shared LicenseDataManager; the support method first adds the server when
 * LicenseServerMap has no ID for it.
 */
package com.ibm.rcl.data;

import com.ibm.rcl.datamigration.ConstantsForMigration;
import com.ibm.rcl.reporting.util.Utilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LicenseDataManagerUtilities {


	private static Logger logger = LogManager.getLogger(LicenseDataManagerUtilities.class);
	private static Utilities objUtilities = new Utilities();
	public static void AddthisServer(String serverHostPort, LicenseUsageData d) 
	{
		logger.trace("Entering the method");
		LicenseServer sf = new LicenseServer();

		sf.setServer_port(serverHostPort);
		// The name is everything before the last underscore, so lichost_27000 gives lichost; a
		// value with no underscore makes substring throw.
		sf.setServerName(serverHostPort.substring(0, serverHostPort.lastIndexOf("_")));
		
		// Maps feature types -4, -3 and -2 to Jazz server types and every other value to
		// FLEXLM_DEBUG.
		switch(d.getFeatureType())
		{
		case -4 :
			sf.setServerType("JAZZ_AUTHORIZED_USER_TRIAL");
			break;
		case -3 :
			sf.setServerType("JAZZ_AUTHORIZED_USER");
			break;
		case -2 :
			sf.setServerType("JAZZ_FLOATING");
			break;
		default :
			sf.setServerType("FLEXLM_DEBUG");
			break;
		}
		LicenseDataManager.getInstance().writeToDb(sf);
		// Registers the server in the map after the write, so later AddThisFeatureSupport calls
		// skip re-adding it.
		LicenseServerMap.getInstance().insert(serverHostPort);
		logger.trace("Leaving the method");
	}

	public static void AddThisFeatureSupport(String featName, LicenseUsageData d) 
	{
		logger.trace("Entering the method");
		if (LicenseServerMap.getInstance().getID(d.getLicHostPort()) < 0)
			AddthisServer(d.getLicHostPort(), d);
		LicenseServerFeatureSupportFact supported = new LicenseServerFeatureSupportFact();
		supported.setExpiryDate("2010-03-21-00-00-00");
		supported.setFeatureCount(ConstantsForMigration.defaultAvailableFeatureCount);
		supported.setFeatureDeleted(true);
		supported.setFeatureName(featName);
		supported.setFeatureType(Integer.valueOf(d.getFeatureType()));
		supported.setLicServerName(d.getLicHostPort());
		LicenseDataManager.getInstance().writeToDb(supported);
		logger.trace("Leaving the method");
	}
	public static void AddThisFeature(String featName, LicenseUsageData d) throws MigrationIgnorableSQLException {
		logger.trace("Entering the method:" + d);
		try{
			FeatureFact licenseFeature = new FeatureFact();
			licenseFeature.setFeatureName(d.getFeatureName());

			licenseFeature.setFeatureType(d.getFeatureType());
			licenseFeature.setProductName(d.getProductName());

			int tokenCount = 0;
			// Type 0 takes its cost from the product mapping property, keyed by the product name
			// with spaces as underscores; any other type uses the type value itself as the cost.
			// Example: a mapping value of 12 gives 12, and Developer_8 gives 8.
			if (d.getFeatureType() == 0) {
				// mapping value is either "<count>" or "<role>_<count>"
				String strRoleAndTokenCount = objUtilities.getProductToTokenMappingPropertyValue(d.getProductName().replace(' ', '_'));
				if(!strRoleAndTokenCount.contains("_"))
					tokenCount = Integer.parseInt(strRoleAndTokenCount);
				else
					tokenCount = Integer.parseInt(strRoleAndTokenCount.split("_")[1]);
			} else
				tokenCount = d.getFeatureType();
			licenseFeature.setTokenCost(tokenCount);

			LicenseDataManager.getInstance().writeToDb(licenseFeature);
			logger.trace("Leaving the method");
		}catch(NullPointerException e){
			logger.error("no token mapping for " + d.getProductName());
			logger.debug("no token mapping for " + d.getProductName() + " from mapping file , Ignore this feature and corresponding facts");
			throw new MigrationIgnorableSQLException(e.getMessage());
		}

	}
	
	/**
	 * Example: Team Concert gives JazzToken_Team_Concert; null gives plain JazzToken.
	 */
	public static String getJazzTokenFeatureName(String prodName) {
		if (null!=prodName) {
			return "JazzToken_" + prodName.replace(" ", "_");
		}else
		{
			return "JazzToken";
		}
	}	
}
