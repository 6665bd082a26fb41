/*
 * UDDIPublish.main is run through UddiRun against one loopback registry, and only its console text
 * is checked. A business is published first, and a service under that business name then reports
 * its interface tModel, service key and binding template key. A service for a business never
 * published is refused with a message naming it.
 */
package com.ibm.wsdk.tools.tasks.console;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class UDDIPublishTest {
    @Test
    void publishesBusinessThenItsServiceWithInterfaceAndBinding() throws Exception {
        try (UddiRun uddi = new UddiRun()) {
            String out = uddi.run(UDDIPublish::main, "-business", "-businessName", "Acme", "-businessDescription", "Tools");
            assertTrue(out.contains("Business created with key"), out);

            // This run shares the registry with the one above, which is how the business "Acme" is
            // found by name.
            out = uddi.run(UDDIPublish::main, "-service", "-businessName", "Acme", "-serviceName", "Quote",
                    "-wsdlLocation", "http://example.com/Quote.wsdl", "-accessPoint", "http://example.com/quote");
            assertTrue(out.contains("Interface tModel of business Acme"), out);
            assertTrue(out.contains("Service created with key"), out);
            assertTrue(out.contains("Binding template created with key"), out);
        }
    }

    @Test
    void serviceOfUnknownBusinessIsNotPublished() throws Exception {
        try (UddiRun uddi = new UddiRun()) {
            String out = uddi.run(UDDIPublish::main, "-service", "-businessName", "Nobody", "-serviceName", "Quote",
                    "-wsdlLocation", "http://example.com/Quote.wsdl", "-accessPoint", "http://example.com/quote");
            // Nothing is published beforehand, so the lookup of "Nobody" finds no business.
            assertTrue(out.contains("No business named Nobody is published."), out);
        }
    }
}
