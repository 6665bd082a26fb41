/* Stand-in for the web services toolkit's build-tools XML editor, which can't be had here: parses
   an XML file (namespace aware) and hands out its document, the values of one attribute of the
   elements of a name, or the texts of the elements of a name; merges the elements of a name from
   several files into one. */
package com.ibm.wsdk.buildtools;

import java.io.File;
import java.util.Vector;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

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

    /** The values of the attribute on each element of that namespace and local name, in order. */
    public static String[] getAttributes(String fileName, String namespace, String tag, String attribute)
            throws XMLParserException {
        NodeList elements = new XMLEditor(fileName).getDocument().getElementsByTagNameNS(namespace, tag);
        String[] values = new String[elements.getLength()];
        for (int i = 0; i < values.length; i++)
            values[i] = ((Element) elements.item(i)).getAttribute(attribute);
        return values;
    }

    /** For each element of that namespace and local name, the values of the attributes, in order. */
    public static Vector getAttributeList(String fileName, String namespace, String tag, String[] attributes)
            throws XMLParserException {
        NodeList elements = new XMLEditor(fileName).getDocument().getElementsByTagNameNS(namespace, tag);
        Vector<String[]> values = new Vector<String[]>();
        for (int i = 0; i < elements.getLength(); i++) {
            String[] row = new String[attributes.length];
            for (int j = 0; j < attributes.length; j++)
                row[j] = ((Element) elements.item(i)).getAttribute(attributes[j]);
            values.add(row);
        }
        return values;
    }

    /**
     * In each parent element (namespace, name), sets the attribute of its child element (namespace,
     * name) to the value followed by the parent's attribute, and writes the file back; e.g. each
     * port's soap:address location to a base URL plus the port's name.
     */
    public static void modifyAttributeByParentAttribute(String fileName, String parentNamespace, String parentTag,
            String parentAttribute, String childNamespace, String childTag, String childAttribute, String value)
            throws XMLParserException {
        Document doc = new XMLEditor(fileName).getDocument();
        NodeList parents = doc.getElementsByTagNameNS(parentNamespace, parentTag);
        for (int i = 0; i < parents.getLength(); i++) {
            Element parent = (Element) parents.item(i);
            NodeList children = parent.getElementsByTagNameNS(childNamespace, childTag);
            for (int j = 0; j < children.getLength(); j++)
                ((Element) children.item(j)).setAttribute(childAttribute, value + parent.getAttribute(parentAttribute));
        }
        write(doc, fileName);
    }

    private static void write(Document doc, String fileName) throws XMLParserException {
        try {
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(new File(fileName)));
        } catch (Exception e) {
            throw new XMLParserException(fileName + ": " + e.getMessage(), e);
        }
    }

    /** The text of each element of that local name, in order. */
    public static String[] getData(String fileName, String tag) throws XMLParserException {
        NodeList elements = new XMLEditor(fileName).getDocument().getElementsByTagNameNS("*", tag);
        String[] texts = new String[elements.getLength()];
        for (int i = 0; i < texts.length; i++)
            texts[i] = elements.item(i).getTextContent().trim();
        return texts;
    }

    /**
     * Writes to the target the first file that exists, with the elements of that local name of
     * each other file appended to its root; nothing when none exists.
     */
    public static void mergeDocuments(String[] fileNames, String tag, String target) throws XMLParserException {
        Document merged = null;
        for (String fileName : fileNames) {
            if (fileName == null || !new File(fileName).isFile())
                continue;
            Document doc = new XMLEditor(fileName).getDocument();
            if (merged == null) {
                merged = doc;
                continue;
            }
            NodeList elements = doc.getElementsByTagNameNS("*", tag);
            for (int i = 0; i < elements.getLength(); i++) {
                Node copy = merged.importNode(elements.item(i), true);
                merged.getDocumentElement().appendChild(copy);
            }
        }
        if (merged == null)
            return;
        new File(target).getParentFile().mkdirs();
        write(merged, target);
    }
}
