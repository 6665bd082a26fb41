/*
 * Holds one license usage record: time, user, host, feature, product, role name and type, with the
 * hours the license was held and the hours the product was used. Each JSON key is declared with
 * the same @JsonProperty name on the field, the getter and the setter, so Jackson reads and writes
 * all three as a single property.
 */
package com.ibm.rcl.converter.data;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LicenseActivity
{
	@JsonProperty("Time")
    public String getTime() { return(time); }

	@JsonProperty("Username")
    public String getUsername() { return(username); }

	@JsonProperty("Host")
    public String getHost() { return(host); }

	@JsonProperty("Feature")
    public String getFeature() { return(feature); }

	@JsonProperty("Product")
    public String getProduct() { return(product); }

	@JsonProperty("ELMRoleName")
    public String getElmRoleName() { return(elmRoleName); }

	@JsonProperty("Type")
    public String getType() { return(type); }

	@JsonProperty("LicenseHours")
    public Double getLicenseHours() { return(licenseHours); }

	@JsonProperty("ProductUsageHours")
	public Double getProductUsageHours() { return(productUsageHours); }

	@JsonProperty("Time")
    public void setTime(String time) { this.time = time; }

	@JsonProperty("Username")
    public void setUsername(String username) { this.username = username; }

	@JsonProperty("Host")
    public void setHost(String host) { this.host = host; }

	@JsonProperty("Feature")
    public void setFeature(String feature) { this.feature = feature; }

	@JsonProperty("Product")
    public void setProduct(String product) { this.product = product; }

	@JsonProperty("ELMRoleName")
    public void setElmRoleName(String elmRoleName) { this.elmRoleName = elmRoleName; }

	@JsonProperty("Type")
    public void setType(String type) { this.type = type; }

	@JsonProperty("LicenseHours")
    public void setLicenseHours(Double licenseHours) { this.licenseHours = licenseHours; }

	@JsonProperty("ProductUsageHours")
	public void setProductUsageHours(Double productUsageHours) { this.productUsageHours = productUsageHours; }


	@Override
	public String toString()
	{
		// Joins all nine fields with "===" in field order. Unset strings print as "null" and unset
		// hours as "0.0".
		return(time+"==="+username+"==="+host+"==="+feature+"==="+product+"==="+elmRoleName+"==="+type+"==="+licenseHours+"==="+productUsageHours);
	}

	@JsonProperty("Time")
	private String time = null;

	@JsonProperty("Username")
	private String username = null;

	@JsonProperty("Host")
	private String host = null;

	@JsonProperty("Feature")
	private String feature = null;

	@JsonProperty("Product")
	private String product = null;

	@JsonProperty("ELMRoleName")
	private String elmRoleName = null;

	@JsonProperty("Type")
	private String type = null;

	/**
	 * Both hour totals default to 0.0, so a record without these keys reports zero hours. The
	 * setters still accept null.
	 */
	@JsonProperty("LicenseHours")
	private Double licenseHours = 0.0;

	@JsonProperty("ProductUsageHours")
	private Double productUsageHours = 0.0;
}
