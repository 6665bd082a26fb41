/*
 * Represents one row of chargeback_group_user holding a single user name. After the insert,
 * callback records the generated ID in ChargebackUserMap under that name, and
 * ChargebackGroupActionDetails looks up user IDs there. The stored-procedure path is a no-op that
 * returns true.
 */
package com.ibm.rcl.data;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ChargebackUser extends LicenseData {
	
	private String 			userName;
	/**
	 * Not filled by callback, which puts the generated ID only into the map.
	 */
	private int				userID;
	
	public ChargebackUser() {
		fact_Type = factType.GROUP_USER_FACT;
	}
	
	public String toDBString()
	{
		String retString = " ('" + userName + "')";
		return retString;
	}
	
	public String getDef()
	{
		String def = " ( USERNAME )  values (?)";
		return def;
	}
	
	public String getDefShort()
	{
		String def = " ( USERNAME )";
		return def;
	}

	public String getTableName()
	{
		return " chargeback_group_user ";
	}
	
	/**
	 * Maps the first returned ID to userName and always returns 0. A SQLException is logged, not
	 * rethrown.
	 */
	public int callback(ResultSet rs){
		try {
			if(rs.next()) {
				//Populate the ID into the map
				ChargebackUserMap.getInstance().insert(this, rs.getInt(1));
			}
		} catch (SQLException e) {
			logger.error("A SQL execution error has ocurred.");
			this.logger.debug("Exception in ChargebackUser to get :" + this);
			this.logger.error(e.getMessage(), e);
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Keys by user name, so two users with the same name share one map entry.
	 */
	public String getKeyForMap()
	{
		return userName;
	}
	
	public void AssembleString(PreparedStatement ps) throws SQLException
	{
		ps.setString(1, userName);
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	private Logger logger = LogManager.getLogger(FeatureFact.class);
	
	@Override
	public String getStoreProcHeader() {
		return null;
	}

	@Override
	public boolean AssembleStringForSP(CallableStatement ps) {
		return true;
	}
}
