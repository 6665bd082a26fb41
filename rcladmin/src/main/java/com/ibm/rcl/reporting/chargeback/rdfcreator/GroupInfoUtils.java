/*
 * Declares a public class named GroupInfoUtils with no fields or methods.
 */
package com.ibm.rcl.reporting.chargeback.rdfcreator;

public class GroupInfoUtils {
}
