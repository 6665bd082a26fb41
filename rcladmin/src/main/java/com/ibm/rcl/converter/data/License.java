/*
 * Describes one license entry: feature, product, daemon, version, issue and expiry dates,
 * quantity, token cost, source file name and server host and port, plus flags for newness and
 * current use. An entry is built either empty and filled through setters or Jackson, or filled at
 * once through the full constructor. JSON names come from the @JsonProperty annotations on the
 * fields, and getIdentifier joins a subset of fields into one string key.
 */
package com.ibm.rcl.converter.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class License
{
	/**
	 * Leaves every field at its declared default until a setter or Jackson fills it.
	 */
	public License()
	{
	}

	/**
	 * Sets every field except the two flags, which stay true. The expiryDate and issueDate
	 * arguments are stored in dateOfExpiry and dateOfIssue.
	 */
	public License(String feature, String product, String daemon, String version, String expiryDate, int quantity, String issueDate, int tokenCost, String licenseFileName, String serverHost, String serverPort)
	{
		this.feature = feature;
		this.product = product;
		this.daemon = daemon;
		this.version = version;
		this.dateOfExpiry = expiryDate;
		this.quantity = quantity;
		this.dateOfIssue = issueDate;
		this.tokenCost = tokenCost;
		this.licenseFileName = licenseFileName;
		this.serverHost = serverHost;
		this.serverPort = serverPort;
	}

    public String getFeature() { return(feature); }

    public String getProduct() { return(product); }

    public String getDaemon() { return(daemon); }

    public String getVersion() { return(version); }

    public String getDateOfExpiry() { return(dateOfExpiry); }

    public int getQuantity() { return(quantity); }

    public String getDateOfIssue() { return(dateOfIssue); }

    public int getTokenCost() { return(tokenCost); }

    @JsonIgnore
    public String getLicenseFileName() { return(licenseFileName); }

    @JsonIgnore
    public String getIdentifier()
    {
    	StringBuffer sb = new StringBuffer();
    	sb.append(feature).append("===").append(version).append("===").append(dateOfExpiry).append("===").append(dateOfIssue).append("===").append(tokenCost).append("===").append(licenseFileName);

    	return(sb.toString());
    }

    public String getServerHost() { return(this.serverHost); }

    public String getServerPort() { return(this.serverPort); }

    /**
     * Returns the new flag as the text "true" or "false".
     */
    public String getNewness() { return(String.valueOf(isNew)); }

    @JsonProperty("IsInUse")
    public boolean getIsInUse() { return(this.isInUse); }

    public void setFeature(String feature) { this.feature = feature; }

    public void setProduct(String product) { this.product = product; }

    public void setVersion(String version) { this.version = version; }

    public void setDaemon(String daemon) { this.daemon = daemon; }

    public void setExpiryDate(String expiryDate) { this.dateOfExpiry = expiryDate; }

    public void setQuantity(int quantity) { this.quantity = quantity; }

    public void setIssueDate(String issueDate) { this.dateOfIssue = issueDate; }

    public void setTokenCost(int cost) { this.tokenCost = cost; }

    public void setServerHost(String host) { this.serverHost = host; }

    public void setServerPort(String port) { this.serverPort = port; }

    public void setIsNew(boolean isNew) { this.isNew = isNew; }

    public void setIsInUse(boolean isInUse) { this.isInUse = isInUse; }

	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();

		sb.append("Feature :- ").append(feature)
		.append("; Version :- ").append(version)
		.append("; Expiry :- ").append(dateOfExpiry)
		.append("; Issued :- ").append(dateOfIssue)
		.append("; Quantity :- ").append(quantity)
		.append("; Token Cost :- ").append(tokenCost)
		.append("; File :- ").append(licenseFileName)
		.append("; Is new :- ").append(isNew);

		return(sb.toString());
	}

	@JsonProperty("Feature")
	private String feature = null;

	@JsonProperty("Product")
	private String product = null;

	@JsonProperty("Daemon")
	private String daemon = null;

	@JsonProperty("Version")
	private String version = null;

	@JsonProperty("DateOfExpiry")
	private String dateOfExpiry = null;

	@JsonProperty("Quantity")
	private int quantity = 0;

	@JsonProperty("DateOfIssue")
	private String dateOfIssue = null;

	/**
	 * Starts at -1 rather than 0, so an entry built with the empty constructor shows -1 until
	 * setTokenCost runs.
	 */
	@JsonProperty("TokenCost")
	private int tokenCost = -1;

	@JsonProperty("LicenseFileName")
	private String licenseFileName = null;

	@JsonProperty("ServerHost")
	private String serverHost = null;

	@JsonProperty("ServerPort")
	private String serverPort = null;

	/**
	 * Both flags start true, and neither constructor changes them; only setIsNew and setIsInUse
	 * do.
	 */
	@JsonProperty("IsNew")
	private boolean isNew = true;

	@JsonProperty("IsInUse")
	private boolean isInUse = true;
}
