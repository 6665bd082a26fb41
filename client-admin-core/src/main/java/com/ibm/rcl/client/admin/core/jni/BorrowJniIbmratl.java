package com.ibm.rcl.client.admin.core.jni;

import com.ibm.rcl.client.admin.core.Feature;
import com.ibm.rcl.client.admin.core.UserServerEntry;

import org.apache.log4j.Logger;

/**
 * This is the Java-level Interface To Native C code of the
 * Client/Server Borrow integration use case.
 */
public class BorrowJniIbmratl extends BorrowJni {

	/**
	 * The single shared instance, created on the first getInstance call.
	 */
	private static BorrowJniIbmratl ibmratlRef = null;

	/**
	 * The constructor is private, so instances come only through getInstance, and the library load
	 * below happens in that one construction.
	 */
	private BorrowJniIbmratl(){

		if (Logger.getLogger(this.getClass().getName()).isDebugEnabled()){
			Logger.getLogger(this.getClass().getName()).debug
			(this.getClass().getName() +  "BorrowJniIbmratl: initialise");
		}

        /* Load the ibmratl borrowing lib */
		try{
			if (Logger.getLogger(this.getClass().getName()).isDebugEnabled()){
				Logger.getLogger(this.getClass().getName()).debug
				(this.getClass().getName() +  "BorrowJniIbmratl: Load IBMRATL Library");
			}		

			// The name is resolved through java.library.path with the platform prefix and suffix,
			// for example librcl_ibmratl_borrow.so or rcl_ibmratl_borrow.dll.
			System.loadLibrary("rcl_ibmratl_borrow");	
			
			if (Logger.getLogger(this.getClass().getName()).isDebugEnabled()){
				Logger.getLogger(this.getClass().getName()).debug
				(this.getClass().getName() +  "Done loading IBMRATL Library");
			}
			
		} catch(Throwable th){
			// Any load failure, including UnsatisfiedLinkError, is logged at error level and the
			// constructor still completes. getInstance then returns an instance whose native
			// methods have no library bound.
			Logger.getLogger(this.getClass().getName()).error
			(this.getClass().getName() +  "Failure to load IBMRATL Library" + th.getMessage());
		} 	
	}	

	/** 
	 * Retrieve the instance of the Borrow JNI Class
	 * @return BorrowJNI object
	 */
	public static BorrowJni getInstance (){

		// The first call creates the instance and loads the library. Later calls return the same
		// object.
		if ( ibmratlRef == null) {
			/* it's ok, we can call this constructor */
			ibmratlRef = new BorrowJniIbmratl();
		}
		return ibmratlRef;
	}

	@Override
	/**
	 * borrowFeatures
	 * 
	 * @param borrowFeatures - feature to borrow
	 * @param additionalServers - additional servers( both local and remote servers are set here)
	 * @return error/, success code return from borrowing atomic features attempt
	 */
	public int borrowFeatures(Feature borrowFeatures, UserServerEntry[] additionalServers){

		if (Logger.getLogger(this.getClass().getName()).isDebugEnabled()){
			Logger.getLogger(this.getClass().getName()).debug
			(this.getClass().getName() +  "BorrowJniIbmratl: Attempt to borrowLicenses");
		}
		// The server array is flattened to the port@host string before crossing into native code.
		// The native return code is passed back unchanged.
		int returnCodes = borrowLicensesForFeatures(borrowFeatures, super.getAdditionalLicenseServersAsString(additionalServers));
		if (Logger.getLogger(this.getClass().getName()).isDebugEnabled()){
			Logger.getLogger(this.getClass().getName()).debug
				(this.getClass().getName() +  "BorrowJniIbmratl: Attempt to borrowLicenses");
		}
		return returnCodes;
	}

	@Override
	/**
	 * returnFeatures
	 * 
	 * @param returnFeature - feature to return
	 * @param additionalServers - additional servers( both local and remote servers are set here)
	 * @return error/, success code return from returning atomic features attempt
	 */
	public int returnFeatures(Feature returnFeature,UserServerEntry[] additionalServers){

		if (Logger.getLogger(this.getClass().getName()).isDebugEnabled()){
			Logger.getLogger(this.getClass().getName()).debug
				("Entering" +this.getClass().getName() +  "BorrowJniIbmratl: Attempt to returnLicenses");
		}
		// As with borrowing, the servers go down as one ';'-joined port@host string, and the
		// native code is returned as is.
		int returnCodes = returnLicensesForFeatures(returnFeature, super.getAdditionalLicenseServersAsString(additionalServers));
		if (Logger.getLogger(this.getClass().getName()).isDebugEnabled()){
			Logger.getLogger(this.getClass().getName()).debug
				("Exiting" + this.getClass().getName() +  "BorrowJniIbmratl: Attempt to returnLicenses");
		}
		return returnCodes;
	}	

	@Override
	/**
	 * getBorrowStatus
	 * 
	 * @return all atomic features currently borrowed
	 */
	public Feature[] getBorrowStatus(){

		// The array comes straight from native code, with no copying or null check here.
		return getDetailsAboutBorrowedFeatures();
	}

	/**
	 * Native call to C
	 * 
     * @return locations of the borrow XMLs
     */
	private static native String[] getBorrowXMLLocations();	

	/**
	 * Native call to C
	 * 
     * @param: all "displayable" features available for borrowing on both local and remote servers
     * @return: all atomic features available for borrowing on both local and remote servers
     */
	private static native String[] getListOfBorrowableFeaturesFromLicenseServers(String[] allDisplayableFeatures, String additionalServersString);

	/**
	 * Native call to C
     *
     * @return details about the currently borrowed features
     */
	private static native Feature[] getDetailsAboutBorrowedFeatures();	

	/**
	 * Native call to C, borrows the given feature
	 * 
     * @return native return code of the borrow attempt
     */
	private static native int borrowLicensesForFeatures(Feature borrowFeatures, String additionalServersString);


	/**
	 * Native call to C, returns the given feature
	 * 
     * @return native return code of the return attempt
     */
	private static native int returnLicensesForFeatures(Feature returnFeature,String additionalServersString);

	@Override
	/**
	 * getListOfBorrowXMLLocations
	 * 
	 * @return: all locations where borrow-xmls have be interrogated for server/local info
	 */
	public String[] getListOfBorrowXMLLocations(){

		return getBorrowXMLLocations();
	}

	@Override
	/**
	 * getListOfBorrowableFeatures
	 * 
	 * @param allDisplayableFeatures: all "displayable" features available for borrowing on both local and
	 * 			   remote servers, i.e. corresponding to showAttribute in properties of feature in Borrow XMLs
	 * @param: additionalServers: list of additional servers a user has entered in the use to borrow licenses from
	 * 
	 * @return: all atomic features available for borrowing on both local and remote servers, i.e. corresponding to
	 * 		    showAttribute in properties of feature in Borrow XMLs
	 */
	public String[] getListOfBorrowableFeatures(String[] allDisplayableFeatures, UserServerEntry[] additionalServers){

		// The displayable list is passed through unchanged; only the servers are converted to the
		// joined string.
		return getListOfBorrowableFeaturesFromLicenseServers(allDisplayableFeatures, super.getAdditionalLicenseServersAsString(additionalServers));
	}
}
