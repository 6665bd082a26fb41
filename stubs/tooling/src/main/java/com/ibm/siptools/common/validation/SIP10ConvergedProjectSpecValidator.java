/* Stand-in for the SIP tools' converged-project checks (SIP Servlet 1.0), which can't be had here:
   reads WebContent/WEB-INF/sip.xml of the project and reports what breaks the descriptor's own
   references (a missing sip.xml, a mapping to an undeclared siplet, a duplicated siplet name) as
   errors, and a sip.xml with no siplet as a warning. */
package com.ibm.siptools.common.validation;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IProject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SIP10ConvergedProjectSpecValidator {
    protected final List<String> errors = new ArrayList<>();
    protected final List<String> warnings = new ArrayList<>();

    public void validate(IProject project) {
        errors.clear();
        warnings.clear();
        File sipXml = project.getLocation().append("WebContent/WEB-INF/sip.xml").toFile();
        if (!sipXml.isFile()) {
            errors.add("sip.xml not found: " + sipXml);
            return;
        }
        Document doc;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            doc = factory.newDocumentBuilder().parse(sipXml);
        } catch (Exception e) {
            errors.add("sip.xml cannot be read: " + e.getMessage());
            return;
        }
        Set<String> siplets = new HashSet<>();
        for (Element servlet : children(doc.getDocumentElement(), "servlet")) {
            String name = text(servlet, "servlet-name");
            if (!siplets.add(name))
                errors.add("Duplicate siplet name: " + name);
        }
        if (siplets.isEmpty())
            warnings.add("sip.xml declares no siplet");
        for (Element mapping : all(doc, "servlet-mapping")) {
            String name = text(mapping, "servlet-name");
            if (!siplets.contains(name))
                errors.add("Servlet mapping names an undeclared siplet: " + name);
        }
        validateMore(doc, siplets);
    }

    protected void validateMore(Document doc, Set<String> siplets) {
    }

    public boolean foundErrors() {
        return !errors.isEmpty();
    }

    public boolean foundWarnings() {
        return !warnings.isEmpty();
    }

    public List<String> getErrors() {
        return errors;
    }

    public List<String> getWarnings() {
        return warnings;
    }

    protected static List<Element> all(Document doc, String name) {
        List<Element> out = new ArrayList<>();
        NodeList list = doc.getElementsByTagNameNS("*", name);
        for (int i = 0; i < list.getLength(); i++)
            out.add((Element) list.item(i));
        return out;
    }

    protected static List<Element> children(Element parent, String name) {
        List<Element> out = new ArrayList<>();
        NodeList list = parent.getChildNodes();
        for (int i = 0; i < list.getLength(); i++)
            if (list.item(i) instanceof Element && name.equals(list.item(i).getLocalName()))
                out.add((Element) list.item(i));
        return out;
    }

    protected static String text(Element parent, String name) {
        NodeList list = parent.getElementsByTagNameNS("*", name);
        return list.getLength() == 0 ? null : list.item(0).getTextContent().trim();
    }
}
