/* Stand-in for the web services toolkit's build-tools XML exception, which can't be had here: unchecked (the
   tasks create an XML editor where nothing catches it, and catch it around calls that declare none). */
package com.ibm.wsdk.buildtools;

public class XMLParserException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public XMLParserException(String message, Throwable cause) {
        super(message, cause);
    }
}
