/* Stand-in for the tools' environment framework resource exception (com.ibm.etools.environment),
   which can't be had here. */
package com.ibm.etools.environment.resource;

public class ResourceException extends Exception {
    private static final long serialVersionUID = 1L;

    public ResourceException(String message) {
        super(message);
    }
}
