package com.ibm.rcl.client.admin.core.jni;

import com.ibm.rcl.client.admin.core.Feature;
import com.ibm.rcl.client.admin.core.UserServerEntry;

/**
 * Common contract for the native borrow back ends. Subclasses supply the native calls and share
 * the server-list formatting below.
 */
public abstract class BorrowJni {

	/**
	 * borrowFeatures
	 * 
	 * @param borrowFeatures - feature to borrow
	 * @param additionalServers - additional servers( both local and remote servers are set here)
	 * @return error/, success code return from borrowing atomic features attempt
	 */
	public abstract int borrowFeatures(Feature borrowFeatures, UserServerEntry[] additionalServers);

	/**
	 * returnFeatures
	 * 
	 * @param returnFeature - feature to return
	 * @param additionalServers - additional servers( both local and remote servers are set here)
	 * @return error/, success code return from returning atomic features attempt
	 */
	public abstract int returnFeatures(Feature returnFeature, UserServerEntry[] additionalServers);


	/**
	 * getBorrowStatus
	 * 
	 * @return all atomic features currently borrowed
	 */
	public abstract Feature[] getBorrowStatus();

	/**
	 * getListOfBorrowableFeatures
	 * 
	 * @param: all "displayable" features available for borrowing on both local and
	 *          remote servers, i.e. corresponding to showAttribute in properties of
	 *          feature in Borrow XML
	 * @return: all atomic features available for borrowing on both local and
	 *          remote servers, i.e. corresponding to showAttribute in properties of
	 *          feature in Borrow XML
	 */
	public abstract String[] getListOfBorrowableFeatures(String[] allDisplayableFeatures, UserServerEntry[] additionalServers);


	/**
	 * getListOfBorrowXMLLocations
	 * @return locations of the borrow XMLs
	 */
	public abstract String[] getListOfBorrowXMLLocations();

	/**
	 * getAdditionalLicenseServersAsString, joins the servers as port@host separated by ';'
	 * @return the joined servers, or null if no servers are given
	 */
	public String getAdditionalLicenseServersAsString(UserServerEntry[] additionalServers){

		StringBuilder concatenatedStringOfServers = null;
		// A null array returns null, but an empty array returns an empty string, not null.
		if(additionalServers != null){
			concatenatedStringOfServers = new StringBuilder();
			for (int i = 0; i < additionalServers.length; i++) {
				// The separator goes only between entries, with no leading or trailing ';'. For
				// example, ports 27000 and 1717 on hosts alpha and beta give
				// "27000@alpha;1717@beta".
				if (i > 0) {
					concatenatedStringOfServers.append(";");
				}
				StringBuilder eachServerName = new StringBuilder();
				// The port comes before the host, giving the port@host form that every native call
				// in the subclasses receives.
				eachServerName.append(additionalServers[i].getPortVal());
				eachServerName.append("@");
		        eachServerName.append(additionalServers[i].getHostname());
				concatenatedStringOfServers.append(eachServerName.toString());
		    }   
		} else {
			concatenatedStringOfServers = null;
		}
		String finalStringOfServers = null;

		if(concatenatedStringOfServers != null){
			finalStringOfServers = concatenatedStringOfServers.toString();
		}
		return finalStringOfServers;
	}

}
