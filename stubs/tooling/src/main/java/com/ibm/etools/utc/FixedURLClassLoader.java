/* Stand-in for the test client's URL class loader (com.ibm.etools.utc.FixedURLClassLoader), which
   can't be had here: a URL class loader over a fixed list of class-path URLs. */
package com.ibm.etools.utc;

import java.net.URL;
import java.net.URLClassLoader;

public class FixedURLClassLoader extends URLClassLoader {
    public FixedURLClassLoader(URL[] urls, ClassLoader parent) {
        super(urls, parent);
    }
}
