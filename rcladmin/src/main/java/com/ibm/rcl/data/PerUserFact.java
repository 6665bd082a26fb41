/*
 * Represents one user's license usage for one time period and writes it to per_user_fact as a
 * literal clause, a bound prepared statement, or the arguments of insert_peruser_fact. The first
 * two paths resolve keys in order: the feature id from FeatureMap by "name#type", the server in
 * LicenseServerMap, then the served-license id from ServedLicenseMap by "featureId#hostPort".
 * LicenseDataManagerUtilities is asked to add each missing key, which is then looked up again. A
 * row is produced only when UserHostMap knows "user-host". The stored procedure path sends names
 * instead of ids.
 */
package com.ibm.rcl.data;

import com.ibm.icu.text.SimpleDateFormat;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PerUserFact extends LicenseUsageData {
	/**
	 * User and Host are joined as "user-host" for the UserHostMap lookup.
	 */
	private String User;
	private String Host;
	/**
	 * Kept as text and parsed with Float.parseFloat at write time, so non-numeric text throws
	 * NumberFormatException.
	 */
	private String licenseHours;
	private String roleName;
	private String productUsageHours;

	/**
	 * Creates default instance of PerUserFact
	 */
	public PerUserFact() {
		super();
		super.fact_Type = factType.USER_FACT;
	};

	/**
	 * Returns string representation of <code>this</code> instance.
	 */
	public String toString() {
		return "PerUserFact [derbyIndex=" + this.getDerbyIndex()
				+ ", factType=" + fact_Type + ", TimePeriod="
				+ getTimePeriodString() + ", user=" + User + ", host=" + Host
				+ ", licServer=" + this.getLicHostPort() + ", FeatureName="
				+ this.getFeatureName() + ", ProductName="
				+ this.getProductName() + ", licenseHours=" + licenseHours
				+ ", productUsageHours=" + this.getProductUsageHours() + ", LicenseType="
				+ this.getLicenseTypeString() + ", T/F/JA/JF="
				+ this.getFeatureType() + "]";
	}

	/**
	 * @return Returns the user.
	 */
	public String getUser() {
		return User;
	}
	/**
	 * @param user The user to set.
	 */
	public void setUser(String user) {
		this.User = user;
	}
	/**
	 * @return Returns the host.
	 */
	public String getHost() {
		return Host;
	}
	/**
	 * @param Host The host to set.
	 */
	public void setHost(String Host) {
		this.Host = Host;
	}
	/**
	 * @return Returns the licenseHours.
	 */
	public String getLicenseHours() {
		return licenseHours;
	}
	/**
	 * @param licenseHours The licenseHours to set.
	 */
	public void setLicenseHours(String licenseHours) {
		this.licenseHours = licenseHours;
	}
	/**
	 * @return Returns the productUsageHours.
	 */
	public String getProductUsageHours() {
		// Maps null or the text "null" to "0", so Float.parseFloat in AssembleStringForSP receives
		// a number.
		if(productUsageHours==null || "null".equalsIgnoreCase(productUsageHours))
			return "0";
		else
			return productUsageHours;
	}
	/**
	 * @param productUsageHours The productUsageHours to set.
	 */
	public void setProductUsageHours(String productUsageHours) {
		this.productUsageHours = productUsageHours;
	}
	
	@Override
	public String toDBString() {
		String retString = null;
		int featID ;
		try{
			// Handling configuration for token fact -
			// Set the feature type as negative value if old license is TLSTOK.
			String featName = getFeatureName();
			// The lookup key then becomes "TLSTOK#-1", separate from any positive type.
			if ("TLSTOK".equals(featName)) {
				setFeatureType(-1);
			}
		
			// Example: name "JazzToken" with product "Quality Management" becomes
			// "JazzToken_Quality_Management". replaceAll turns spaces in both parts into
			// underscores.
			if (featName != null && featName.contains("JazzToken")) {
				if (!featName
						.contains(this.getProductName())) {
					featName = (getFeatureName() + "_" + getProductName())
							.replaceAll(" ", "_");
					this.setFeatureName(featName);
				}
			}
		
			// A null or empty name is derived from the product name by
			// LicenseDataManagerUtilities.
			if (featName == null || "".equals(featName) || featName.isEmpty()
					|| featName.equals("JazzToken")) {
				featName = LicenseDataManagerUtilities
						.getJazzTokenFeatureName(getProductName());
				this.setFeatureName(featName);
			}
			// Re-read because the steps above may have replaced the name through its setter.
			featName = getFeatureName();
			logger.trace("FeatureMap searched for " + featName + "#"
					+ getFeatureType());
			featID = FeatureMap.getInstance().getID(featName + "#" + getFeatureType());
			// A missing feature is added and then looked up once more.
			if (featID <= 0) {
				LicenseDataManagerUtilities.AddThisFeature(featName, this);
				featID = FeatureMap.getInstance().getID(featName + "#" + getFeatureType());
			}
			// LicenseServerMap returns 1 or -1, so an unknown host_port is registered here.
			if (LicenseServerMap.getInstance().getID(getLicHostPort()) <= 0) {
				LicenseDataManagerUtilities.AddthisServer(getLicHostPort(), this);
			}
			// Example key: "15#host_27000".
			int servedLicKey = ServedLicenseMap.getInstance().getID(featID + "#" + getLicHostPort());
			if (servedLicKey <= 0) {
				LicenseDataManagerUtilities.AddThisFeatureSupport(featName, this);
				servedLicKey = ServedLicenseMap.getInstance().getID(featID + "#" + getLicHostPort());
			}
	
		
			// This uses the ICU SimpleDateFormat, and the result is wrapped in TIMESTAMP('...')
			// below.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String date = sdf.format(this.getTimePeriod());
			int userHostID = UserHostMap.getInstance().getID(getUser()+"-"+getHost());
			// Produces a clause such as " (TIMESTAMP('...'), 42, 1.5, 9, 'role') ". A null
			// roleName is written as 'null'.
			if(userHostID>0)
				retString = " (TIMESTAMP('"+date+"'), " + servedLicKey + ", " + Float.parseFloat(getLicenseHours())+", "+ userHostID+", '"+quoteLiteral(roleName)+"') ";
			else
				logger.debug("userHostID not found for :" + this);
		}
		catch(Exception e){
			// Any failure, including a bad hours value, is logged and the method returns null.
			logger.error("An unknown error has occurred.");
			logger.debug("PerUser FAILED : --> "+getFeatureName()+","+getFeatureType()+","+getLicHostPort()+",");
			logger.error(e.getMessage(), e);	
		}
		return retString;
	}

	/**
	 * Doubles single quotes inside the quoted role name.
	 */
	private static String quoteLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	public String getDef() {
		// The column order matches parameter indexes 1 to 5 in AssembleString.
		String def = " (time_of_day, served_license_id, license_hours, user_host_id, role_name)  values (?,?,?,?,?)";
		return def;
	}

	/**
	 * @return Returns the roleName.
	 */
	public String getRoleName() {
		// Returns the text "null" for a missing role. AssembleString binds the raw field, which
		// may be null.
		return roleName == null ? "null" : roleName;
	}
	
	/**
	 * @param roleName The roleName to set.
	 */
	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}
	
	@Override
	public String getTableName() {
		return " per_user_fact ";
	}

	/**
	 * No generated key is recorded for this fact.
	 */
	@Override
	public int callback(ResultSet id) {
		return 0;
	}

	@Override
	public String getKeyForMap() {
		return null;
	}

	/**
	 * Follows the same key resolution as toDBString but skips the product-suffix step for
	 * JazzToken names. Exceptions propagate to the caller. If userHostID is unknown, no parameter
	 * is bound.
	 */
	@Override
	public void AssembleString(PreparedStatement ps) throws SQLException {
		int featID ;
		// Handling configuration for token fact -
		// Set the feature type as negative value if old license is TLSTOK.
		String featName = getFeatureName();
		if ("TLSTOK".equals(featName)) {
			setFeatureType(-1);
		}
		
		if (featName==null || "".equals(featName) || featName.isEmpty() || featName.equals("JazzToken"))
		{
			featName = LicenseDataManagerUtilities.getJazzTokenFeatureName(getProductName());
			this.setFeatureName(featName);
		}
		featName = getFeatureName();
		featID = FeatureMap.getInstance().getID(featName+"#"+getFeatureType());
		if(featID<=0){
			LicenseDataManagerUtilities.AddThisFeature(featName, this);
			featID = FeatureMap.getInstance().getID(featName+"#"+getFeatureType());
		}
	
		if( LicenseServerMap.getInstance().getID(getLicHostPort()) <= 0){
			LicenseDataManagerUtilities.AddthisServer(getLicHostPort(), this);
		}
		int servedLicKey = ServedLicenseMap.getInstance().getID(featID+"#"+getLicHostPort());
		if(servedLicKey<=0){
			LicenseDataManagerUtilities.AddThisFeatureSupport(featName, this);
			servedLicKey = ServedLicenseMap.getInstance().getID(featID+"#"+getLicHostPort());
		}
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		int userHostID = UserHostMap.getInstance().getID(getUser()+"-"+getHost());
		if(userHostID>0){
			ps.setTimestamp(1, new java.sql.Timestamp( this.getTimePeriod().getTime()));
			ps.setInt(2,  servedLicKey );
			ps.setFloat(3, Float.parseFloat(getLicenseHours()));
			ps.setInt(4, userHostID);
			ps.setString(5, roleName);
		}
		else {
			logger.debug("userHostID not found for :" + this);
		}
	}

	@Override
	public String getDefShort() {
		String def = " (time_of_day, served_license_id, license_hours, user_host_id, role_name) ";
		return def;
	}

	@Override
	public String getStoreProcHeader() {
		// Twelve inputs and the INTEGER out parameter at index 13.
		return "{call insert_peruser_fact (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}";
	}

	@Override
	public boolean AssembleStringForSP(CallableStatement ps) {
		int retID = 0;
		String licServerName = getLicHostPort();
		// Splits host_port at the last underscore, before the try, so a value with no underscore
		// throws out of the method.
		String serverName = licServerName.substring(0, licServerName.lastIndexOf('_'));
		String portNo = licServerName.substring(licServerName.lastIndexOf('_')+1);
		String featName = getFeatureName();
		if( featName==null || "".equals(featName) || featName.isEmpty() || featName.equals("JazzToken") ) {
			featName = LicenseDataManagerUtilities.getJazzTokenFeatureName(getProductName());
			this.setFeatureName(featName);
		}
		try {
			// A product that is null or the text "null" returns false before any parameter is
			// bound.
			if( this.getProductName()==null || this.getProductName().equals("null")) {
				return false;
			}
			ps.setString(1, getUser());
			ps.setString(2, getHost());
			ps.setTimestamp(3, new java.sql.Timestamp( this.getTimePeriod().getTime()));
			ps.setString(4, featName);
			ps.setString(5, getProductName());
			// A feature type of 0, the int default when no license type matched, is sent as 1.
			ps.setInt(6, (getFeatureType()==0?1:getFeatureType()));
			ps.setString(7, "ibmratl");
			ps.setString(8, serverName);
			ps.setString(9, portNo);
			// Float.parseFloat throws NumberFormatException, which the SQLException handler does
			// not catch.
			ps.setFloat(10, Float.parseFloat(getLicenseHours()));
			ps.setString(11, getRoleName());
			ps.setFloat(12, Float.parseFloat(getProductUsageHours()));
			ps.registerOutParameter(13, Types.INTEGER);
		} catch (SQLException e) {
			logger.error(e.getMessage(), e);
			return false;
		}
		return true;
	}

	private Logger logger = LogManager.getLogger(PerUserFact.class);
}
