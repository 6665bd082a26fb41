/*
 * Carries one per-product denial summary for a time value, serialized by Jackson under the keys
 * Time, Product, UniqueUsers and LicensesDenied. The UniqueUsers key maps to the field
 * noOfUniqueUsers, not to a field of that name.
 */
package com.ibm.rcl.reporting.datamodel;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DenialSummary
{
public DenialSummary()
{
}
	
@JsonProperty("Time")
public String getTime()
{
	return this.time;
}

@JsonProperty("Product")
public String getProduct()
{
	return this.product;
}

@JsonProperty("UniqueUsers")
public Integer getUniqueUsers()
{
	return this.noOfUniqueUsers;
}

@JsonProperty("LicensesDenied")
public Integer getLicensesDenied()
{
	return this.licensesDenied;
}

@JsonProperty("Time")
public void setTime(String time)
{
	this.time = time;
}

@JsonProperty("Product")
public void setProduct(String product)
{
	this.product = product;
}

@JsonProperty("UniqueUsers")
public void setUniqueUsers(int noOfUniqueUsers)
{
	this.noOfUniqueUsers = noOfUniqueUsers;
}

@JsonProperty("LicensesDenied")
public void setLicensesDenied(int licensesDenied)
{
	this.licensesDenied = licensesDenied;
}

@Override
public String toString()
{
	// Prints time, product, unique users and licenses denied in that order, separated by commas;
	// unset counts print as 0 and unset strings as "null".
	return this.time+","+this.product+","+this.noOfUniqueUsers+","+this.licensesDenied;
}

@JsonProperty("Time")
private String time = null;
@JsonProperty("Product")
private String product = null;
@JsonProperty("UniqueUsers")
private Integer noOfUniqueUsers = 0;
@JsonProperty("LicensesDenied")
private Integer licensesDenied = 0;
}
