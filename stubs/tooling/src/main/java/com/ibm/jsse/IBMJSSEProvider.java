/* Stand-in for IBM's JSSE provider, which can't be had here: a provider with no services of its
   own, so TLS is done by the JDK's providers. */
package com.ibm.jsse;

import java.security.Provider;

public class IBMJSSEProvider extends Provider {
    private static final long serialVersionUID = 1L;

    public IBMJSSEProvider() {
        super("IBMJSSE", "1.0", "stand-in: TLS by the JDK's providers");
    }
}
