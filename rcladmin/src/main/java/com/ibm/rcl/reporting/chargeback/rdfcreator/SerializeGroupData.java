/*
 * Declares a serializable class with no fields, so instances carry no state.
 */
package com.ibm.rcl.reporting.chargeback.rdfcreator;

import java.io.Serializable;

public class SerializeGroupData implements Serializable {
}
