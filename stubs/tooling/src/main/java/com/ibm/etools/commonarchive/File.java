/* Stand-in for the application server's J2EE archive framework, which can't be had here: a file of an archive: its URI in the archive and where its bytes come from. */
package com.ibm.etools.commonarchive;

import java.io.IOException;

public class File {
    private String uri;
    final byte[] content;
    private Archive container;

    public File(String uri, byte[] content) {
        this.uri = uri;
        this.content = content;
    }

    public String getURI() {
        return uri;
    }

    public void setURI(String uri) {
        this.uri = uri;
    }

    /** The last segment of the URI. */
    public String getName() {
        return uri.substring(uri.lastIndexOf('/') + 1);
    }

    /** The URI up to its last '/', or "". */
    public String getDirectoryURI() {
        return uri.lastIndexOf('/') == -1 ? "" : uri.substring(0, uri.lastIndexOf('/'));
    }

    public void setContainer(Archive container) {
        this.container = container;
    }

    /** The bytes the file has in an archive. */
    byte[] bytes() throws IOException {
        return content;
    }
}
