/* Stand-in for WTP's web-services NetUtils (org.eclipse.wst.ws, which no registry serves): opens a
   URL (file:, http:, ...) for reading; null when it can't be opened. */
package org.eclipse.wst.ws.internal.parser.discovery;

import java.io.InputStream;
import java.net.URL;

public final class NetUtils {
    private NetUtils() {
    }

    public static InputStream getURLInputStream(String url) {
        try {
            return new URL(url).openStream();
        } catch (Exception e) {
            return null;
        }
    }
}
