package com.ibm.rcl.client.admin.core.jni;

import com.ibm.rcl.client.admin.core.Feature;
import com.ibm.rcl.client.admin.core.UserServerEntry;

import org.apache.log4j.Logger;

/**
 * This is the Java-level Interface To Native C code of the
 * Client/Server Borrow integration use case.
 * 
 * it does the actual work of native call
 */
public class BorrowJniRational extends BorrowJni {

	/**
	 * The single shared instance, created on the first getInstance call.
	 */
	private static BorrowJniRational rationalRef = null;

	/**
	 * The constructor is private, so the Rational library is loaded only while getInstance builds
	 * the instance.
	 */
	private BorrowJniRational(){

		if (Logger.getLogger(this.getClass().getName()).isDebugEnabled()){
			Logger.getLogger(this.getClass().getName()).debug
			(this.getClass().getName() +  "BorrowJniRational: initialise");
		}

        /* Load the rational borrowing lib */
		try{

			if (Logger.getLogger(this.getClass().getName()).isDebugEnabled()){
				Logger.getLogger(this.getClass().getName()).debug
				(this.getClass().getName() +  "BorrowJniRational: Load Rational Library");
			}
			// The name is resolved through java.library.path with the platform prefix and suffix,
			// for example librcl_rational_borrow.so or rcl_rational_borrow.dll.
			System.loadLibrary("rcl_rational_borrow");
			if (Logger.getLogger(this.getClass().getName()).isDebugEnabled()){
				Logger.getLogger(this.getClass().getName()).debug
				(this.getClass().getName() +  "Done loading Rational Library");
			}
		} catch(Throwable th){
			// The failure is logged at error level and construction still finishes, so a caller
			// gets an instance even when no library is bound.
			Logger.getLogger(this.getClass().getName()).error
			(this.getClass().getName() +  "Failure to load Rational Library" + th.getMessage());
		} 	
	}	

	/** 
	 * Retrieve the instance of the Borrow JNI Class
	 * @return BorrowJNI object
	 */
	public static BorrowJni getInstance (){

		// Created once and reused, so later calls do not try to load the library again.
		if ( rationalRef == null) {
			/* it's ok, we can call this constructor */
			rationalRef = new BorrowJniRational();
		}
		return rationalRef;
	}

	@Override
	/**
	 * borrowFeatures
	 * 
	 * @param borrowFeature - feature to borrow
	 * @param additionalServers - additional servers( both local and remote servers are set here)
	 * @return error/, success code return from borrowing atomic features attempt
	 */
	public int borrowFeatures(Feature borrowFeature, UserServerEntry[] additionalServers){

		// The servers become a ';'-joined port@host string, or null when the array is null. The
		// native return code is returned unchanged.
		return borrowLicensesForFeatures(borrowFeature, super.getAdditionalLicenseServersAsString(additionalServers));
	}

	@Override
	/**
	 * returnFeatures
	 * 
	 * @param returnFeature - feature to return
	 * @param additionalServers - additional servers( both local and remote servers are set here)
	 * @return error/, success code return from returning atomic features attempt
	 */
	public int returnFeatures(Feature returnFeature, UserServerEntry[] additionalServers){

		// This uses the same server-string conversion as borrowing, and the native result is
		// passed straight back.
		return returnLicensesForFeatures(returnFeature, super.getAdditionalLicenseServersAsString(additionalServers));
	}	

	@Override
	/**
	 * getBorrowStatus
	 * 
	 * @return all atomic features currently borrowed
	 */
	public Feature[] getBorrowStatus(){

		// The result comes directly from native code without copying.
		return getDetailsAboutBorrowedFeatures();
	}

	/***********************************************/
	/************** Native Methods ********************/
	/**
	 * @return all locations where borrow-xmls have be interrogated for server/local info
	 */
	private static native String[] getBorrowXMLLocations();	

	/**
	 * getListOfBorrowableFeatures
	 * 
	 * @param: all "displayable" features available for borrowing on both local and remote servers, i.e. 
	 *         corresponding to showAttribute in properties of feature in Borrow XML
	 * @param additionalServersString - additional servers( both local and remote servers are set here)
	 * @return all atomic features available for borrowing on both local and remote servers, i.e. 
	 * 		   corresponding to showAttribute in properties of feature in Borrow XML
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
	private static native int borrowLicensesForFeatures(Feature borrowFeatures, String additionalServersString);

	/**
	 * returnLicensesForFeatures, returns the given feature
	 * 
	 * @return native return code of the return attempt
	 */
	private static native int returnLicensesForFeatures(Feature returnFeatures,String additionalServersString);

	@Override
	/**
	 * getListOfBorrowXMLLocations
	 * 
	 * @return: all locations where borrow-xmls have be interrogated for server/local info
	 */
	public String[] getListOfBorrowXMLLocations(){

		// A pass-through to the native location lookup.
		return getBorrowXMLLocations();
	}

	@Override
	/**
	 * getListOfBorrowableFeatures
	 * 
	 * @param allDisplayableFeatures: all "displayable" features available for borrowing on both local and
	 * 			remote servers, i.e. corresponding to showAttribute in properties of feature in Borrow XMLs
	 * @param: additionalServers : additional servers ( both local and remote servers are set here)
	 * 
	 * @return: all atomic features available for borrowing on both local and remote servers, i.e. corresponding
	 * 		 to showAttribute in properties of feature in Borrow XMLs
	 */
	public String[] getListOfBorrowableFeatures(String[] allDisplayableFeatures, UserServerEntry[] additionalServers){

		// Only the servers are converted; the displayable list goes to native code as given.
		return getListOfBorrowableFeaturesFromLicenseServers(allDisplayableFeatures, super.getAdditionalLicenseServersAsString(additionalServers));
	}
}
