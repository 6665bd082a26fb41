/*
 * Turns a JSON array of tagged records into a LicenseDataContainer of typed license and usage
 * objects. Each element names its kind in "TYPE" and carries its values in positional keys
 * "field1", "field2" and so on, which parseArrayString maps onto the setters of the matching
 * class. Two prefix-matching helpers classify feature names into feature types, and
 * parseTimeFromStart reformats expiry and issue times. The singleton loads a feature-to-product
 * properties mapping once, at construction; served-license records fall back to it when they carry
 * no product name.
 */
package com.ibm.rcl.data.pull;

import com.ibm.rcl.data.AllUserFact;
import com.ibm.rcl.data.FeatureFact;
import com.ibm.rcl.data.LicenseData;
import com.ibm.rcl.data.LicenseDataContainer;
import com.ibm.rcl.data.LicenseServer;
import com.ibm.rcl.data.LicenseServerFeatureSupportFact;
import com.ibm.rcl.data.LicenseUsageData;
import com.ibm.rcl.data.PerUserFact;
import com.ibm.rcl.data.UserHost;
import com.ibm.rcl.datamigration.ConstantsForMigration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class LicObjectParser {
	
	/**
	 * Exposed through the getter and setter only; parseArrayString builds and returns its own
	 * container and leaves this one untouched.
	 */
	private LicenseDataContainer licDataContainer;
	private static LicObjectParser _instance = null;
	/**
	 * Maps feature names to product names, read from featureToProduct.properties under
	 * RCLADMIN_HOME; it stays empty if the file cannot be read.
	 */
	private Properties _featProdProperties;
	
	/**
	 * Lazily creates the one shared parser. The second null check inside the lock stops two
	 * threads that both saw null from each building a parser. The lock is DataPullManager.class,
	 * so it is shared with any code that synchronizes on that class.
	 */
	public static LicObjectParser getInstance() {
		if (_instance == null) {
			synchronized (DataPullManager.class) {
				if (_instance == null) {
					_instance = new LicObjectParser();
				}
			}
		}
		return _instance;
	}

	private LicObjectParser() {
		super();
		licDataContainer = new LicenseDataContainer();
		_featProdProperties = new Properties();
		// The logger field is already set here because instance field initializers run before the
		// constructor body, even though it is declared further down. A missing or unreadable file
		// is only logged at debug level, which leaves the mapping empty, so getProductName then
		// returns null for every feature.
		try {
			// Load Feature to Product Mapping
			logger.debug("RCLADMIN_HOME1="+System.getProperty("RCLADMIN_HOME")+File.separator+"conf"+File.separator+"rcladmin"+File.separator+"featureToProduct.properties");			
			String strPathToPropertiesFile = System.getProperty("RCLADMIN_HOME")+File.separator+"conf"+File.separator+"rcladmin"+File.separator+"featureToProduct.properties";
			try (FileInputStream propStream = new FileInputStream(strPathToPropertiesFile)) {
				_featProdProperties.load(propStream);
			}
		} catch (FileNotFoundException e) {
			logger.debug("Error",e);;
		} catch (IOException e) {
			logger.debug("Error",e);;
		}
	}

	public LicenseData parseJSONLic(String input){
		return null;}

	private Logger logger = LogManager.getLogger(this.getClass().getName());;
	
	/**
	 * Handles elements in order. If a required key is missing, the element raises JSONException,
	 * is logged and is skipped whole, because each object is added only after all its fields are
	 * set. A TYPE that is not an enum constant, or a numeric field that does not parse, throws an
	 * unchecked exception that is not caught here and ends the whole call. An empty array yields
	 * an empty container.
	 */
	public LicenseDataContainer parseArrayString(JSONArray input){
		int retCount = 0;
		
		LicenseDataContainer ldc = new LicenseDataContainer();
		
		logger.trace(input);
		for(int n=0; n<input.length(); n++) {
			JSONObject jsonObject;
			try {
				jsonObject = input.getJSONObject(n);
				retCount++;
				// Read through toString so the value parses whether the JSON holds a number or a
				// numeric string.
				int Index = Integer.parseInt(jsonObject.get("index").toString());
				// valueOf is case-sensitive, so TYPE must spell a LicenseUserFactType constant
				// exactly.
				switch(LicenseUserFactType.valueOf(jsonObject.getString("TYPE"))){
				case LICENSE:
					FeatureFact ld = new FeatureFact();
					ld.setFeatureName(jsonObject.getString("field1"));
					ld.setProductName(jsonObject.getString("field2"));
					ld.setDaemon(jsonObject.getString("field3"));
					ld.setTokenCost(Integer.parseInt(jsonObject.getString("field4")));
					ld.setDerbyIndex(Index);
					ldc.add(ld);
					break;
				case LICENSE_SERVER:
					LicenseServer ls = new LicenseServer();
					ls.setServerName(jsonObject.getString("field1"));
					ls.setServer_port(jsonObject.getString("field2"));
					ls.setServerType(jsonObject.getString("field3"));
					ls.setDerbyIndex(Index);
					ldc.add(ls);
					break;
				case PRODUCT_FACT:
					AllUserFact auf = new AllUserFact();
					// Drop a trailing 'z' from the time period
					String timeString = jsonObject.getString("field1");
					String tpString = timeString;
					// Only a lowercase trailing z is removed: "Week12z" becomes "Week12", while an
					// uppercase Z is kept.
					if(timeString.endsWith("z")){
						tpString = timeString.substring(0, timeString.length()-1);
					}
					auf.setTimePeriod(tpString);

					auf.setLicHostPort(jsonObject.getString("field2"));
					auf.setProductName(jsonObject.getString("field4"));
					// field3 only sets the feature type here through prefix matching; the product
					// name comes from field4.
					parseFeatDetailsForLicUsageData(auf, jsonObject.getString("field3"));
					auf.setLicenseTypeString(jsonObject.getString("field5"));
					auf.setPeakUsage(jsonObject.getString("field6"));
					auf.setTotalUsage(jsonObject.getString("field7"));
					auf.setPeakDenial(jsonObject.getString("field8"));
					auf.setRoleName(jsonObject.getString("field9"));
					auf.setDerbyIndex(Index);
					ldc.add(auf);
					break;
				case SERVED_LICENSE:
					LicenseServerFeatureSupportFact lsFS = new LicenseServerFeatureSupportFact();
					lsFS.setLicServerName(jsonObject.getString("field1"));
					// The helper sets the feature type as a side effect and returns field2
					// unchanged, which then becomes the feature name.
					lsFS.setFeatureName(parseAndSetFeatureDetails(lsFS, jsonObject.getString("field2")));
					lsFS.setVersion(jsonObject.getString("field3"));
					lsFS.setTokenCnt(Integer.parseInt(jsonObject.getString("field4")));
					lsFS.setExpiryDate(parseTimeFromStart(jsonObject.getString("field5")));
					lsFS.setFeatureCount(Integer.parseInt(jsonObject.getString("field6")));
					// "===" means no product name was given; fall back to the feature-to-product mapping
					if(jsonObject.has("field8") && (!jsonObject.getString("field8").equals("==="))){
						logger.debug(lsFS.getFeatureName()+"--++--"+jsonObject.getString("field8"));
						lsFS.setProductName(jsonObject.getString("field8"));
					}
					else{
						// getProductName returns null for a feature absent from the mapping, so
						// the product name can end up null.
						lsFS.setProductName(getProductName(lsFS.getFeatureName()));
					}
					lsFS.setDaemon(jsonObject.getString("field9"));
					// Only the exact lowercase "true" sets these flags; anything else, including
					// "True", gives false. A missing field11 skips the whole record.
					lsFS.setFeatureDeleted(jsonObject.getString("field7").equals("true"));
					lsFS.setFeatureNew(jsonObject.getString("field11").equals("true"));
					lsFS.setIssueDate(parseTimeFromStart(jsonObject.getString("field10")));
					lsFS.setDerbyIndex(Index);
					ldc.add(lsFS);
					break;
				case USER_FACT:
					PerUserFact puf = new PerUserFact();
					// Drop a trailing 'z' from the time period
					String tempString1 = jsonObject.getString("field1");
					String tempString2 = tempString1;
					if(tempString1.endsWith("z")){
						tempString2 = tempString1.substring(0, tempString1.length()-1);
					}
					puf.setTimePeriod(tempString2);

					puf.setUser(jsonObject.getString("field2"));
					puf.setHost(jsonObject.getString("field3"));

					puf.setLicHostPort(jsonObject.getString("field4"));
					puf.setProductName(jsonObject.getString("field6"));
					parseFeatDetailsForLicUsageData(puf, jsonObject.getString("field5"));

					puf.setLicenseHours(jsonObject.getString("field7"));
					puf.setRoleName(jsonObject.getString("field8"));
					// field9 is optional here; without it, product usage hours stay unset.
					if(jsonObject.has("field9")) {
						puf.setProductUsageHours(jsonObject.getString("field9"));
					}
					puf.setDerbyIndex(Index);
					ldc.add(puf);
					break;
				case USERHOST:
					UserHost uh = new UserHost();
					uh.setUserName(jsonObject.getString("field1"));
					uh.setHostName(jsonObject.getString("field2"));
					uh.setDerbyIndex(Index);
					ldc.add(uh);
					break;
				}
				
			} catch (JSONException e) {
				logger.debug("JSONError",e);;
			}
		}
		
		return ldc;
	}

	public LicenseDataContainer getLicDataContainer() {
		return licDataContainer;
	}

	public void setLicDataContainer(LicenseDataContainer licDataContainer) {
		this.licDataContainer = licDataContainer;
	}

	/**
	 * Returns a fixed timestamp for any value containing "permanent". Otherwise it finds the first
	 * run shaped like digits-digits-digitsTdigits:digits:digitsZ anywhere in the string and joins
	 * its six numbers with dashes, so "1-2-3T4:5:6Z" becomes "1-2-3-4-5-6". A value with no such
	 * run is returned unchanged.
	 */
	private String parseTimeFromStart(String timevalue){
		String time = timevalue;
		if(timevalue.contains("permanent")) {
			return "2090-01-15-00-00-00";
		}
		
		Pattern timePattern = Pattern.compile("([0-9]*)-([0-9]*)-([0-9]*)T([0-9]*):([0-9]*):([0-9]*)Z");
		Matcher matcher = timePattern.matcher(timevalue);
		if(matcher.find()){
			if(matcher.groupCount() == 6){
				time = matcher.group(1)+"-"+
					   matcher.group(2)+"-"+
					   matcher.group(3)+"-"+
					   matcher.group(4)+"-"+
					   matcher.group(5)+"-"+
					   matcher.group(6);
			}
		}
		return time;
	}

	/**
	 * The checks run in order and the first match wins. Names with the "TLSTOK_" prefix are tested
	 * before the exact name "TLSTOK", which gets -1. The trial prefix is tested before
	 * "JAZZ_AUTHORIZED_USER_" because every trial name also starts with that shorter prefix. Any
	 * unmatched name gets the debug type. The name is returned unchanged so callers can pass it
	 * straight to setFeatureName.
	 */
	public static String parseAndSetFeatureDetails(LicenseServerFeatureSupportFact licData, String featName){
		String feat = featName;
		if (feat.startsWith("TLSTOK_")) {
			licData.setFeatureType(ConstantsForMigration.featTypeTokenValue);
		} else if (feat.equals("TLSTOK")) {
			licData.setFeatureType(Integer.valueOf(-1));
		} else if (feat.startsWith("JAZZ_AUTHORIZED_USER_TRIAL_")) {
			licData.setFeatureType(ConstantsForMigration.featTypeJazzAuthorisedUserTrialValue);
		} else if (feat.startsWith("JAZZ_AUTHORIZED_USER_")) {
			licData.setFeatureType(ConstantsForMigration.featTypeJazzAuthorisedUserValue);
		} else if (feat.startsWith("JAZZ_FLOATING_")) {
			licData.setFeatureType(ConstantsForMigration.featTypeJazzFloatingValue);
		} else {
			// any feature names that do not fit into the ones above will go here
			licData.setFeatureType(ConstantsForMigration.featTypeFlexDebugValue);
		}
		return feat;
	}

	public static void main(String arg[]){

	}
	
	/**
	 * Applies the same ordered prefix classification as parseAndSetFeatureDetails to usage
	 * records, and returns nothing.
	 */
	public static void parseFeatDetailsForLicUsageData(LicenseUsageData licData, String feat){
		if (feat.startsWith("TLSTOK_")) {
			licData.setFeatureType(ConstantsForMigration.featTypeTokenValue);
		} else if (feat.equals("TLSTOK")) {
			licData.setFeatureType(-1);
		} else if (feat.startsWith("JAZZ_AUTHORIZED_USER_TRIAL_")) {
			licData.setFeatureType(ConstantsForMigration.featTypeJazzAuthorisedUserTrialValue);
		} else if (feat.startsWith("JAZZ_AUTHORIZED_USER_")) {
			licData.setFeatureType(ConstantsForMigration.featTypeJazzAuthorisedUserValue);
		} else if (feat.startsWith("JAZZ_FLOATING_")) {
			licData.setFeatureType(ConstantsForMigration.featTypeJazzFloatingValue);
		} else {
			// any feature names that do not fit into the ones above will go here
			licData.setFeatureType(ConstantsForMigration.featTypeFlexDebugValue);
		}
	}

	/**
	 * Returns null when featName has no entry in the mapping.
	 */
	private String getProductName(String featName){
		return _featProdProperties.getProperty(featName);
	}

}
