package com.ibm.rcl.reporting.chargeback.groupmanagement;

/*
 * This is a factory class to return instances of class by hiding the creation
 * mechanism from clients.
 */
public class ARTGroupManagerFactory {

    /*
     * GroupManager is a singleton class and here we return
     * one instance of these classes based upon the GroupManager of the chargeback Group
     * @param : GroupManager - type of the GroupManager chargeback Group
     * @return : singleton instance of ARTGroupManager
     */
    public static ARTGroupManager getARTManager(GroupType gType) throws ARTGroupManagementException {
        // A null type gives null, and so does any type other than LDAP or CUSTOM, so callers must
        // check.
        if (gType == null) {
            return null;
        }
        if (gType.equals(GroupType.LDAP)) {
            // Each call returns the manager's shared instance, not a new object.
            return LDAPGroupManager.getInstance();
        } else if (gType.equals(GroupType.CUSTOM)) {
            return CustomGroupManager.getInstance();
        }

        return null;
    }
}
