/* Stand-in for the web services toolkit's build-tools XML editor, which can't be had here: parses
   an XML file (namespace aware) and hands out its document. */
package com.ibm.wsdk.buildtools;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class XMLEditor {
    private final Document document;

    public XMLEditor(String fileName) throws XMLParserException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            document = factory.newDocumentBuilder().parse(new File(fileName));
        } catch (Exception e) {
            throw new XMLParserException(fileName + ": " + e.getMessage(), e);
        }
    }

    public Document getDocument() {
        return document;
    }
}
