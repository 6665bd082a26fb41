/*
 * Models one feature served by one license server and writes it to the served_license table in one
 * of three forms: a literal values clause, positional parameters on a prepared insert, or the
 * arguments of the insert_license_served stored procedure. The setters normalise input as it
 * arrives. setFeatureName strips a Jazz prefix and picks the feature type from it, and
 * setExpiryDate parses the text and flags an already expired feature. The row's license_id comes
 * from looking up "name#type" in the FeatureMap singleton, so that feature must already be
 * registered there. callback hands the first generated column to ServedLicenseMap.
 */
package com.ibm.rcl.data;

import com.ibm.rcl.datamigration.ConstantsForMigration;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** 
 * Holds the information on the features and their support servers 
 * 
 */
public class LicenseServerFeatureSupportFact extends LicenseData {
	/**
	 * Server identity in the form host_port. AssembleStringForSP splits it at the last underscore,
	 * so a value with no underscore makes substring throw.
	 */
	private String licServerName; 
	/**
	 * Holds the name with any Jazz prefix removed. Together with featureType it forms the
	 * FeatureMap key "name#type".
	 */
	private String FeatureName;
	private Date expiryDate;
	private Date issueDate;
	/**
	 * Written as the isactive column: "0" when deleted in the table row, but "1" when deleted in
	 * stored procedure parameter 11.
	 */
	private boolean isFeatureDeleted;
	private boolean isFeatureNew;
	/**
	 * Unboxed by setInt in AssembleString and AssembleStringForSP, so it must not be null there;
	 * the constructor gives it a default.
	 */
	private Integer featureCount;
	private Integer featureType;
	private String version;
	private String daemon;
	private int tokenCnt;
	private String productName;

	/** 
	 * Creates default instance of LicenseServerFeatureSupportFact 
	 */ 
	public LicenseServerFeatureSupportFact(){ 
		super();
		super.fact_Type = factType.SERVED ;
		// The default is the same far-future date that "permanent" maps to, so a new instance is
		// not marked deleted by the expiry check.
		setExpiryDate("2090-01-15-00-00-00");
		setDaemon("ibmratl");
		setTokenCnt(3);
		setVersion("1.0");
		setProductName("Unknown");
		setFeatureDeleted(false);
		setFeatureCount(ConstantsForMigration.defaultFeatureCount); 
	}; 
 
	/** 
	 * Returns string representation of <code>this</code> instance. 
	 */ 
	public String toString() { 
		return "LicenseServerFeatureSupportFact [derbyIndex=" + this.getDerbyIndex() + ", factType=" + fact_Type +","
				+ " licServerName=" + licServerName + ", FeatureName=" + FeatureName 
				+", version=" + version+", expiryDate=" + expiryDate + ", featureCount=" 
				+ featureCount + ", isFeatureDeleted=" + isFeatureDeleted 
				+ ", productName="+productName+"]" ;
	} 
	
	/**
	 * @return Returns the licServerName.
	 */
	public String getLicServerName() {
		return licServerName;
	}
	
	/**
	 * @param licServerName The licServerName to set.
	 */
	public void setLicServerName(String licServerName) {
		this.licServerName = licServerName;
	}

	/**
	 * @return Returns the featureName.
	 */
	public String getFeatureName() {
		return FeatureName;
	}
	
	/**
	 * @param featureName The featureName to set.
	 */
	public void setFeatureName(String featureName) {
		// The trial prefix is tested before "JAZZ_AUTHORIZED_USER_" because the latter is a prefix
		// of it. Reversed, "JAZZ_AUTHORIZED_USER_TRIAL_X" would become name "TRIAL_X" with the
		// non-trial type. Example: "JAZZ_FLOATING_RTC" gives name "RTC" with the floating type. A
		// null argument throws.
		final String jazzAuthorisedUserTrial = "JAZZ_AUTHORIZED_USER_TRIAL_";
		final String jazzAuthorisedUser = "JAZZ_AUTHORIZED_USER_";
		final String jazzFloating = "JAZZ_FLOATING_";
		if (featureName.startsWith(jazzAuthorisedUserTrial))
		{
			FeatureName = featureName.substring(new String(jazzAuthorisedUserTrial).length());
			featureType = ConstantsForMigration.featTypeJazzAuthorisedUserTrialValue;
		}
		else if (featureName.startsWith(jazzAuthorisedUser))
		{
			FeatureName = featureName.substring(new String(jazzAuthorisedUser).length());
			featureType = ConstantsForMigration.featTypeJazzAuthorisedUserValue;			
		}
		else if (featureName.startsWith(jazzFloating))
		{
			FeatureName = featureName.substring(new String(jazzFloating).length());
			featureType = ConstantsForMigration.featTypeJazzFloatingValue;			
		}
		else
		{
			// Without a known prefix the name is kept whole and the type falls back to the flex
			// debug value.
			FeatureName = featureName;
			featureType = ConstantsForMigration.featTypeFlexDebugValue;			
		}
	}

	/**
	 * @return Returns the expiryDate.
	 */
	public Date getExpiryDate() {
		return expiryDate;
	}

