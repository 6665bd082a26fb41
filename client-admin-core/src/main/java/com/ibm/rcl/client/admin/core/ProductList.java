package com.ibm.rcl.client.admin.core;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * ProductList class that represents a list of Products. It is not a simple
 * ArrayList but an explicit HashMap that has mapping between ProductID(Which is
 * String) and Products 
 * Can perform operations such as add, remove, trim and update on the list.
 * 
 */
public class ProductList {

	/**
	 * Keys are product names exactly as given. add rejects names that differ only in case, but
	 * getProduct and remove look up the exact key.
	 */
	private HashMap<String, Product> productMap;

	
	public ProductList() {
		super();
		productMap = new HashMap<String, Product>();
	}//end of class constructor

	public ProductList(HashMap<String, Product> map) {
		super();
		productMap = new HashMap<String, Product>();
		// This copies through add, so names that differ only in case collapse to whichever comes
		// first in HashMap order.
		Iterator iterator = map.entrySet().iterator();
		while(iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			Product p = (Product)entry.getValue();
			add(p);
		}
	}//end of class constructor

	// add the product to the current map. If it is already in the map, do nothing
	// If the product name exists already, then this function will not add the product
	public synchronized void add(Product product) {
		boolean found = false;
		// This is a linear scan for a case-insensitive match; an existing product is never
		// replaced.
		Iterator iterator = productMap.entrySet().iterator();
		while(iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			Product p = (Product)entry.getValue();
			if(product.getName().equalsIgnoreCase(p.getName())) {
				found = true;
				break;
			}
		}//end of while statement
		if(false == found)
			productMap.put(product.getName(), product);
	}//end of add(Product) method

	// remove the product with the given name from the map
	public synchronized void remove(String productName) {
		productMap.remove(productName);
	}

	//get all products available in the static list
	public synchronized Product[] getAllProducts() {
		Product[] productArray= new Product[productMap.size()];

		Iterator iterator = productMap.entrySet().iterator();
		int i = 0;
		while(iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			Product product = (Product)entry.getValue();
			productArray[i] = product;
			i++;
		}
		return productArray;
	}

	//gets all features associated with the given product
	public synchronized Feature[] getFeatures (String productName) {
		// An unknown name gives a null Product here, and the next line throws
		// NullPointerException.
		Product p = productMap.get(productName);
		Feature[] fArray = p.getFeatures();
		return fArray;
	}

	//get products that are having the same feature
	//get a feature and get a list of products that consistute of the passed feature
	public synchronized ProductList  getProducts (Feature feature) {
		ProductList pList = new ProductList();
		Iterator iterator = productMap.entrySet().iterator();
		while(iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			Product product = (Product)entry.getValue();
			List<Feature> featureList = Arrays.asList(product.getFeatures());
			// contains compares by identity, so only products holding this exact Feature object
			// are collected.
			if(featureList.contains(feature) )
				pList.add(product);
		}
		return pList;
	}

	//get a product with the given product name
	public synchronized Product getProduct(String productName) {
		return productMap.get(productName);
	}

	//trim the product map so that only products whose features are all in the
	//given feature names remain in the map; the others are deleted
	public synchronized void trim(String[] fNames) {
		// A product with no features always stays, because containsAll of an empty list is true.
		if(null == fNames) {
			productMap.clear();
			return;
		}
		List<String> featureList = Arrays.asList(fNames);
		Collection c = productMap.values();
		Iterator<Product> itr = c.iterator();
		while(itr.hasNext()) {
			Product p = itr.next();
			String[] featureNames = p.getFeatureNames();
			// Removing through the values() iterator removes the map entry; feature names are
			// compared case-sensitively.
			if(!featureList.containsAll(Arrays.asList(featureNames)))
				itr.remove();
		}
	}

	//update the products borrow status(for each product, invoke Product.reCalculate() api )
	public synchronized void synchBorrowStatus() {
		Collection c = productMap.values();
		Iterator<Product> itr = c.iterator();
		while(itr.hasNext()) {
			Product p = itr.next();
			p.reCalculateBorrowStatus();
			//before re-calculating the product's borrow date, make sure that
			//the product is in borrowed state (else calling this function may lead to
			//an IndexOutOfBounds exception)
			if(p.isBorrowed())
			  p.reCalculateBorrowDate();
		}
	}

	//To update the products with the new feature: a feature with the same
	//name in a product's featurelist is replaced by it
	public synchronized void updateFeatures(Feature fObj) {
		//Search for the feature which needs to be updated
		Iterator iterator = productMap.entrySet().iterator();
		// Every product holding a feature of this name, ignoring case, receives the same Feature
		// object.
		while(iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			Product product = (Product)entry.getValue();
			product.updateFeatures(fObj);
		}	
	}

	//clear the product map
	public void cleanup() {
		productMap.clear();
	}

}
