/*
 * Holds one license denial event: when it happened, the user and host involved, the feature,
 * product, role name and type, the reason, and the counts of licenses and attempts. Each JSON key
 * appears with the same @JsonProperty on the field, the getter and the setter, so Jackson reads
 * and writes all three under one name.
 */
package com.ibm.rcl.converter.data;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DenialActivity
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

	@JsonProperty("Reason")
    public String getReason() { return(reason); }

	@JsonProperty("Licenses")
    public Integer getLicenses() { return(licenses); }

	@JsonProperty("Attempts")
    public Short getAttempts() { return(attempts); }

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

	@JsonProperty("Reason")
    public void setReason(String reason) { this.reason = reason; }

	/**
	 * Takes a primitive int, so this setter cannot store null, and the value is boxed into the
	 * Integer field.
	 */
	@JsonProperty("Licenses")
	public void setLicenses(int licenses) { this.licenses = licenses; }

	/**
	 * Takes a primitive short, so a caller holding an int count above 32767 must narrow it before
	 * passing it here.
	 */
	@JsonProperty("Attempts")
	public void setAttempts(short attempts) { this.attempts = attempts; }


	@Override
	public String toString()
	{
		// Joins all ten fields with "===" in field order. Null strings print as "null", and the
		// two counts print 0 when never set.
		return(time+"==="+username+"==="+host+"==="+feature+"==="+product+"==="+elmRoleName+"==="+type+"==="+reason+"==="+licenses+"==="+attempts);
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

	@JsonProperty("Reason")
	private String reason = null;

	/**
	 * Both counts default to 0, so a record whose JSON omits them reads zero instead of null.
	 */
	@JsonProperty("Licenses")
	private Integer licenses = 0;

	@JsonProperty("Attempts")
	private Short attempts = 0;
}
