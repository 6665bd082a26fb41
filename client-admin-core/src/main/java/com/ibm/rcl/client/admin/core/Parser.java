package com.ibm.rcl.client.admin.core;

/**
 * Parser class; ReadXML currently performs no work.
 * 
 */
public class Parser {

	public void ReadXML(ProductList prod_list, FeatureList feature_list) {
		
	}

}
