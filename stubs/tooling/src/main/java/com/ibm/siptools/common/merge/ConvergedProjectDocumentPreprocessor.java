/* Stand-in for the SIP tools' web.xml preprocessor, which can't be had here: before the merge it
   drops whitespace-only text between elements and normalizes the document. */
package com.ibm.siptools.common.merge;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ConvergedProjectDocumentPreprocessor {
    private final Document document;

    public ConvergedProjectDocumentPreprocessor(Document document) {
        this.document = document;
    }

    public void process() {
        strip(document.getDocumentElement());
        document.normalizeDocument();
    }

    private static void strip(Node node) {
        NodeList children = node.getChildNodes();
        for (int i = children.getLength() - 1; i >= 0; i--) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().isEmpty())
                node.removeChild(child);
            else if (child.getNodeType() == Node.ELEMENT_NODE)
                strip(child);
        }
    }
}
