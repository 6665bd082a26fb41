/* Stand-in for the JSF tools' jsfinfo model factory, which can't be had here: it makes empty
   jsfinfo roots. */
package com.ibm.etools.jsf.util.internal.jsfinfo;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

public interface JsfinfoFactory {
    JsfinfoFactory eINSTANCE = () -> {
        List<Document> documents = new ArrayList<>();
        return () -> documents;
    };

    JsfinfoType createJsfinfoType();
}
