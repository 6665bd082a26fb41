/*
 * Declares a public class named ChangeEventResource with no fields or methods.
 */
package com.ibm.rcl.reporting.chargeback.trs;

public class ChangeEventResource {

}
