/*
 * Holds one record of peak concurrent license usage: time, feature, product, role name, type, peak
 * count and denial count. Each JSON key, such as "Peak" or "ELMRoleName", carries the same
 * @JsonProperty on the field, the getter and the setter, so Jackson treats all three as one
 * property, and renaming a key means changing all three.
 */
package com.ibm.rcl.converter.data;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ConcurrentPeakUsage
{
	@JsonProperty("Time")
    public String getTime() { return(time); }

	@JsonProperty("Feature")
    public String getFeature() { return(feature); }

	@JsonProperty("Product")
    public String getProduct() { return(product); }

	@JsonProperty("ELMRoleName")
    public String getElmRoleName() { return(elmRoleName); }

	@JsonProperty("Type")
    public String getType() { return(type); }

	@JsonProperty("Peak")
    public Integer getPeak() { return(peak); }

	@JsonProperty("Denial")
    public Integer getDenial() { return(denial); }

	@JsonProperty("Time")
    public void setTime(String time) { this.time = time; }

	@JsonProperty("Feature")
    public void setFeature(String feature) { this.feature = feature; }

	@JsonProperty("Product")
    public void setProduct(String product) { this.product = product; }

	@JsonProperty("ELMRoleName")
    public void setElmRoleName(String elmRoleName) { this.elmRoleName = elmRoleName; }

	@JsonProperty("Type")
    public void setType(String type) { this.type = type; }

	@JsonProperty("Peak")
    public void setPeak(Integer peak) { this.peak = peak; }

	@JsonProperty("Denial")
	public void setDenial(Integer denial) { this.denial = denial; }


	@Override
	public String toString()
	{
		// Joins the fields from time through peak with "===" and leaves denial out. Unset strings
		// print as "null", e.g. "null===F===P===null===null===3".
		return(time+"==="+feature+"==="+product+"==="+elmRoleName+"==="+type+"==="+peak);
	}

	@JsonProperty("Time")
	private String time = null;

	@JsonProperty("Feature")
	private String feature = null;

	@JsonProperty("Product")
	private String product = null;

	@JsonProperty("ELMRoleName")
	private String elmRoleName = null;

	@JsonProperty("Type")
	private String type = null;

	/**
	 * Peak and denial start at 0 rather than null, so a record whose JSON lacks these keys still
	 * reports zero counts.
	 */
	@JsonProperty("Peak")
	private Integer peak = 0;

	@JsonProperty("Denial")
	private Integer denial = 0;
}
