package com.ibm.rcl.client.admin.core;

/**
 * Model class that is implemented as singleton. It holds the system wide
 * master lists of Products and Features.
 * 
 */
public class Model {

	// system wide singleton object
	private static Model instance = new Model();

	/**
	 * The setters replace the whole list; anyone still holding the previous list keeps the old
	 * object.
	 */
	private FeatureList featuresMasterList;
	private ProductList productsMasterList;

	public FeatureList getFeaturesMasterList() {
		return featuresMasterList;
	}

	public void setFeaturesMasterList(FeatureList featuresMasterList) {
		this.featuresMasterList = featuresMasterList;
	}

	public ProductList getProductsMasterList() {
		return productsMasterList;
	}

	public void setProductsMasterList(ProductList productsMasterList) {
		this.productsMasterList = productsMasterList;
	}

	/**
	 * The private constructor means the only instance is the one created when the class loads.
	 */
	private Model() {
		featuresMasterList = new FeatureList();
		productsMasterList = new ProductList();
	}

	// singleton object creation only through this call
	public static Model getInstance() {
		return instance;
	}

}
