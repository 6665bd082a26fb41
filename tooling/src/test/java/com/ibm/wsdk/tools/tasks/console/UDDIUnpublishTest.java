/*
 * UDDIUnpublish.main is checked over a full cycle on one loopback registry: a business and a
 * service are published, then each is removed twice. The first removal prints the entry's name
 * with its key in parentheses; the second finds nothing and says so.
 */
package com.ibm.wsdk.tools.tasks.console;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class UDDIUnpublishTest {
    @Test
    void publishedEntriesAppearAndGo() throws Exception {
        try (UddiRun uddi = new UddiRun()) {
            uddi.run(UDDIPublish::main, "-business", "-businessName", "Acme");
            uddi.run(UDDIPublish::main, "-service", "-businessName", "Acme", "-serviceName", "Quote",
                    "-wsdlLocation", "http://example.com/Quote.wsdl", "-accessPoint", "http://example.com/quote");

            String out = uddi.run(UDDIUnpublish::main, "-service", "-businessName", "Acme", "-serviceName", "Quote");
            // (?s) lets .* cross line breaks, and .+ inside the parentheses accepts any key the
            // registry made.
            assertTrue(out.matches("(?s).*Service Quote \\(.+\\) removed\\..*"), out);
            // Repeating the removal shows the service is really gone, not just reported as
            // removed.
            out = uddi.run(UDDIUnpublish::main, "-service", "-businessName", "Acme", "-serviceName", "Quote");
            assertTrue(out.contains("has no service named Quote"), out);

            // The service was already removed above, so only the business itself is left to
            // remove.
            out = uddi.run(UDDIUnpublish::main, "-business", "-businessName", "Acme");
            assertTrue(out.matches("(?s).*Business Acme \\(.+\\) removed\\..*"), out);
            out = uddi.run(UDDIUnpublish::main, "-business", "-businessName", "Acme");
            assertTrue(out.contains("No business named Acme is published."), out);
        }
    }
}
