/* Stand-in for the JSF tools' info cache loader, which can't be had here: it parses an info or
   faces-config file and adds it to the cache. Generating cache XML from a jar needs the tools' TLD
   scanner, which is not stood in for. */
package com.ibm.etools.jsf.util.internal;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.w3c.dom.Document;

public final class JsfInfoCacheLoader {
    private JsfInfoCacheLoader() {
    }

    public static Document getDocument(URL url) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        try (InputStream in = url.openStream()) {
            return factory.newDocumentBuilder().parse(in);
        }
    }

    public static Document getFacesConfigDocument(URL url) throws Exception {
        return getDocument(url);
    }

    public static void fillCache(JsfInfoCache cache, Document doc) {
        cache.getJsfinfo().getDocuments().add(doc);
    }

    public static void generateCacheXml(IProject project, IResource jarResource, String xmlFileLocation) {
        throw new UnsupportedOperationException("TLD scanning is not stood in for");
    }
}
