/*
 * Represents one row of the chargeback_group table and renders it as a literal SQL tuple or as
 * prepared-insert parameters. After the insert, callback stores the generated ID in
 * ChargebackGroupMap under the group key, and ChargebackGroupAction later reads it back from
 * there. The stored-procedure path does nothing: the header is null and AssembleStringForSP binds
 * nothing and returns true.
 */
package com.ibm.rcl.data;

import com.ibm.icu.text.SimpleDateFormat;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ChargebackGroup extends LicenseData {
	private int				groupID;
	private String 			grpKey;
	private String 			grpName;
	private Date   			creationDate;
	private String 			createdBy;
	private Date   			lastModified;
	private int				groupStatus;
	private String			groupType;
	
	
	/**
	 * The defaults give a fixed creation time parsed with a hyphenated time pattern. lastModified
	 * shares the same Date object, so mutating one mutates the other.
	 */
	public ChargebackGroup() {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
		try {
			creationDate = fmt.parse("1980-01-01 07-50-15");
			createdBy = "rcladmin";
			lastModified = creationDate;
			groupStatus = 1;//Default
			groupType = "default";
		} catch (ParseException e) {
			e.printStackTrace();
		}
		fact_Type = factType.GROUP_FACT;
	}
	
	/**
	 * Values follow the column order of getDefShort. groupStatus is written inside quotes as text,
	 * and both dates use the yyyy-MM-dd HH:mm:ss form that TIMESTAMP wraps.
	 */
	public String toDBString()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = sdf.format(this.creationDate);
		String retString = " (TIMESTAMP('" + date + "'), '" + grpName + "', '"+grpKey + "','" + createdBy + "', " +
								"TIMESTAMP('" + sdf.format(this.lastModified) + "'), '" + groupStatus + "', '" + groupType + "' ) ";
		return retString;
	}
	
	public String getDef()
	{
		return " (time_of_day, group_name, group_key, created_by , last_modified, group_status, group_type)  values (?,?,?,?,?,?,?)";
	}
	
	public String getDefShort()
	{
		return " (time_of_day, group_name, group_key, created_by , last_modified, group_status, group_type)";
	}

	public String getTableName()
	{
		return " chargeback_group ";
	}
	
	/**
	 * Reads only the first row's first column as the generated ID and maps it by grpKey, so the
	 * key must be set before the insert. It always returns 0, and a SQLException is logged rather
	 * than thrown.
	 */
	public int callback(ResultSet rs){
		try {
			if(rs.next()) {
				groupID = rs.getInt(1);
				//Populate the ID into the map
				ChargebackGroupMap.getInstance().insert(this, groupID);
			}
		} catch (SQLException e) {
			logger.error("A SQL execution error has ocurred.");
			this.logger.debug("Exception in ChargebackGroup to get :" + this);
			this.logger.error(e.getMessage(),e);
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * The group key is the lookup key both in ChargebackGroupMap and in the actions that refer to
	 * this group.
	 */
	public String getKeyForMap()
	{
		return grpKey;
	}
	
	/**
	 * The seven bindings follow the placeholder order of getDef, and both dates must be non-null.
	 */
	public void AssembleString(PreparedStatement ps) throws SQLException
	{
		ps.setTimestamp(1, new Timestamp(creationDate.getTime()));
		ps.setString(2, grpName);
		ps.setString(3, grpKey);
		ps.setString(4, createdBy);
		ps.setTimestamp(5, new Timestamp(lastModified.getTime()));
		ps.setInt(6, groupStatus);
		ps.setString(7, groupType);
	}

	public String getGrpKey() {
		return grpKey;
	}

	public void setGrpKey(String grpID) {
		this.grpKey = grpID;
	}

	public String getGrpName() {
		return grpName;
	}

	public void setGrpName(String grpName) {
		this.grpName = grpName;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	@Override
	public String toString() {
		return "ChargebackGroup [" + groupID + "," + grpKey + "," + grpName + "," + creationDate
				+ "," + lastModified + "," + groupStatus + "," + groupType + "]";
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
