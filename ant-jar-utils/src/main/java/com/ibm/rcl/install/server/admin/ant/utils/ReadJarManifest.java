package com.ibm.rcl.install.server.admin.ant.utils;

import java.io.File;
import java.io.IOException;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

public class ReadJarManifest extends Task {

    private String jarFile = null;

    private String location = null;

    private String pluginID = null;

    private boolean isPlugin = false;

    private String header = null;

    private String retProp = null;

    public ReadJarManifest() {
        super();
    }

    /**
     * Sets the location attribute. The value should be the path of the
     * directory containing the file.
     * 
     * @param loc
     *            path string of the directory containing the file. ex:
     *            location="c:/temp/installbuilder/unix/plugins"
     */
    public void setLocation(String loc) {
        this.location = loc;
    }

    /**
     * Sets the jarFile attribute. The value is used as given to open the jar.
     * 
     * @param jar
     *            Name of the file ex: filename="myfile.jar"
     */
    public void setFileName(String jar) {
        this.jarFile = jar;
    }

    /**
     * Sets the pluginID. When plugin ID is set, jar is searched for with file
     * name starting with plugin ID.
     * 
     * @param id
     *            ID of the plugin/bundle ex: pluginID="myfile.jar"
     */
    public void setPluginId(String id) {
        this.pluginID = id;
    }

    /**
     * Indicates if the file to be read is a plugin/bundle. When <code>true</code>,
     * the specified location is searched for a file that starts with the plugin
     * id. False indicates that the jarFile represents the complete name of the
     * file so the location is not searched.
     * 
     * @param isPlugin
     *            whether the file is looked up by plugin id
     */
    public void setIsPlugin(boolean isPlugin) {
        this.isPlugin = isPlugin;
    }

    /**
     * Sets the property attribute. Each jar will have a manifest and this property
     * specifies which field of the manifest has to be read. ex: property =
     * Bundle-Version.
     * 
     * @param prop
     *            name of the manifest header to read
     */
    public void setHeader(String prop) {
        this.header = prop;

    }

    /**
     * Sets the return property for the task. This property will hold the value
     * read from the manifest.
     * 
     * @param str
     *            name of the property to set
     */
    public void setReturnProperty(String str) {
        this.retProp = str;
    }

    @Override
    public void execute() {
        Project prj = getProject();
        String headerValue = "";
        log("Name of the property to be retreived from Manifest :" + this.header);
        final File plugDir = new File(this.location);
        // A missing location only warns. The return property is still set, to an empty string.
        if (!plugDir.isDirectory()) {
            log("Location does not exist:" + this.location, Project.MSG_WARN);
        } else {
            log("Looking into:" + this.location);
            if (this.isPlugin) {
                log("Reading version of plugin with ID :" + this.pluginID);
                final File[] filesList = plugDir.listFiles();
                for (final File f : filesList) {
                    // This is a prefix match, so an ID that begins another plugin's name also
                    // matches. The first match in listFiles order wins, and that order is not
                    // fixed when several versions are present.
                    if (f.getName().startsWith(this.pluginID)) {
                        this.jarFile = f.getAbsolutePath();
                        break;
                    }
                }
                // If nothing matched, a name given through fileName is still checked here. A match
                // that does not end in ".jar", such as an unpacked plugin directory, also fails
                // the build.
                if ((this.jarFile == null) || !this.jarFile.endsWith(".jar")) {
                    log("No plugin exists with pluginID :" + this.pluginID, Project.MSG_WARN);
                    throw new BuildException("No plugin exists with pluginID :"
                        + this.pluginID);
                }
                log("Found plugin with plugin id '" + this.pluginID + "' :" + this.jarFile,
                    Project.MSG_WARN);

            } else {
                // Here fileName is opened as given and is not resolved against location.
                if (this.jarFile == null) {
                    log("Jar file does not exist :" + this.jarFile, Project.MSG_WARN);
                    throw new BuildException("Jar file does not exist :" + this.jarFile);
                }
            }
            log("Reading jar file :" + this.jarFile);
            try {
                headerValue = readManifestFile(this.jarFile, this.header);
            } catch (final IOException ex) {
                // Read errors stop the build instead of leaving the property unset.
                throw new BuildException(ex);
            }
            // A header that is absent from the manifest reads as null. It is stored as "" so the
            // property is always defined.
            if (headerValue == null) {
                headerValue = "";
            }
            log("Value retrieved :" + headerValue);
        }
        prj.setProperty(this.retProp, headerValue);
        log("Return property value is set: " + "\n\tKey  :" + this.retProp + "\n\tvalue:"
            + headerValue);

    }

    /**
     * Reads manifest in a jar and returns the value of the property represented by
     * the header. The jar file is expected to contain "META-INF/MANIFEST.MF" file.
     * 
     * @param fileName
     *            path of the jar file
     * @param header
     *            name of the manifest header
     * @return value of the property header
     * @throws IOException
     *             if the jar cannot be read
     */
    private static String readManifestFile(String fileName, String header)
        throws IOException {
        // The jar is closed even when reading the manifest fails.
        try (final JarFile jFile = new JarFile(fileName)) {
            Manifest jM = jFile.getManifest();
            if (jM == null) {
                throw new IOException("No manifest found in jar :" + fileName);
            }
            Attributes jAtts = jM.getMainAttributes();
            // The header name is matched without regard to case.
            return jAtts.getValue(header);
        }

    }
}
