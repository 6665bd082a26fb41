/* Stand-in for the web services toolkit's class path element, which can't be had here: the jars and
   folders a bean's classes are loaded from, in order. */
package com.ibm.wsdk.tools.datamodel;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ClassPath {
    private final List<URL> entries = new ArrayList<URL>();

    public void addJar(URL jar) {
        entries.add(jar);
    }

    public void addDir(URL dir) {
        entries.add(dir);
    }

    public URL[] getJars() {
        return entries.stream().filter(url -> url.getPath().endsWith(".jar")).toArray(URL[]::new);
    }
}
