/* Stand-in for the application server's J2EE archive framework, which can't be had here: creates and opens archives. */
package com.ibm.etools.commonarchive;

import java.io.IOException;

public interface CommonarchiveFactory {
    EARFile createEARFileInitialized(String uri);

    EARFile openEARFile(String uri);

    EJBJarFile openEJBJarFile(String path);

    Archive openArchive(String path);

    EJBJarFile createEJBJarFileInitialized(String uri);

    WARFile createWARFileInitialized(String uri);

    ApplicationClientFile createApplicationClientFileInitialized(String uri);

    ReadOnlyDirectory openReadOnlyDirectory(String folder) throws IOException;

    EJBComponent createEJBComponent();
}
