/* Stand-in for IBM's https URL handler, which can't be had here: opens https URLs through the JDK's
   own https support. The JDK's handler is looked up once, while the handler-package setting that
   names this package is set aside, so that URL keeps the JDK's handler for https. */
package com.ibm.net.ssl.internal.www.protocol.https;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class Handler extends URLStreamHandler {
    private static final String PKGS = "java.protocol.handler.pkgs";

    static {
        String pkgs = System.getProperty(PKGS);
        if (pkgs != null)
            System.clearProperty(PKGS);
        try {
            new URL("https://localhost/");
        } catch (MalformedURLException e) {
            throw new ExceptionInInitializerError(e);
        } finally {
            if (pkgs != null)
                System.setProperty(PKGS, pkgs);
        }
    }

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        return new URL(url.toExternalForm()).openConnection();
    }

    @Override
    protected int getDefaultPort() {
        return 443;
    }
}
