package com.ibm.rcl.client.admin.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;

/**
 * FeatureList class that represents a list of features. Can perform operations
 * such as add, remove, update and trim on the list.
 * 
 */
public class FeatureList {
	
	/**
	 * Names are unique ignoring case only when features arrive through add; the array constructor
	 * copies without that check.
	 */
	private ArrayList<Feature> featureList;

	public FeatureList() {
		super();
		featureList = new ArrayList<Feature>();
	}
	
	public FeatureList(Feature[] fArray) {
		super();
		featureList = new ArrayList<Feature>(Arrays.asList(fArray));
	}
	
	/**
	 * This copies through add, so duplicate names collapse to the entry with the highest version.
	 */
	public FeatureList(ArrayList<Feature> featList) {
		featureList = new ArrayList<Feature>();
		for(int i=0;i<featList.size();i++) {
			add(featList.get(i));
		}
	}
		
	public synchronized void add(Feature feature) { 
		//check the name of the feature which needs to be added, if it does not match any
			//name of the features that are already there then add, else update existing feature with the
			//feature with higher version.
		boolean found =false;
		for (Feature feat : featureList) {
			if(feat.getName().equalsIgnoreCase(feature.getName())) {
				found = true;
				//update feature
				Float featVersion = new Float(feat.getVersion());
				// Versions compare as floats: "1.10" becomes 1.1 and ranks below "1.2". A
				// non-numeric version throws NumberFormatException. The kept entry keeps its
				// identity and only its fields are overwritten.
				if(featVersion.compareTo(new Float(feature.getVersion())) < 0) {
					feat.setVersion(feature.getVersion());
					feat.setBorrowed(feature.isBorrowed());
					feat.setDaemon(feature.getDaemon());
					feat.setDescription(feature.getDescription());
					feat.setExpiryDate(feature.getExpiryDate());
				}
				break;
			}
			
		}
		if(false == found)
			featureList.add(feature);
	}
	
	public Feature getFeature(String featureName) {
		for(Feature feat: featureList) {
			if(feat.getName().equalsIgnoreCase(featureName))
				return feat;
		}
		
		return null;
	}
	
	public void remove(String featureName) {
		for(Feature feat: featureList) {
			// Breaking right after the removal keeps the for-each iterator from throwing
			// ConcurrentModificationException.
			if(feat.getName().equals(featureName)) {
				featureList.remove(feat);
				break;
			}
		}		
	}
	
	// Get all the feature names from the FeatureList
	public String[] getAllFeatureNames() {
		int i = 0;
		String[] featNames = new String[featureList.size()];			
		for(Feature feat: featureList) {
			featNames[i++] = feat.getName();
		}
		return featNames;
	}
	
	// Retain only those features in the list whose names are in the given array
	public void trim(String[] stringArray) {
		
		// An empty array gives the same result, because the loop below removes every entry.
		if(null == stringArray) {	// no products in XML
			featureList.clear();
			return;
		}
		
		List<String> FeatList = Arrays.asList(stringArray);
		ListIterator<Feature> litr = featureList.listIterator();
		while(litr.hasNext()) {
			Feature f = litr.next();
			// Names are compared case-sensitively here, unlike add and getFeature.
			if(!FeatList.contains(f.getName()))
				litr.remove();
		}
		
	}
	
	//update the expirydate of specific feature to the
	//new result date
	public void setExpiryDate(String featureName, String date) {
		// There is no break, so every feature with exactly this name is updated.
		for (Feature feat : featureList) {
				if (feat.getName().equals(featureName)) {
					feat.setExpiryDate(date);
				}
		}
	}

	//cleanup all instance data
	public void cleanup() {
		featureList.clear();
	}
	
	public Feature[] getAllFeatures() {
		Feature[] fArray = new Feature[featureList.size()];
		return featureList.toArray(fArray);
	}

}
