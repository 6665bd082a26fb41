/* Stand-in for the tools' console resource manager, which can't be had here: files and folders of
   the local file system by their file: URLs. */
package com.ibm.etools.environment.console;

import com.ibm.etools.environment.resource.ResourceException;
import com.ibm.etools.environment.resource.ResourceManager;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class ConsoleResourceManager implements ResourceManager {
    public InputStream getInputStream(URL url) throws ResourceException {
        try {
            return new FileInputStream(url.getPath());
        } catch (IOException e) {
            throw new ResourceException(e.getMessage());
        }
    }

    public URL[] getChildren(URL url) throws ResourceException {
        return getChildren(url, null);
    }

    public URL[] getChildren(URL url, FileFilter filter) throws ResourceException {
        File[] children = new File(url.getPath()).listFiles(filter);
        if (children == null)
            throw new ResourceException(url + " is not a folder");
        URL[] urls = new URL[children.length];
        try {
            for (int i = 0; i < children.length; i++)
                urls[i] = children[i].toURI().toURL();
        } catch (MalformedURLException e) {
            throw new ResourceException(e.getMessage());
        }
        return urls;
    }

    /** FOLDER for a folder, 1 for a file. */
    public int kind(URL url) throws ResourceException {
        File file = new File(url.getPath());
        if (!file.exists())
            throw new ResourceException(url + " does not exist");
        return file.isDirectory() ? FOLDER : 1;
    }

    public char getSeparatorChar() {
        return File.separatorChar;
    }

    public boolean exists(URL url) {
        return new File(url.getPath()).exists();
    }
}
