/* Stand-in for the portal tools' credential-vault model entry, which can't be had here: a vault
   slot's name and type. */
package com.ibm.etools.portlet.credentialvault.model;

public interface ICVEntryInfo {
    String getSlotName();

    int getSlotType();
}
