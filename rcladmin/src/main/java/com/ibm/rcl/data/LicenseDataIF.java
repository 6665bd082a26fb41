/*
 * Contract each license fact meets to describe its table and columns, bind itself to plain or
 * stored-procedure statements, and consume query results.
 */
package com.ibm.rcl.data;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public interface LicenseDataIF {
	
	String toDBString();
	String getDef();
	String getDefShort();
	String getTableName();
	int callback(ResultSet rs);
	String getKeyForMap();
	void AssembleString(PreparedStatement ps) throws SQLException;
	String getStoreProcHeader();
	boolean AssembleStringForSP(CallableStatement stmt);


}
