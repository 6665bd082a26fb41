/* Stand-in for the tools' environment framework resource manager (com.ibm.etools.environment),
   which can't be had here: the calls the console tasks make on files and folders by URL. */
package com.ibm.etools.environment.resource;

import java.io.FileFilter;
import java.io.InputStream;
import java.net.URL;

public interface ResourceManager {
    /** kind of a folder */
    int FOLDER = 2;

    InputStream getInputStream(URL url) throws ResourceException;

    URL[] getChildren(URL url) throws ResourceException;

    /** The children the filter accepts (null: all). */
    URL[] getChildren(URL url, FileFilter filter) throws ResourceException;

    int kind(URL url) throws ResourceException;

    char getSeparatorChar();

    boolean exists(URL url);
}
