/*
 * Holds a credential vault slot name and its integer slot type. Both are set in the constructor,
 * have no setters, and are returned through the ICVEntryInfo getters.
 */
package com.ibm.etools.portlet.wizard.ibm.internal;

import com.ibm.etools.portlet.credentialvault.model.ICVEntryInfo;

public class CredentialVaultEntryInfo implements ICVEntryInfo {

	private String slotName;
	private int slotType;

	public CredentialVaultEntryInfo(String slotName, int type){
		this.slotName = slotName;
		this.slotType = type;
	}
	
	public String getSlotName() {
		return slotName;
	}

	public int getSlotType() {
		return slotType;
	}

}
