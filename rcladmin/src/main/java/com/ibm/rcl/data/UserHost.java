/*
 * Describes one user and host pair as a row of the user_host table and supplies what a caller
 * needs to write it: column list, placeholder definition, values bound to a prepared statement or
 * to the insert_user_host stored procedure, and a map key. After an insert, callback reads the
 * generated id from the result and records it in UserHostMap under that key, so later lookups can
 * turn the pair into its id.
 */
package com.ibm.rcl.data;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UserHost extends LicenseData {

	private String key;

	private String userName;
	private String HostName;

	public UserHost() {
		fact_Type = factType.USERHOST;
	}

	/**
	 * Hashes the same three fields that equals compares, so key takes part here even though
	 * getKeyForMap ignores it.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((HostName == null) ? 0 : HostName.hashCode());
		result = prime * result + ((key == null) ? 0 : key.hashCode());
		result = prime * result + ((userName == null) ? 0 : userName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		UserHost other = (UserHost) obj;
		if (HostName == null) {
			if (other.HostName != null)
				return false;
		} else if (!HostName.equals(other.HostName))
			return false;
		if (key == null) {
			if (other.key != null)
				return false;
		} else if (!key.equals(other.key))
			return false;
		if (userName == null) {
			if (other.userName != null)
				return false;
		} else if (!userName.equals(other.userName))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "UserHost [derbyIndex=" + getDerbyIndex() + ", factType=" + fact_Type + ", key=" + key + ", userName=" + userName + ", HostName=" + HostName + "]";
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getHostName() {
		return HostName;
	}

	public void setHostName(String hostName) {
		HostName = hostName;
	}

	public void setKey(String k) {
		key = k;
	}

	public String getKey() {
		return key;
	}

	@Override
	public String toDBString() {
		String retString = " ('" + userName + "', '" + HostName + "') ";
		return retString;
	}

	@Override
	public String getDef() {
		String def = " (username, hostname )  values (?,?)";
		return def;
	}

	@Override
	public String getTableName() {
		return " user_host ";
	}

	@Override
	public int callback(ResultSet rs) {
		try {
			if (rs.next()) {
				// add the generated id to the map
				UserHostMap.getInstance().insert(this, rs.getInt(1));
			}
		} catch (SQLException e) {
			logger.error("A SQL execution error has ocurred.");
			logger.debug("Exception in UserHost to get :" + this);
			logger.error(e.getMessage(), e);
			e.printStackTrace();
			return 0;
		}
		return 0;
	}

	@Override
	public String getKeyForMap() {
		// Example: userName "u1" and host "h1" give "u1-h1", and a null field appears as the text
		// null. UserHostMap.getID builds the same string.
		String key = getUserName() + "-" + getHostName();
		return key;
	}

	@Override
	public void AssembleString(PreparedStatement ps) throws SQLException {
		ps.setString(1, userName);
		ps.setString(2, HostName);
	}

	@Override
	public String getDefShort() {
		return " (username, hostname )";
	}

	@Override
	public String getStoreProcHeader() {
		return "{call insert_user_host (?,?,?)}";
	}

	/**
	 * Parameters 1 and 2 match the two input placeholders of getStoreProcHeader, and the third is
	 * registered as the INTEGER output. Returns false if any binding throws.
	 */
	@Override
	public boolean AssembleStringForSP(CallableStatement ps) {

		try {
			ps.setString(1, userName);
			ps.setString(2, HostName);
			ps.registerOutParameter(3, java.sql.Types.INTEGER);
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	private Logger logger = LogManager.getLogger(UserHost.class);
}
