/*
 * Represents one licensed feature row for the LICENSE table, normalizing raw feature names and
 * deriving a type and token cost from their prefix. The fact binds itself into either a plain
 * insert or the INSERT_FEATURE stored procedure, and its callback records the generated ID in
 * FeatureMap under the key from getKeyForMap, which FeatureMap.getID rebuilds the same way for
 * later lookups.
 */
package com.ibm.rcl.data;

import com.ibm.rcl.datamigration.ConstantsForMigration;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FeatureFact extends LicenseData {

	private String featureName;
	private String productName;
	private String daemon;
	private Integer tokenCost;
	/**
	 * Set together with tokenCost to the same constant on the first setFeatureName call;
	 * setFeatureType can replace it afterwards.
	 */
	private int featureType;
	/**
	 * Guards type and cost so only the first setFeatureName call derives them; later calls only
	 * rename.
	 */
	private boolean bTypeSet;

	public String getDaemon() {
		return daemon;
	}

	public FeatureFact() {
		fact_Type = factType.FEATURE;
		tokenCost = 0;
		bTypeSet = false;
	}

	public void setDaemon(String daemon) {
		this.daemon = daemon;
	}

	public String getFeatureName() {
		return featureName;
	}

	public void setFeatureName(String featureName) {
		// Forces the daemon to ibmratl on every call, overwriting any earlier setDaemon.
		setDaemon("ibmratl");
		// The trial prefix is tested first because JAZZ_AUTHORIZED_USER_ is itself a prefix of it;
		// in the other order trial names would keep a TRIAL_ remainder. Example: JAZZ_FLOATING_RTC
		// becomes RTC with the floating type, while a name with no known prefix is kept whole with
		// the debug type.
		if (featureName.startsWith("JAZZ_AUTHORIZED_USER_TRIAL_")) {
			this.featureName = featureName.substring(new String("JAZZ_AUTHORIZED_USER_TRIAL_").length());
			if(!bTypeSet){
				this.featureType = ConstantsForMigration.featTypeJazzAuthorisedUserTrialValue;
				this.tokenCost  = ConstantsForMigration.featTypeJazzAuthorisedUserTrialValue;
				bTypeSet = true;
			}
		} else if (featureName.startsWith("JAZZ_AUTHORIZED_USER_")) {
			this.featureName = featureName.substring(new String("JAZZ_AUTHORIZED_USER_").length());
			if(!bTypeSet){
				this.featureType = ConstantsForMigration.featTypeJazzAuthorisedUserValue;
				this.tokenCost  = ConstantsForMigration.featTypeJazzAuthorisedUserValue;
				bTypeSet = true;
			}
		} else if (featureName.startsWith("JAZZ_FLOATING_")) {
			if(!bTypeSet){
				this.featureType = ConstantsForMigration.featTypeJazzFloatingValue;
				this.tokenCost  = ConstantsForMigration.featTypeJazzFloatingValue;
				bTypeSet = true;
			}
			this.featureName = featureName.substring(new String("JAZZ_FLOATING_").length());

		} else {
			if(!bTypeSet){
				this.featureType = ConstantsForMigration.featTypeFlexDebugValue;
				this.tokenCost  = ConstantsForMigration.featTypeFlexDebugValue;
				bTypeSet = true;
			}		
			this.featureName = featureName;
		}

	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public Integer getTokenCost() {
		return tokenCost;
	}

	public void setTokenCost(Integer tokenCost) {
		this.tokenCost = tokenCost;
	}

	public String toString() {
		return new String("FeatureFact [derbyIndex=" + getDerbyIndex() + ", factType=" + fact_Type + ", featureName="
				+ featureName + ", productName=" + productName + ", daemon=" + daemon + ", tokenCost=" + tokenCost
				+ ", featureType=" + featureType + "]");

	}

	public String toDBString() {
		String retString = " ('" + featureName + "', '" + daemon + "', '" + productName + "', " + tokenCost + ")";
		return retString;
	}

	public String getDef() {
		String def = " (FEATURE, DAEMON, PRODUCT, TOKEN_COUNT )  values (?,?,?,?)";
		return def;
	}

	public String getDefShort() {
		String def = " (FEATURE, DAEMON, PRODUCT, TOKEN_COUNT )";
		return def;
	}

	public String getTableName() {
		return " LICENSE ";
	}

	/**
	 * Reads the first column of the first row as the generated ID and stores it in FeatureMap; SQL
	 * errors are logged and swallowed, and 0 is returned either way.
	 */
	public int callback(ResultSet rs) {
		try {
			if (rs.next()) {
				FeatureMap.getInstance().insert(this, rs.getInt(1));
			}
		} catch (SQLException e) {
			logger.error("A SQL execution error has ocurred.");
			logger.debug("Exception in FeatureFact to get :" + this);
			logger.error(e.getMessage(),e);
			e.printStackTrace();
		}
		return 0;
	}

	public int getFeatureType() {
		return this.featureType;
	}

	public void setFeatureType(int featureType) {
		this.featureType = featureType;
	}

	/**
	 * Example: feature RTC 4.0 with type 3 gives the key RTC_4_0#3.
	 */
	@Override
	public String getKeyForMap() {
		// feature#type
		String key = removeSplChar(getFeatureName()) + "#" + featureType;
		return key;
	}

	/**
	 * Replaces dots and spaces with underscores, so Team Concert.4 becomes Team_Concert_4; null
	 * yields an empty string.
	 */
	public static String removeSplChar(String key) {
		String newStr = "";
		if (key != null) {
			// replace all dots by underscore
			newStr = key.replaceAll("\\.", "_");
			// replace all space by underscore
			newStr = newStr.replaceAll(" ", "_");
		}

		return newStr;
	}



	/**
	 * A product name equal to the text null makes this fact ignorable rather than a hard failure;
	 * productName must not be null here, since equals is called on it.
	 */
	@Override
	public void AssembleString(PreparedStatement ps) throws SQLException {

		if(productName.equals("null")) {
			throw new MigrationIgnorableSQLException("Product Name is null");
		}
		ps.setString(1, featureName);
		ps.setString(2, daemon);
		ps.setString(3, productName);
		ps.setInt(4, tokenCost);
	}

	@Override
	public String getStoreProcHeader() {
		return "{call INSERT_FEATURE(?,?,?,?,?) }";
	}

	/**
	 * Binds the four inputs for INSERT_FEATURE, substituting Unknown for a null product name, and
	 * registers parameter 5 as a SMALLINT output. Returns false instead of throwing when binding
	 * fails.
	 */
	@Override
	public boolean AssembleStringForSP(CallableStatement ps) {
		int ret = 0;
		try {
			ps.setString(1, featureName);
			ps.setString(2, (productName != null) ? productName : "Unknown");
			ps.setString(3, daemon);
			ps.setInt(4, tokenCost);
			ps.registerOutParameter(5, java.sql.Types.SMALLINT);
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	private Logger logger = LogManager.getLogger(FeatureFact.class);

}
