package com.ibm.rcl.reporting.chargeback.groupmanagement;

import java.io.Serializable;

/*
 * The user of this application who created a chargeback group.
 */
public class ARTUser implements Serializable {

    private static final long serialVersionUID = 1L;
    private final String loginID;

    public ARTUser(String loginID) {
        this.loginID = loginID;
    }

    public String getLoginID() {
        return loginID;
    }
}
