/* Stand-in for the web services toolkit's build-tools XML exception, which can't be had here. */
package com.ibm.wsdk.buildtools;

public class XMLParserException extends Exception {
    private static final long serialVersionUID = 1L;

    public XMLParserException(String message, Throwable cause) {
        super(message, cause);
    }
}
