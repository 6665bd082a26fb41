/* Stand-in for WTP's web-services parser (org.eclipse.wst.ws, which no registry serves): reads a
   WSDL document with wsdl4j and keeps each definition it read by its URI. */
package org.eclipse.wst.ws.internal.parser.wsil;

import java.util.HashMap;
import java.util.Map;

import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;

public class WebServicesParser {
    private final Map<String, Definition> definitions = new HashMap<>();

    public Definition getWSDLDefinition(String uri) {
        try {
            return getWSDLDefinitionVerbose(uri);
        } catch (WSDLException e) {
            return null;
        }
    }

    public Definition getWSDLDefinitionVerbose(String uri) throws WSDLException {
        Definition definition = definitions.get(uri);
        if (definition == null) {
            WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
            reader.setFeature("javax.wsdl.verbose", false);
            definition = reader.readWSDL(uri);
            definitions.put(uri, definition);
        }
        return definition;
    }
}
