package com.ibm.rcl.client.admin.core.jni;

import com.ibm.rcl.client.admin.core.Feature;
import com.ibm.rcl.client.admin.core.UserServerEntry;

import org.apache.log4j.Logger;

/**
 * This is the Java-level Interface To Native C code of the
 * Client/Server Borrow integration use case.
 */
public class BorrowJniTelelogic extends BorrowJni {

	/**
	 * The single shared instance, created on the first getInstance call.
	 */
	private static BorrowJniTelelogic telelogicRef = null;

	/**
	 * The constructor is private, so the Telelogic library is loaded only while getInstance builds
	 * the instance.
	 */
	private BorrowJniTelelogic(){

		if (Logger.getLogger(this.getClass().getName()).isDebugEnabled()){
			Logger.getLogger(this.getClass().getName()).debug
			(this.getClass().getName() +  "BorrowJniTelelogic: initialise");
		}

        /* Load the telelogic borrowing lib */
		try{
			if (Logger.getLogger(this.getClass().getName()).isDebugEnabled()){
				Logger.getLogger(this.getClass().getName()).debug
				(this.getClass().getName() +  "BorrowJniTelelogic: Load Telelogic Library");
			}
			// The name is resolved through java.library.path with the platform prefix and suffix,
			// for example librcl_telelogic_borrow.so or rcl_telelogic_borrow.dll.
			System.loadLibrary("rcl_telelogic_borrow");
			if (Logger.getLogger(this.getClass().getName()).isDebugEnabled()){
				Logger.getLogger(this.getClass().getName()).debug
				(this.getClass().getName() +  "Done loading Telelogic Library");
			}
		} catch(Throwable th){
			// A load failure is logged as an error, and construction still completes.
			Logger.getLogger(this.getClass().getName()).error
			(this.getClass().getName() +  "Failure to load Telelogic Library" + th.getMessage(), th);
		} 	
	}	

	/** 
	 * Retrieve the instance of the Borrow JNI Class
	 * @return BorrowJNI object
	 */
	public static BorrowJni getInstance (){

		// Created once and reused; later calls return the same object without reloading.
		if ( telelogicRef == null) {
			/* it's ok, we can call this constructor */
			telelogicRef = new BorrowJniTelelogic();
		}
		return telelogicRef;
	}

	@Override
	/**
	 * getBorrowStatus
	 * <br>
	 * @return all atomic features currently borrowed
	 */
	public Feature[] getBorrowStatus(){

		// The array comes straight from native code, with no copying or null check.
		return getDetailsAboutBorrowedFeatures();
	}

	
	// Native Interface Methods
	
	/**
	 * getListOfBorrowableFeatures
	 * 
	 * @param: all "displayable" features available for borrowing on both local and remote servers, i.e. corresponding to showAttribute in properties of feature in Borrow XML
	 * @return: all atomic features available for borrowing on both local and remote servers, i.e. corresponding to showAttribute in properties of feature in Borrow XML
	 */
	private static native String[] getListOfBorrowableFeaturesFromLicenseServers(String[] allDisplayableFeatures, String additionalServersString);

	/**
	 * getDetailsAboutBorrowedFeatures
	 * 
	 * @return details about the currently borrowed features
	 */
	private static native Feature[] getDetailsAboutBorrowedFeatures();	

	/**
	 * borrowLicensesForFeatures, borrows the given feature
	 * 
	 * @return native return code of the borrow attempt
	 */
	private static native int borrowLicensesForFeatures(Feature borrowFeatures,String additionalServersString);

	/**
	 * returnLicensesForFeatures, returns the given feature
	 * 
	 * @return native return code of the return attempt
	 */
	private static native int returnLicensesForFeatures(Feature returnFeatures,String additionalServersString);

	/**
	 * getBorrowPropertiesLocations
	 * @return locations of the borrow properties
	 */
	private static native String[] getBorrowPropertiesLocations();

	@Override
	/**
	 * getListOfBorrowableFeatures
	 * 
	 * @param allDisplayableFeatures , a list of features that the browser think are available
	 *  		for possible borrowing
	 * @param additionalServers - additional servers( both local and remote servers are set here)
	 * @return what atoms are available for borrowing
	 */
	public String[] getListOfBorrowableFeatures(String[] allDisplayableFeatures, UserServerEntry[] additionalServers){

		// The displayable list is passed unchanged, and the servers are joined as port@host with
		// ';' between them.
		return getListOfBorrowableFeaturesFromLicenseServers(allDisplayableFeatures, super.getAdditionalLicenseServersAsString(additionalServers));
	}	

	@Override
	/**
	 * borrowFeatures
	 * method that actually borrow features the "Telelogic" way
	 * 
	 * @param borrowFeature - feature to borrow
	 * @return native return code of the borrow attempt
	 */
	public int borrowFeatures(Feature borrowFeature, UserServerEntry[] additionalServers){

		// The native return code is returned without interpretation.
		return borrowLicensesForFeatures(borrowFeature, super.getAdditionalLicenseServersAsString(additionalServers));
	}

	@Override
	/**
	 * returnFeatures 
	 * method that actually return the borrowed features "telelogic" style
	 * 
	 * @param returnFeature - feature to return
	 * @return native return code of the return attempt
	 */
	public int returnFeatures(Feature returnFeature, UserServerEntry[] additionalServers){

		// This uses the same server-string conversion as borrowing, and the native result is
		// passed straight back.
		return returnLicensesForFeatures(returnFeature, super.getAdditionalLicenseServersAsString(additionalServers));
	}

	@Override
	/**
	 * getListOfBorrowXMLLocations 
	 * @return all locations where borrow-xmls have be interrogated for server/local info
	 */
	public String[] getListOfBorrowXMLLocations(){

		// This back end declares no XML-locations call, so this answer comes from the
		// properties-locations native method instead.
		return getBorrowPropertiesLocations();
	}
}
