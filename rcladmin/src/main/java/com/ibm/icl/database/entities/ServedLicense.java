/*
 * Mutable holder that links a short ID and a feature name to a host-and-port string. The ID
 * defaults to 0 and the strings to null.
 */
package com.ibm.icl.database.entities;

public class ServedLicense
{
	public short getID()
	{
		return ID;
	}

	public String getFeature()
	{
		return feature;
	}

	public String getHostnamePortnumber()
	{
		return hostnamePortnumber;
	}

	public void setID(short iD)
	{
		ID = iD;
	}

	public void setFeature(String feature)
	{
		this.feature = feature;
	}

	public void setHostnamePortnumber(
			String hostnamePortnumber
	)
	{
		this.hostnamePortnumber = hostnamePortnumber;
	}

	private short ID=0;

	private String feature=null;

	private String hostnamePortnumber=null;
}
