/*
 * Mutable holder for one license server entry: a name, a type, and a host-and-port string kept as
 * a single unsplit value. Every field starts as null.
 */
package com.ibm.icl.database.entities;

public class LicenseServer
{
	public String getName()
	{
		return name;
	}
	
	public String getHostnamePortnumber()
	{
		return hostnamePortnumber;
	}
	
	public String getType()
	{
		return type;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public void setHostnamePortnumber(String hostnamePortnumber)
	{
		this.hostnamePortnumber = hostnamePortnumber;
	}
	
	public void setType(String type)
	{
		this.type = type;
	}
	
	private String name=null;
	
	private String hostnamePortnumber=null;
	
	private String type=null;

}
