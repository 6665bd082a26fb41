/* Stand-in for the application server's J2EE archive framework, which can't be had here: the manifest of an archive (its main class). */
package com.ibm.etools.archive;

import java.util.jar.Attributes;
import java.util.jar.Manifest;

public class ArchiveManifest extends Manifest {
    /** Adds a jar to the manifest's Class-Path. */
    public void appendClassPath(String jar) {
        String classPath = getMainAttributes().getValue(Attributes.Name.CLASS_PATH);
        getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        getMainAttributes().put(Attributes.Name.CLASS_PATH, classPath == null ? jar : classPath + " " + jar);
    }

    public void setMainClass(String mainClass) {
        getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        getMainAttributes().put(Attributes.Name.MAIN_CLASS, mainClass);
    }
}
