/* Stand-in for the web services tools' data-model element, which can't be had here: an element of a
   model, kept by the model that holds it. */
package com.ibm.etools.webservice.datamodel;

public class BasicElement {
}
