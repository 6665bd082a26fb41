/* Stand-in for the JSF tools' faces-config helper, which can't be had here: it adds a parsed
   faces-config document to the cache. */
package com.ibm.etools.jsf.util.internal;

import org.eclipse.core.runtime.IPath;
import org.w3c.dom.Document;

public final class FacesConfigUtil {
    private FacesConfigUtil() {
    }

    public static void loadFacesConfig(JsfInfoCache cache, Document doc, int source, IPath path, boolean editable) {
        cache.facesConfigs.add(doc);
    }
}
