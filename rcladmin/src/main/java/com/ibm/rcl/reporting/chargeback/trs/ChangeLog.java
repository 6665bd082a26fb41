/*
 * Declares a serializable class named ChangeLog with no fields or methods.
 */
package com.ibm.rcl.reporting.chargeback.trs;

import java.io.Serializable;

public class ChangeLog implements Serializable {

}