	/**
	 * @param strExpiryDate The expiryDate to set.
	 */
	public void setExpiryDate(String strExpiryDate) {
		// Expects text such as "2030-06-30-00-00-00". On a ParseException the error is logged and
		// expiryDate keeps its previous value.
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		try {
			if (strExpiryDate.equals("permanent")) strExpiryDate = "2090-01-15-00-00-00";
			this.expiryDate = sdf.parse(strExpiryDate);
			// A past date sets deleted and clears new. A future date leaves both flags unchanged,
			// so it never clears an earlier deleted flag.
			if( new Date().after(this.expiryDate)){
				setFeatureDeleted(true);
				setFeatureNew(false);
			}
		} catch (ParseException e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * @return Returns the isFeatureDeleted.
	 */
	public boolean isFeatureDeleted() {
		return isFeatureDeleted;
	}

	/**
	 * @param isFeatureDeleted The isFeatureDeleted to set.
	 */
	public void setFeatureDeleted(boolean isFeatureDeleted) {
		this.isFeatureDeleted = isFeatureDeleted;
	}

	/**
	 * @return Returns the featureCount.
	 */
	public Integer getFeatureCount() {
		return featureCount;
	}

	/**
	 * @param featureCount The featureCount to set.
	 */
	public void setFeatureCount(Integer featureCount) {
		this.featureCount = featureCount;
	}

	/**
	 * @return Returns the tokenCnt.
	 */
	public int getTokenCnt() {
		return tokenCnt;
	}

	/**
	 * @param tokenCnt The tokenCnt to set.
	 */
	public void setTokenCnt(int tokenCnt) {
		this.tokenCnt = tokenCnt;
	}

	/**
	 * @return Returns the daemon.
	 */
	public String getDaemon() {
		return daemon;
	}

	/**
	 * @param daemon The daemon to set.
	 */
	public void setDaemon(String daemon) {
		this.daemon = daemon;
	}
	
	/**
	 * @return Returns the version.
	 */
	public String getVersion() {
		return version;
	}
	/**
	 * @return Returns the issueDate.
	 */
	public Date getIssueDate() {
		return issueDate;
	}

	/**
	 * @param strIssueDate The issueDate to set.
	 */
	public void setIssueDate(String strIssueDate) {
		// Same format and "permanent" mapping as setExpiryDate, but it does not touch the deleted
		// or new flags. There is no default, so AssembleStringForSP needs this called first.
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		try {
			if (strIssueDate.equals("permanent")) strIssueDate = "2090-01-15-00-00-00";
			this.issueDate = sdf.parse(strIssueDate);
		} catch (ParseException e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * @return Returns the isFeatureNew.
	 */
	public boolean isFeatureNew() {
		return isFeatureNew;
	}

	/**
	 * @param isFeatureNew The isFeatureNew to set.
	 */
	public void setFeatureNew(boolean isFeatureNew) {
		this.isFeatureNew = isFeatureNew;
	}

	/**
	 * @param version The version to set.
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Returns a clause such as " (7, 'host_27000', '1.0', DATE('2030-06-30'), 5, '1') " for
	 * feature id 7, count 5, not deleted. The version column is always the literal "1.0", not the
	 * version field. It returns null when the id is not positive or when any exception is caught
	 * and printed.
	 */
	public String toDBString() {
		String values = null;
		try {
			Integer featureID = FeatureMap.getInstance().getID(FeatureName+"#"+featureType);
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			String expiryDataStr = df.format(expiryDate);
			if(featureID>0)
				values = " ("+featureID+", '"+quoteLiteral(licServerName)+"', '"+"1.0"+"', DATE('"
						+expiryDataStr+"'), "+featureCount+ ", '"+ (isFeatureDeleted()?"0":"1") +"') ";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return values;
	}

	/**
	 * Doubles single quotes so "O'Brien" is written as 'O''Brien'. A null value stays null and is
	 * concatenated as the text null.
	 */
	private static String quoteLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	public String getDef() {
		// The column order matches parameter indexes 1 to 6 bound by AssembleString.
		String def = " (license_id, hostname_portnumber, version, expiry_date, " +
				"quantity, isactive)  values (?,?,?,?,?,?)";
		return def;
	}
	
	@Override
	public String getTableName() {
		return " served_license ";
	}

	/**
	 * @return Returns the featureType.
	 */
	public Integer getFeatureType() {
		return featureType;
	}

	/**
	 * @param type The featureType to set.
	 */
	public void setFeatureType(String type) {
		// "TOKENS" and "FLEXLM_DEBUG" must match exactly, while the Jazz types match by prefix,
		// trial first. Unknown text gets the flex debug value. Unlike setFeatureName, this leaves
		// the name unchanged.
		if(type.equals("TOKENS"))
			featureType = ConstantsForMigration.featTypeTokenValue;
		else if(type.startsWith("JAZZ_AUTHORIZED_USER_TRIAL"))
			featureType = ConstantsForMigration.featTypeJazzAuthorisedUserTrialValue;
		else if(type.startsWith("JAZZ_AUTHORIZED_USER"))
			featureType = ConstantsForMigration.featTypeJazzAuthorisedUserValue;
		else if(type.startsWith("JAZZ_FLOATING"))
			featureType = ConstantsForMigration.featTypeJazzFloatingValue;
		else if(type.equals("FLEXLM_DEBUG"))
			featureType = ConstantsForMigration.featTypeFlexDebugValue;
		else
			featureType = ConstantsForMigration.featTypeFlexDebugValue;			
	}

	/**
	 * @param featureType The featureType to set.
	 */
	public void setFeatureType(Integer featureType) {
		this.featureType = featureType;
	}


	/**
	 * Reads only the first column of the first row, the generated key, and always returns 0. An
	 * SQLException is logged and swallowed.
	 */
	public int callback(ResultSet rs) {
		try {
			if (rs.next()) {
				ServedLicenseMap.getInstance().insert(this, rs.getInt(1));
			}
		} catch (SQLException e) {
			logger.error("Exception in LicenseServerFeatureSupportFact to get :"+this, e);
			e.printStackTrace();
		}
		return 0;
	}

	// retrieval format LicenseID#Server
	public String getKeyForMap() {
		// Spaces in the name become underscores before the lookup. Example: if FeatureMap maps
		// "A_B#2" to 15 and the server is "host_27000", the key is "15#host_27000". An id that is
		// not found is concatenated as is.
		String key = removeSplChar(getFeatureName()) + "#" + getFeatureType();
		Integer licenseId = FeatureMap.getInstance().getID(key);
		key = licenseId + "#" + getLicServerName();
		return key;
	}

	/**
	 * Replaces only spaces. A null key yields an empty string.
	 */
	public static String removeSplChar(String key) {
		String newStr = "";
		if(key != null){
			newStr = key.replaceAll(" ", "_");
		}
		return newStr;
	}
	
	@Override
	public void AssembleString(PreparedStatement ps) throws SQLException {
		// When the feature id is not positive, no parameter is bound and only a debug line is
		// logged.
		Integer featureID = FeatureMap.getInstance().getID(FeatureName+"#"+featureType);
		if(featureID>0){
			ps.setInt(1, featureID);
			ps.setString(2, licServerName);
			ps.setString(3, "1.0");
			ps.setDate(4, new java.sql.Date(expiryDate.getTime()));
			ps.setInt(5, featureCount);
			ps.setString(6, (isFeatureDeleted()?"0":"1"));
		} else
			logger.debug("AssembleString : Not added, since the featureID could not be found :"+this);
	}
	
	@Override
	public String getDefShort() {
		String def = " (license_id, hostname_portnumber, version, expiry_date, " +
				"quantity, isactive ) ";
		return def;
	}

	@Override
	public String getStoreProcHeader() {
		// Twelve input placeholders plus the INTEGER out parameter registered at index 13.
		return "{call insert_license_served (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}";
	}

	@Override
	public boolean AssembleStringForSP(CallableStatement ps) {
		int retID = 0;
		// Splits at the last underscore, so "my_host_27000" gives "my_host" and "27000". This runs
		// before the try, so a StringIndexOutOfBoundsException escapes the method instead of
		// returning false.
		String serverName = licServerName.substring(0, licServerName.lastIndexOf('_'));
		String portNo = licServerName.substring(licServerName.lastIndexOf('_')+1);
		try {
			ps.setString(1, serverName);
			ps.setString(2, portNo);
			ps.setString(3, getFeatureName());
			ps.setString(4, getProductName());
			ps.setString(5, getDaemon());
			ps.setInt(6, getTokenCnt());
			ps.setDate(7, new java.sql.Date(expiryDate.getTime()));
			// Throws if setIssueDate was never called, because issueDate has no default.
			ps.setDate(8, new java.sql.Date(issueDate.getTime()));
			ps.setString(9, getVersion());
			ps.setInt(10, getFeatureCount());
			// Encodes deleted as "1", the opposite of the isactive encoding used by toDBString and
			// AssembleString.
			ps.setString(11, (isFeatureDeleted()?"1":"0"));
			ps.setString(12, (isFeatureNew()?"Y":"N"));
			ps.registerOutParameter(13, Types.INTEGER);
			logger.debug(this.toString());
		} catch (SQLException e) {
			logger.error("Assemble String failed ",e);
			return false;
		}
		return true;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String pName) {
		this.productName = pName;
	}
	
	/**
	 * Prints "abc:123", showing the host and port split used by AssembleStringForSP.
	 */
	public static void main(String [] args)
	{
		String licServerName = "abc_123";
		String serverName = licServerName.substring(0, licServerName.lastIndexOf('_'));
		String portNo = licServerName.substring(licServerName.lastIndexOf('_')+1);
		System.out.println(serverName + ":" + portNo);
	}
	
	/**
	 * Field initialisers run after super() and before the constructor body, so the constructor's
	 * setExpiryDate call can already log.
	 */
	private Logger logger = LogManager.getLogger(LicenseServerFeatureSupportFact.class);
}
