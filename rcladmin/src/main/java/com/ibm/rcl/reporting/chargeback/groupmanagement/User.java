package com.ibm.rcl.reporting.chargeback.groupmanagement;

import java.io.Serializable;

/*
 * A member of a chargeback group, known by the value of the user attribute
 * that the LDAP configuration maps (or the name given in an uploaded list).
 */
public class User implements Serializable {

    private static final long serialVersionUID = 1L;
    private final String mappedAttributeValue;

    public User(String mappedAttributeValue) {
        this.mappedAttributeValue = mappedAttributeValue;
    }

    public String getMappedAttributeValue() {
        return mappedAttributeValue;
    }
}
