package com.ibm.rcl.data;

import com.ibm.rcl.datamigration.ConstantsForMigration;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class LicenseUsageData extends LicenseData {
	private Date timePeriod;
	private String featureName;
	private String licenseType;
	private String productName;
	private int featureType;
	private String licHostPort;
	
	/**
	 * @return Returns the timePeriod as a Date
	 */
	public Date getTimePeriod() {
		return timePeriod;
	}
	
	/**
	 * @return Returns the timePeriod as a String.
	 */
	public String getTimePeriodString() {
		// Throws NullPointerException until setTimePeriod has parsed a value.
		return this.timePeriod.toLocaleString();
	}
	
	/**
	 * @param tpString The timePeriod to set.
	 */
	public void setTimePeriod(String tpString) {
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		// A trailing Z marks the T-separated form: yyyy-MM-ddTHH-mm-ssZ becomes
		// yyyy-MM-dd-HH-mm-ss. Only T is replaced, so the time part must already use hyphens. On a
		// parse failure, timePeriod keeps its previous value.
		if( tpString.endsWith("Z")) tpString =  new String(tpString).replace('T','-').substring(0,tpString.length()-1); 
		try {
			this.timePeriod = sdf.parse(tpString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return Returns the featureName.
	 */
	public String getFeatureName() {
		return featureName;
	}

	/**
	 * @param featureName The feature to set.
	 */
	public void setFeatureName(String featureName) {
		this.featureName = featureName;
	}
	
	/**
	 * @return Returns the string representation of the licenseType.
	 */
	public String getLicenseTypeString() {
		return licenseType;
	}

	/**
	 * @param licenseType to set for this entry (NOT for the feature).
	 */
	public void setLicenseTypeString(String licenseType)
	{
		this.licenseType = licenseType;
		// Only exact matches change the type. An unknown string leaves featureType unchanged, 0 if
		// never set, and a null string throws NullPointerException.
		if(this.licenseType.equals("TOKENS"))
			setFeatureType(ConstantsForMigration.featTypeTokenValue);
		else if(this.licenseType.equals("FLEX_FLOATING"))
			setFeatureType(ConstantsForMigration.featTypeFlexDebugValue);
		else if(this.licenseType.equals("JAZZ_FLOATING"))
			setFeatureType(ConstantsForMigration.featTypeJazzFloatingValue);
		else if(this.licenseType.equals("JAZZ_AUTHORIZED_USER"))
			setFeatureType(ConstantsForMigration.featTypeJazzAuthorisedUserValue);
		else if(this.licenseType.equals("JAZZ_AUTHORIZED_USER_TRIAL"))
			setFeatureType(ConstantsForMigration.featTypeJazzAuthorisedUserTrialValue);
	}
	
	/**
	 * @return Returns the productName.
	 */
	public String getProductName() {
		return productName;
	}
	
	/**
	 * @param productName The productName to set.
	 */
	public void setProductName(String productName) {
		this.productName = productName;
	}
	
	/**
	 * @return Returns the featureType.
	 */
	public int getFeatureType() {
		return featureType;
	}
	
	/**
	 * @param featureType The featureType to set.
	 */
	public void setFeatureType(int featureType) {
		this.featureType = featureType;
	}
	
	/**
	 * @return Returns the licHostPort.
	 */
	public String getLicHostPort() {
		return licHostPort;
	}

	/**
	 * @param portHost The licHostPort to set.
	 */
	public void setLicHostPort(String portHost) {
		this.licHostPort = portHost;
	}
	
	private String getJazzTokenString(String prodName){
		// Products not listed map to an empty suffix. A null name throws NullPointerException.
		if(prodName.equals("Quality Management"))
			return "JazzToken_Quality_Management";
		if(prodName.equals("Rational DOORS Next Generation"))
			return "JazzToken_Rational_DOORS_Next_Generation";
		if(prodName.equals("Requirements Management"))
			return "JazzToken_Requirements_Management";
		if(prodName.equals("Change and Configuration Management"))
			return "JazzToken_Change_and_Configuration_Management";
		if(prodName.equals("Rational Team Concert"))
			return "JazzToken_Rational_Team_Concert";
		if(prodName.equals("Engineering Lifecycle Manager"))
			return "JazzToken_Engineering_Lifecycle_Manager";
		if(prodName.equals("Design Management"))
			return "JazzToken_Design_Management";
		if(prodName.equals("Rational Quality Manager"))
			return "JazzToken_Rational_Quality_Manager";
		return "";
	}
	
	protected void modifyFeatureName(){
		String jazzName = getJazzTokenString(getProductName());
		// The suffix is appended with no separator, so an empty feature name for Quality
		// Management becomes JazzToken_Quality_Management.
		setFeatureName(getFeatureName() + jazzName);
	}
}
