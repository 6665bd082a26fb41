/* Stand-in for WTP's WSDL model type XSDSchemaExtensibilityElement (org.eclipse.wst.wsdl, which no
   registry serves): an inline schema of a WSDL's types, as DOM element and as XSD model. */
package org.eclipse.wst.wsdl;

import javax.wsdl.extensions.ExtensibilityElement;

import org.eclipse.xsd.XSDSchema;
import org.w3c.dom.Element;

public interface XSDSchemaExtensibilityElement extends ExtensibilityElement {
    Element getElement();

    XSDSchema getSchema();
}
