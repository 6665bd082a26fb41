/*
 * Holds one denial record for JSON exchange through Jackson: each property carries the same
 * capitalized JSON key on its field, its getter and its setter, so renaming a key means changing
 * all three places together. toString flattens the record into one comma-separated line.
 */
package com.ibm.rcl.reporting.datamodel;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DenialDetails
{
public DenialDetails()
{
}
	
@JsonProperty("Time")
public String getTime()
{
	return time;
}

@JsonProperty("Username")
public String getUsername()
{
	return username;
}

@JsonProperty("Host")
public String getHost()
{
	return host;
}

@JsonProperty("Product")
public String getProduct()
{
	return product;
}

@JsonProperty("ELMRoleName")
public String getElmRoleName()
{
	return elmRoleName;
}

@JsonProperty("Type")
public String getType()
{
	return type;
}

@JsonProperty("Licenses")
public Integer getLicenses()
{
	return licenses;
}

@JsonProperty("Attempts")
public Short getAttempts()
{
	return attempts;
}

@JsonProperty("Time")
public void setTime(String time)
{
	this.time = time;
}

@JsonProperty("Username")
public void setUsername(String username)
{
	this.username = username;
}

@JsonProperty("Host")
public void setHost(String host)
{
	this.host = host;
}

@JsonProperty("Product")
public void setProduct(String product)
{
	this.product = product;
}

@JsonProperty("ELMRoleName")
public void setElmRoleName(String elmRoleName)
{
	this.elmRoleName = elmRoleName;
}

@JsonProperty("Type")
public void setType(String type)
{
	this.type = type;
}

/**
 * Takes a primitive int, so a value set through here can never make the boxed field null; before
 * any call the field holds 0, not null.
 */
@JsonProperty("Licenses")
public void setLicenses(int licenses)
{
	this.licenses = licenses;
}

@JsonProperty("Attempts")
public void setAttempts(short attempts)
{
	this.attempts = attempts;
}

@Override
public String toString()
{
	// The order is fixed: time, username, host, product, ELM role name, type, licenses, attempts.
	// A string field still null prints as the text "null", and a comma inside a value is written
	// as is.
	return this.time+","+this.username+","+this.host+","+this.product+","+this.elmRoleName+","+this.type+","+this.licenses+","+this.attempts;
}

@JsonProperty("Time")
private String time = null;
@JsonProperty("Username")
private String username = null;
@JsonProperty("Host")
private String host = null;
@JsonProperty("Product")
private String product = null;
@JsonProperty("ELMRoleName")
private String elmRoleName = null;
@JsonProperty("Type")
private String type = null;
@JsonProperty("Licenses")
private Integer licenses = 0;
@JsonProperty("Attempts")
private Short attempts = (short)0;
}
