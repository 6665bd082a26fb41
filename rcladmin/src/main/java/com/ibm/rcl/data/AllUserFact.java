/*
 * Holds one license usage record (peak usage, peak denial, total usage and role) and turns it into
 * an insert for the all_user_fact table. It can do this as a literal SQL values tuple, as
 * parameters of a prepared insert, or as parameters of the insert_all_user_fact stored procedure.
 * The first two paths resolve a served-license ID by looking up the feature and the license server
 * in shared singleton maps. When a lookup misses, they register the entry through
 * LicenseDataManagerUtilities and look again. Before any lookup the feature name is normalized:
 * TLSTOK forces feature type -1, and an empty or bare JazzToken name is replaced by one derived
 * from the product.
 */
package com.ibm.rcl.data;

import com.ibm.icu.text.SimpleDateFormat;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AllUserFact extends LicenseUsageData {
	private String 		  roleName;
	private String 		  peakUsage;
	private String 		  peakDenial;
	private String 		  totalUsage;
	
	/**
	 * The counts start as "0" so an unset count still yields a number when it is concatenated into
	 * SQL or parsed for the stored procedure.
	 */
	public AllUserFact() {
		this.peakDenial = "0";
		this.peakUsage = "0";
		this.totalUsage = "0";
		this.fact_Type = factType.PRODUCT_FACT;
	}
	
	public String toString()
	{
		return "AllUserFact [derbyIndex=" + this.getDerbyIndex() + 
		", factType=" + this.fact_Type + 
		", TimePeriod=" + this.getTimePeriodString() + 
		", LicPortHost=" + this.getLicHostPort() + 
		", FeatureName=" + this.getFeatureName() + 
		", ProductName=" + this.getProductName() + 
		", LicenseType=" + this.getLicenseTypeString() + 
		", peakUsage=" + this.peakUsage + 
		", totalUsage=" + this.totalUsage + 
	   ", RoleName=" + this.getRoleName() + 
		", FeatureType=" + this.getFeatureType() + "]";
	}
	
	public String getPeakUsage() {
		return this.peakUsage;
	}
	
	public void setPeakUsage(String peakUsage) {
		this.peakUsage = peakUsage;
	}
	
	public String getTotalUsage() {
		return this.totalUsage;
	}
	
	public void setTotalUsage(String totalUsage) {
		this.totalUsage = totalUsage;
	}
	
	/**
	 * Returns a tuple in the column order of getDefShort. Any exception is caught and logged, so
	 * the result is then null. It also changes this object's feature name and type as a side
	 * effect, and may register features and servers.
	 */
	public String toDBString()
	{
		String retString = null;
		
		try
		{
			int servedLicKey = 0;
			
		    String featName = getFeatureName();
		    if (featName.equals("TLSTOK")) {
		        setFeatureType(-1);
		    }
		    // A JazzToken feature whose name lacks the product gets the product appended, with
		    // spaces turned into underscores. For example, feature "JazzToken" with product "Team
		    // Server" becomes "JazzToken_Team_Server", so the bare-name check below no longer
		    // matches.
		    if ((featName.contains("JazzToken")) && (!featName.contains(getProductName()))) {
		        featName = (getFeatureName() + "_" + getProductName()).replaceAll(" ", "_");
		        setFeatureName(featName);
		    }
		    if ((featName == null) || ("".equals(featName)) || (featName.isEmpty()) || 
		    	      (featName.equals("JazzToken"))) {
		        featName = LicenseDataManagerUtilities.getJazzTokenFeatureName(getProductName());
		        setFeatureName(featName);
		    }
		    // Re-read because either branch above may have replaced the stored name.
		    featName = getFeatureName();
		      
		    this.logger.debug("FeatureName after updating=" + getFeatureName());
		    this.logger.debug("FeatureMap searched for " + getFeatureName() + "#" + getFeatureType());
		    
		    // Features are keyed by name, "#" and feature type, so one name with two types gives
		    // two IDs. A value of zero or below means not found, and the lookup is repeated after
		    // AddThisFeature.
		    int featID = FeatureMap.getInstance().getID(featName + "#" + getFeatureType());
		    if (featID <= 0)
		    {
		      LicenseDataManagerUtilities.AddThisFeature(featName, this);
		      
		      featID = FeatureMap.getInstance().getID(featName + "#" + getFeatureType());
		    }
		    // Served licenses are keyed by feature ID, "#" and host-port. An unknown server is
		    // registered first, before any served-license lookup.
		    if (LicenseServerMap.getInstance().getID(getLicHostPort()).intValue() > 0)
		    {
		      servedLicKey = ServedLicenseMap.getInstance().getID(featID + "#" + getLicHostPort());
		      if (servedLicKey <= 0)
		      {
		        LicenseDataManagerUtilities.AddThisFeatureSupport(featName, this);
		        
		        servedLicKey = ServedLicenseMap.getInstance().getID(featID + "#" + getLicHostPort());
		      }
		    }
		    else
		    {
		      LicenseDataManagerUtilities.AddthisServer(getLicHostPort(), this);
		    }
		    // Repeated after both branches so that a server registered just above also gets its
		    // served-license key resolved, adding the feature support if it is still missing.
		    servedLicKey = ServedLicenseMap.getInstance().getID(featID + "#" + getLicHostPort());
		    if (servedLicKey <= 0)
		    {
		      LicenseDataManagerUtilities.AddThisFeatureSupport(featName, this);
		      
		      servedLicKey = ServedLicenseMap.getInstance().getID(featID + "#" + getLicHostPort());
		    }
		    
		    // This pattern produces the text that the TIMESTAMP('...') literal in the tuple wraps.
		    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		    String date = sdf.format(getTimePeriod());
			// Only the role name is quoted, with each single quote doubled (Dev's becomes
			// 'Dev''s'). The three counts go in unquoted, as they are stored.
			retString = " (TIMESTAMP('" + date + "'), " + servedLicKey + ", " + getPeakUsage() + ", " + getPeakDenial() + ", " + getTotalUsage() + ", '" + getRoleName().replace("'", "''") + "') ";
		}
		catch (Exception e)
		{
			this.logger.error("An unknown error has occurred.");
			this.logger.debug("Exception in AUFact to get :" + this);
			this.logger.error(e.getMessage(), e);
			e.printStackTrace();
		}
		return retString;
	}

	/**
	 * The six placeholders follow the order that AssembleString binds.
	 */
	public String getDef()
	{
		String def = " (time_of_day, served_license_id, concurrent_peak_usage, concurrent_peak_denial, token_distribution, role_name) values (?,?,?,?,?,?)";
		return def;
	}
	
	public String getTableName()
	{
		return " all_user_fact ";
	}
	
	/**
	 * Returns 0 and reads nothing, so no generated ID is kept for these rows.
	 */
	public int callback(ResultSet id) {
		return 0;
	}
	
	public String getPeakDenial()
	{
		return this.peakDenial;
	}
	
	public void setPeakDenial(String peakDenial) {
		this.peakDenial = peakDenial;
	}
	
	/**
	 * A null key means these facts are not indexed in any ID map.
	 */
	public String getKeyForMap()
	{
		return null;
	}

	
	/**
	 * Binds the same six columns as getDef. It resolves the served-license key the same way
	 * toDBString does but omits the step that appends the product to JazzToken names, so the two
	 * paths can produce different feature names.
	 */
	public void AssembleString(PreparedStatement ps) throws SQLException {
		int servedLicKey = 0;
		String featName = getFeatureName();
		this.logger.debug("FeatureName=" + featName);
		if (featName.equals("TLSTOK")) {
			setFeatureType(-1);
		}
		
		if ((featName == null) || ("".equals(featName)) || (featName.isEmpty())
				|| (featName.equals("JazzToken"))) {
			featName = LicenseDataManagerUtilities.getJazzTokenFeatureName(getProductName());
			setFeatureName(featName);
		}
		
		featName = getFeatureName();
		this.logger.debug("FeatureName after updating=" + getFeatureName());

		int featID = FeatureMap.getInstance().getID(featName + "#" + getFeatureType());
		if (featID <= 0) {
			LicenseDataManagerUtilities.AddThisFeature(featName, this);
			featID = FeatureMap.getInstance().getID(featName + "#" + getFeatureType());
		}

		if (LicenseServerMap.getInstance().getID(getLicHostPort()).intValue() > 0) {
			servedLicKey = ServedLicenseMap.getInstance().getID(featID + "#" + getLicHostPort());
			if (servedLicKey <= 0) {
				LicenseDataManagerUtilities.AddThisFeatureSupport(featName, this);
				servedLicKey = ServedLicenseMap.getInstance().getID(featID + "#" + getLicHostPort());
			}
		} else {
			LicenseDataManagerUtilities.AddthisServer(getLicHostPort(), this);
		}

		servedLicKey = ServedLicenseMap.getInstance().getID(featID + "#" + getLicHostPort());
		if (servedLicKey <= 0) {
			LicenseDataManagerUtilities.AddThisFeatureSupport(featName, this);
			servedLicKey = ServedLicenseMap.getInstance().getID(featID + "#" + getLicHostPort());
		}
		// The counts are bound as strings, so conversion to the column type is left to the driver
		// and database.
		ps.setTimestamp(1, new Timestamp(getTimePeriod().getTime()));
		ps.setInt(2, servedLicKey);
		ps.setString(3, getPeakUsage());
		ps.setString(4, getPeakDenial());
		ps.setString(5, getTotalUsage());
		if (getRoleName() == null) {
			ps.setNull(6, 5);
		} else {
			ps.setString(6, getRoleName());
		}
	}

	public String getDefShort()
	{
		String def = " (time_of_day, served_license_id, concurrent_peak_usage, concurrent_peak_denial, token_distribution, role_name) ";
		return def;
	}
	
	/**
	 * Logs are categorized under the runtime class name.
	 */
	private Logger logger = LogManager.getLogger(getClass().getName());

	/**
	 * A missing role comes back as the four-character text "null", which is what toDBString quotes
	 * and what the stored procedure receives.
	 */
	public String getRoleName() {
		return roleName == null ? "null" : this.roleName;
	}
	
	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}
	
	@Override
	public String getStoreProcHeader() {
		// Ten input parameters are followed by one integer output, which is registered last in
		// AssembleStringForSP.
		return "{call insert_all_user_fact (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}";
	}

	/**
	 * Returns false without binding anything when the product is null or the text "null". Returns
	 * true once all eleven parameters are set, and false if binding throws SQLException.
	 */
	@Override
	public boolean AssembleStringForSP(CallableStatement ps) {
		int retID = 0;
		String licServerName = getLicHostPort();
		// The host-port is split at its last underscore, so "lichost_27000" gives server "lichost"
		// and port "27000". A value without an underscore makes substring(0, -1) throw, and this
		// happens before the product check.
		String serverName = licServerName.substring(0, licServerName.lastIndexOf('_'));
		String portNo = licServerName.substring(licServerName.lastIndexOf('_') + 1);
		String featName = this.getFeatureName();
		if (this.getProductName() == null || this.getProductName().equals("null")) {
			return false;
		}
		if ((featName == null) || (featName.isEmpty()) || (featName.equals("JazzToken"))) {
            featName = LicenseDataManagerUtilities.getJazzTokenFeatureName(this.getProductName());
            this.setFeatureName(featName);
        }
		try {
			ps.setTimestamp(1, new Timestamp(getTimePeriod().getTime()));
			ps.setString(2, featName);
			ps.setString(3, getProductName());
			// A feature type of 0 is sent as 1, while every other type is sent unchanged.
			ps.setInt(4, getFeatureType() == 0 ? 1 : getFeatureType());
			ps.setString(5, "ibmratl");
			ps.setString(6, serverName);
			ps.setString(7, portNo);
			// Counts must be numeric text, because a NumberFormatException is not caught here.
			// Total usage is not passed to the procedure.
			ps.setInt(8, Integer.parseInt(this.getPeakUsage()));
			ps.setInt(9, Integer.parseInt(this.getPeakDenial()));
			ps.setString(10, this.getRoleName());
			ps.registerOutParameter(11, java.sql.Types.INTEGER);
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
}
