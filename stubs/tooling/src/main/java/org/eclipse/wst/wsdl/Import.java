/* Stand-in for WTP's WSDL model type Import (org.eclipse.wst.wsdl, which no registry serves): a WSDL
   import that also holds the schema it imports. */
package org.eclipse.wst.wsdl;

import org.eclipse.xsd.XSDSchema;

public interface Import extends javax.wsdl.Import {
    XSDSchema getSchema();
}
