/*
 * Mutable pairing of a user name with a host name under an int ID, defaulting to 0 and null.
 */
package com.ibm.icl.database.entities;

public class UserHost
{

	public int getID() {
		return ID;
	}

	public String getUser() {
		return user;
	}

	public String getHost() {
		return host;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setHost(String host) {
		this.host = host;
	}

	private int ID=0;
	private String user=null;
	private String host=null;
	
	
}
