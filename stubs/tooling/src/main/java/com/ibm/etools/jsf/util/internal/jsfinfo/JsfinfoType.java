/* Stand-in for the JSF tools' jsfinfo model root, which can't be had here: the info documents
   loaded into it. */
package com.ibm.etools.jsf.util.internal.jsfinfo;

import java.util.List;

import org.w3c.dom.Document;

public interface JsfinfoType {
    List<Document> getDocuments();
}
