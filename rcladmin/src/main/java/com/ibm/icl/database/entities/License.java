/*
 * Plain data holder for one license entry: an ID, a feature, a product, a daemon and a token cost.
 */
package com.ibm.icl.database.entities;

public class License
{
	public Short getID()
	{
		return ID;
	}
	
	public String getFeature()
	{
		return feature;
	}
	
	public String getProduct()
	{
		return product;
	}
	
	public String getDaemon()
	{
		return daemon;
	}
	
	public Short getTokenCost()
	{
		return tokenCost;
	}
	
	public void setID(short ID)
	{
		this.ID = ID;
	}
	
	public void setFeature(String feature)
	{
		this.feature = feature;
	}
	
	public void setProduct(String product)
	{
		this.product = product;
	}
	
	/**
	 * The field is a boxed Short, so the primitive short given to setID is autoboxed, and the
	 * default 0 is boxed too.
	 */
	private Short ID = 0;
	
	private String feature=null;
	
	private String product=null;
	
	private String daemon=null;
	
	private Short tokenCost=0;

}
