/*
 * Represents one license server row for LICENSE_SERVER, holding its name, host-and-port string and
 * server type. It binds those three values into a plain insert or the insert_license_server
 * procedure, and its host-and-port string serves as its map key.
 */
package com.ibm.rcl.data;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class LicenseServer extends LicenseData {
	private String serverName;
	/**
	 * Host-and-port text that AddthisServer splits at its last underscore to get serverName; also
	 * the value getKeyForMap returns.
	 */
	private String server_port;
    private String serverType;

	public LicenseServer() {
		fact_Type = factType.SERVER;
	}

	public String toString() {
		return new String("LicenseServer [derbyIndex=" + getDerbyIndex()
				+ ", factType=" + fact_Type + ", serverName=" + serverName
				+ ", port=" + server_port + ", serverType="+serverType+"]");
	}
	public String getServerName() {
		return serverName;
	}
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
    public String getServerType() {
		return serverType;
	}
	public void setServerType(String serverType) {
		this.serverType = serverType;
	}
	public String toDBString() 
	{
		String retString = " ('" + serverName + "', '"
				+ server_port  + "', '" + serverType + "') ";
		return retString;
	}

	public String getDef() {
		String def = " (license_server_name, hostname_portnumber, server_type)  values (?,?,?)";
		return def;
	}

	public String getTableName() {
		return " LICENSE_SERVER ";
	}

	public String getServer_port() {
		return server_port;
	}

	public void setServer_port(String server_port) {
		this.server_port = server_port;
	}
	/**
	 * Ignores the result set and returns 0; nothing is recorded from query results for servers.
	 */
	public int callback(ResultSet rs) {
		return 0;
	}

	@Override
	public String getKeyForMap() {
		return server_port;
	}

	@Override
	public void AssembleString(PreparedStatement ps) throws SQLException {
		
		ps.setString(1, serverName );
		ps.setString(2, server_port);
		ps.setString(3, serverType);
	}

	@Override
	public String getDefShort() {
		String def = " (license_server_name, hostname_portnumber, server_type) ";
		return def;
	}

	@Override
	public String getStoreProcHeader() {
		return "{call insert_license_server  (?, ?, ?, ?)}";
	}

	/**
	 * Binds the three inputs and registers parameter 4 as a VARCHAR output; binding errors are
	 * printed and reported as false.
	 */
	@Override
	public boolean AssembleStringForSP(CallableStatement ps) {
		try {
			ps.setString(1, serverName);
			ps.setString(2, server_port);
			ps.setString(3, serverType);
			ps.registerOutParameter(4, java.sql.Types.VARCHAR);

		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

}
