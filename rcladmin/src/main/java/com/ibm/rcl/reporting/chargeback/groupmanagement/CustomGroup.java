/*
 * Chargeback group of type CUSTOM that adds no fields; rows not typed LDAP load as this.
 */
package com.ibm.rcl.reporting.chargeback.groupmanagement;

import java.io.Serializable;

public class CustomGroup extends ChargebackGroup implements Serializable{
	private static final long serialVersionUID = 7684229133326292233L;
	
	
}
