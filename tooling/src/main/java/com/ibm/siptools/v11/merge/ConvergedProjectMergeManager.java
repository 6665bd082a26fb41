/*
 * Runs an Ant build from a plugin bundle over a project directory, then rewrites that directory's
 * WEB-INF/web.xml as indented XML. preProcess parses web.xml, passes the DOM to
 * ConvergedProjectDocumentPreprocessor, and writes it back in place. merge runs the Ant build
 * through convertToWeb, which also reparses and reformats the same web.xml. Both entry points
 * first run initValues, which fills the build file, temp directory and schema path fields that
 * createAntArgs reads. Every parse uses MergeEntityResolver, which swaps known DTD and XSD system
 * ids for local copies inside the plugin.
 */
package com.ibm.siptools.v11.merge;

import com.ibm.siptools.common.merge.ConvergedProjectDocumentPreprocessor;
import com.ibm.siptools.common.plugin.ResourceHandler;
import com.ibm.siptools.common.plugin.SIPCommonPlugin;
import com.ibm.siptools.v11.plugin.SIP11ToolsPlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.eclipse.ant.core.AntRunner;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ConvergedProjectMergeManager {
    /**
     * Percent-encoded space that getFile substitutes for BLANK_SPACE, so a file URL with spaces
     * can be parsed as a URI.
     */
    private static final String BS_URL = "%20";
    
    private static final String BLANK_SPACE = " ";
    
    private static final String JAVA_IO_TMPDIR = "java.io.tmpdir";
    
    private static final String BUILD1_XML = "SarToWar/build1.xml";
    
    private static final String _2001_XML_XSD = "cache/www.w3.org/2001/xml.xsd";
    
    private static final String ORG_ECLIPSE_XSD = "org.eclipse.xsd";
    
    /**
     * Root entry path of a bundle, used by getProjectFileLocation to locate the plugin's install
     * directory.
     */
    private static final String EMPTY = "/";
    
    private static final String RUNTIME = "runtime/";
    
    /**
     * Resources that initValues resolves only to make sure they can be located; none of the
     * resolved paths is kept.
     */
    private static final String[] REQUIRED_FILES = new String[] { 
        "SarToWar/mergeWebXML289.xsl",
        "SarToWar/sar2war289.xsl",
        RUNTIME + "javaee_5.xsd",
        RUNTIME + "javaee_web_services_client_1_2.xsd",
        RUNTIME + "jsp_2_1.xsd"  };
    
    private static final String WEB_XML_PATH = "/WEB-INF/web.xml";
    
    private static final String _FILE = "file:";
    
    /**
     * Name of the scratch subdirectory under java.io.tmpdir; convertToWeb empties it before the
     * Ant run and deletes it afterwards.
     */
    private final String TMP_DIR_NAME = "com.ibm.siptools.v11.mergeDir";
    
    // servlet 2.5 web.xsd resource path
    private String web25xsd;
    
    // sip app 1.1 xsd resource path
    private String sip11xsd;
    
    // xml 2001 xsd resource path
    private String xmlXsd;
    
    // xslt build file location
    private File buildFile;
    
    // merge operation work area
    private String tempFileDir;
    
    // path to files to be merged
    private String inputFileDir;
    
    public static ConvergedProjectMergeManager instance;

    // set to true when the runtime values have been set up
    private boolean valuesInitialised = false;

    /**
     * Stores the project path in OS form; preProcess, formatXMLFile and serializeDoc all read and
     * write inputFileDir + /WEB-INF/web.xml.
     */
    public ConvergedProjectMergeManager(IPath inputFileDir) {
        this.inputFileDir = inputFileDir.toOSString();
    }

    /**
     * Inner (non-static) resolver that answers each recognised system id with a FileReader over a
     * copy under the plugin's runtime directory.
     */
    class MergeEntityResolver implements EntityResolver {

        private static final String _RUNTIME = "/runtime/";

        public InputSource resolveEntity(String publicId, String systemId)
                throws SAXException, IOException {
            SIPCommonPlugin
                    .DebugMessage("ConvergedProjectMergeManager.resolveEntity systemId="
                            + systemId);
            SIPCommonPlugin
                    .DebugMessage("ConvergedProjectMergeManager.resolveEntity publicId="
                            + publicId);

            // Each branch compares the exact system id string, so a variant spelling of a known id
            // falls through to the unknown case.
            if (systemId.equals("http://www.jcp.org/dtd/sip-app_1_0.dtd")) {
                // getProjectFileLocation returns null when the v11 bundle cannot be found or
                // resolved, and the FileReader below is then given that null path.
                String sipAppDTD = getProjectFileLocation(_RUNTIME + "sip-app_1_0.dtd");
                SIPCommonPlugin
                        .InfoMessage("ConvergedProjectMergeManager.resolveEntity sipApp-10-dtd="
                                + sipAppDTD);
                Reader reader = new FileReader(sipAppDTD);
                return new InputSource(reader);
            } else if (systemId
                    .equals("http://www.jcp.org/dtd/sip-app-1.1.dtd")) {
                String sipAppDTD = getProjectFileLocation(_RUNTIME + "sip-app-1.1.dtd");
                SIPCommonPlugin
                        .ErrorMessage(
                                "ConvergedProjectMergeManager.resolveEntity sipApp-11-DTD="
                                        + sipAppDTD, null);
                Reader reader = new FileReader(sipAppDTD);
                return new InputSource(reader);
            } else if (systemId
                    .equals("http://www.jcp.org/xsd/sip-app_1_1.xsd")) {
                String sipAppDTD = getProjectFileLocation(_RUNTIME + "sip-app_1_1.xsd");
                SIPCommonPlugin
                        .ErrorMessage(
                                "ConvergedProjectMergeManager.resolveEntity sipApp-11-DTD="
                                        + sipAppDTD, null);
                Reader reader = new FileReader(sipAppDTD);
                return new InputSource(reader);
            } else if (systemId
                    .equals("http://java.sun.com/dtd/web-app_2_3.dtd")) {
                String webAppDTD = getProjectFileLocation(_RUNTIME + "web-app_2_3.dtd");
                SIPCommonPlugin
                        .InfoMessage("ConvergedProjectMergeManager.resolveEntity webApp-23-dtd="
                                + webAppDTD);
                Reader reader = new FileReader(webAppDTD);
                return new InputSource(reader);
            } else if (systemId
                    .equals("http://dtd-host.example:85/dtd/web-app_2_4.dtd")) {
                String webAppDTD = getProjectFileLocation(_RUNTIME + "web-app_2_4.dtd");
                SIPCommonPlugin
                        .ErrorMessage(
                                "ConvergedProjectMergeManager.resolveEntity webApp-24-dtd="
                                        + webAppDTD, null);
                Reader reader = new FileReader(webAppDTD);
                return new InputSource(reader);
            } else if (systemId
                    .equals("http://java.sun.com/xml/ns/j2ee/web-app_2_4.xsd")
                    || systemId
                            .equals("http://dtd-host.example:85/dtd/web-app_2_4.xsd")) {
                String webAppDTD = getProjectFileLocation(_RUNTIME + "web-app_2_4.xsd");
                SIPCommonPlugin
                        .ErrorMessage(
                                "ConvergedProjectMergeManager.resolveEntity web-24-xsd="
                                        + webAppDTD, null);
                Reader reader = new FileReader(webAppDTD);
                return new InputSource(reader);
            } else if (systemId
                    .equals("http://java.sun.com/xml/ns/javaee/web-app_2_5.xsd")) {
                String webAppDTD = getProjectFileLocation(_RUNTIME + "web-app_2_5.xsd");
                SIPCommonPlugin
                        .ErrorMessage(
                                "ConvergedProjectMergeManager.resolveEntity web-25-xsd="
                                        + webAppDTD, null);
                Reader reader = new FileReader(webAppDTD);
                return new InputSource(reader);
            }
            SIPCommonPlugin
                    .ErrorMessage(
                            "ConvergedProjectMergeManager.resolveEntity UNKNOWN systemId="
                                    + systemId, null);
            // Under SAX rules a null InputSource makes the parser fall back to its default
            // handling of the system id.
            return null;
        }
    }
    
    /**
     * Performs read, preprocess, write in that order on the same file, so web.xml is overwritten
     * with the preprocessed DOM. A parse failure throws before anything is written.
     */
    public void preProcess() throws SAXException, IOException, URISyntaxException{
        if(!valuesInitialised){
            initValues();
        }
        
        // parse the web xml into a doc        
        DOMParser webParser = new DOMParser();
        webParser.setEntityResolver(new MergeEntityResolver());
        // The file: prefix turns the OS path into a URL-style system id for the parser. With
        // inputFileDir "/ws/proj" this gives "file:/ws/proj/WEB-INF/web.xml".
        String inputPath = _FILE + inputFileDir + WEB_XML_PATH;        
        webParser.parse(inputPath);
        Document webDoc = webParser.getDocument();   
        
        // preprocess the document
        ConvergedProjectDocumentPreprocessor preprocessor = new ConvergedProjectDocumentPreprocessor(webDoc);
        preprocessor.process();
        
        // serialize the document back to a file
        serializeDoc(webDoc);
    }


    /**
     * Only a SAXException from convertToWeb is logged and swallowed, which ends the merge quietly.
     * CoreException, IOException and URISyntaxException propagate to the caller.
     */
    public void merge() throws CoreException, IOException, URISyntaxException {

        if(!valuesInitialised){
            // set up runtime values now
            initValues();
        }

        // xslt the sip xml file to a web xml file
        try {
            convertToWeb();
        } catch (SAXException e) {
            SIPCommonPlugin
                    .DebugMessage("ConvergedProjectMergeManager.merge convertToWeb Exception="
                            + e.getMessage());
            if (e.getCause() != null) {
                SIPCommonPlugin
                        .DebugMessage("ConvergedProjectMergeManager.merge convertToWeb Cause="
                                + e.getCause().getMessage());
            }
            // Report warnings
            SIP11ToolsPlugin.getLocalLogger().info(e.getMessage());
            return;
        }
    }

    /**
     * Needs initValues to have run, because buildFile, tempFileDir and the schema paths used by
     * createAntArgs are filled there.
     */
    private void convertToWeb() throws CoreException, SAXException, IOException, URISyntaxException {
        // xslt the sip.xml file to a web.xml

        // call the ant task to do the xslt
        AntRunner ant = new AntRunner();

        // build.xml xslt file location
        ant.setBuildFileLocation(buildFile.getAbsolutePath());
        // Arguments are passed as one string of -D properties, built by createAntArgs.
        ant.setArguments(createAntArgs());

        // set the message output level as appropriate
        ant.setMessageOutputLevel(0);
        // The checks run from least to most verbose, so the last true flag wins. With error and
        // info both set, the level ends at 3.
        if (SIPCommonPlugin.error)
            ant.setMessageOutputLevel(1);
        if (SIPCommonPlugin.warn)
            ant.setMessageOutputLevel(2);
        if (SIPCommonPlugin.info)
            ant.setMessageOutputLevel(3);
        if (SIPCommonPlugin.debug)
            ant.setMessageOutputLevel(4);

        // create and add the ant logger
        try {

            // Any failure in this block, such as a missing bundle, is logged and not rethrown. The
            // Ant run still goes ahead without the custom classpath or build logger if the failure
            // occurs before they are set.
            Bundle b;

            // common plugin
            b = Platform.getBundle("com.ibm.siptools.common");
            
            // Prefers the bundle's /bin/ folder and falls back to the bundle root when no /bin/
            // entry exists.
            URL url = b.getEntry("/bin/");
            SIPCommonPlugin
                    .DebugMessage("ConvergedProjectMergeManager.convertToWeb URL ="
                            + url);
            if(url == null)
             url = b.getEntry("/");

            SIPCommonPlugin
            .DebugMessage("ConvergedProjectMergeManager.convertToWeb URL ="
                    + url);
            // ant plugin
            b = Platform.getBundle("org.apache.ant");

            // Bundle.getEntry returns null for a missing entry, so any of these jar URLs may be
            // null when placed in the classpath array.
            URL url0 = b.getEntry("/lib/ant-nodeps.jar");
            SIPCommonPlugin
                    .DebugMessage("ConvergedProjectMergeManager.convertToWeb URL0="
                            + url0);
            URL url1 = b.getEntry("/lib/ant-trax.jar");
            SIPCommonPlugin
                    .DebugMessage("ConvergedProjectMergeManager.convertToWeb URL1="
                            + url1);
            URL url2 = b.getEntry("/lib/ant.jar");
            SIPCommonPlugin
                    .DebugMessage("ConvergedProjectMergeManager.convertToWeb URL2="
                            + url2);
            URL url3 = b.getEntry("/lib/ant-launcher.jar");
            SIPCommonPlugin
                    .DebugMessage("ConvergedProjectMergeManager.convertToWeb URL3="
                            + url3);
            URL url4 = b.getEntry("/lib/ant-apache-resolver.jar");
            SIPCommonPlugin
                    .DebugMessage("ConvergedProjectMergeManager.convertToWeb URL4="
                            + url4);

            b = Platform.getBundle("org.apache.xml.resolver");
            SIPCommonPlugin
                    .DebugMessage("ConvergedProjectMergeManager.convertToWeb BUNDLE="
                            + b);
            URL url5 = b.getEntry("/");
            SIPCommonPlugin
                    .DebugMessage("ConvergedProjectMergeManager.convertToWeb URL5="
                            + url5);

            // create array of extra jars and add to ant build
            URL[] jarURLs = { url, url0, url1, url2, url3, url4, url5 };
            // The classpath holds the common plugin folder, five Ant library jars and the xml
            // resolver bundle root, seven entries in all. It also allows the named logger class
            // below to be loaded.
            ant.setCustomClasspath(jarURLs);
            String antBuilderLogger = "com.ibm.siptools.common.plugin.AntBuildLogger";

            SIPCommonPlugin
                    .DebugMessage("ConvergedProjectMergeManager.convertToWeb antBuilderLogger="
                            + antBuilderLogger);
            ant.addBuildLogger(antBuilderLogger);

        } catch (Exception e) {
            SIPCommonPlugin
                    .ErrorMessage(
                            "ConvergedProjectMergeManager.convertToWeb AntLogger setup Exception="
                                    + e.getMessage(), e);
            if (e.getCause() != null) {
                SIPCommonPlugin
                        .ErrorMessage(
                                "...ConvergedProjectMergeManager.convertToWeb AntLogger setup Cause="
                                        + e.getCause().getMessage(), null);
            }
        }
        // Declared outside the try so the finally block can clean up whatever directory was set.
        File tmpDir = null;
        try {
            // set up the unformatted output file
            tmpDir = new File(tempFileDir);
            // mkdir creates only the last path element, so java.io.tmpdir must already exist. An
            // existing directory from an earlier run is emptied first.
            if (!tmpDir.exists())
                tmpDir.mkdir();
            else
                cleanDirectory(tmpDir);

            // run the ant transformation
            ant.run();

            // Runs only if ant.run returned normally. It reparses the web.xml the build wrote and
            // serializes it with indentation.
            formatXMLFile();

        } catch (Exception e) {
            SIPCommonPlugin.ErrorMessage(
                    "ConvergedProjectMergeManager.convertToWeb Exception="
                            + e.getMessage(), e);
            // The exception is rethrown after logging, so callers such as merge still see it. The
            // finally block removes the work area on both success and failure.
            throw e;
        } finally {
            if (tmpDir != null) {
                cleanDirectory(tmpDir);
                tmpDir.delete();
            }
        }
    }
    
    /**
     * Unlike preProcess, this passes the plain OS path as the system id, without the file: prefix.
     */
    private void formatXMLFile() throws SAXException, IOException{
        // parse the unformatted web xml into a doc  
        DOMParser webParser = new DOMParser();
        webParser.setEntityResolver(new MergeEntityResolver());             
        webParser.parse(inputFileDir + WEB_XML_PATH);
        Document webDoc = webParser.getDocument();   
        
        // serialize the document back to a file
        serializeDoc(webDoc);
        
    }

    /**
     * Deletes only the direct entries of dir and ignores the boolean results of delete. listFiles
     * returns null when dir is not a readable directory, which is logged as a warning.
     */
    private void cleanDirectory(File dir) {
        File[] files = dir.listFiles();
        if (files == null)
            SIPCommonPlugin
                    .WarningMessage(
                            "ConvergedProjectMergeManager.cleanDirectory FILES==NULL",
                            null);
        // delete all files in directory
        if (files != null) {
            for (int i = 0; i < files.length; i++)
                files[i].delete();
        }
    }

    /**
     * Always overwrites inputFileDir/WEB-INF/web.xml. The stream is opened before the try, so a
     * failure to open it throws without anything to close.
     */
    private void serializeDoc(Document doc) throws IOException{
        FileOutputStream outStr = new FileOutputStream(inputFileDir
                + WEB_XML_PATH);
        try {
            OutputFormat format = new OutputFormat(doc);
            // Line width 65 with a 2-space indent controls how the serializer wraps and nests the
            // rewritten descriptor.
            format.setLineWidth(65);
            format.setIndenting(true);
            format.setIndent(2);// 2 space indent
            XMLSerializer serializer = new XMLSerializer(outStr, format);
            serializer.serialize(doc);
            outStr.flush();
        } finally {
            outStr.close();
        }
    }

    /**
     * Each value is wrapped in double quotes so that paths containing spaces stay one argument.
     * For example, tempFileDir "/tmp/com.ibm.siptools.v11.mergeDir" yields
     * -Dworking_dir="/tmp/com.ibm.siptools.v11.mergeDir".
     */
    private String createAntArgs() throws IOException, URISyntaxException {
        // build the ant arguments

        StringBuilder antArgs = new StringBuilder();

        antArgs.append("-Dworking_dir=" + "\"" + tempFileDir + "\"");// ant
                                                                        // -
                                                                        // working
                                                                        // dir

        antArgs.append(" -Dinput_dir=" + "\"" + inputFileDir + "\"");// ant -
                                                                        // input
                                                                        // dir

        antArgs.append(" -DbuildDir=" + "\"" + buildFile.getParent() + "\"");

        // xslt processing comment
        antArgs.append(" -Dxslt_comment=\"")
                .append(ResourceHandler.getString("MERGE_COMMENT")).append(
                        "\"");

        // web2.5-xsd
        SIPCommonPlugin
                .DebugMessage("ConvergedProjectMergeManager.createAntArgs web-25-xsd="
                        + web25xsd);
        // web25xsd, sip11xsd and xmlXsd are absolute file paths set by initValues. They are null
        // if initValues has not completed.
        antArgs.append(" -Dweb_xsd=\"").append(web25xsd).append("\"");

        // sip-xsd
        SIPCommonPlugin
                .DebugMessage("ConvergedProjectMergeManager.createAntArgs sip-11-xsd="
                        + sip11xsd);
        antArgs.append(" -Dsip_xsd=\"").append(sip11xsd).append("\"");

        // xmlxsd
        SIPCommonPlugin
                .DebugMessage("ConvergedProjectMergeManager.createAntArgs web-25-xsd="
                        + xmlXsd);
        antArgs.append(" -Dxml_xsd=\"").append(xmlXsd).append("\"");

        // Uses the platform separator because this path is built from the workspace location
        // rather than resolved through a bundle.
        String sep = System.getProperty("file.separator");      
        
        //xml catalog file       
        IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
        // Points the build at the system_catalog.xml file kept in the workspace metadata of the
        // org.eclipse.wst.xml.core plugin. The argument string ends with a trailing space after
        // the closing quote.
        antArgs.append(" -DxmlCatalog=\""
                        + workspaceRoot.getLocation() + sep
                        + ".metadata" + sep
                        + ".plugins" + sep
                        + "org.eclipse.wst.xml.core" + sep 
                        + "system_catalog.xml" +  "\" ");
        
        return antArgs.toString();
    }

    /**
     * Resolves every resource through getFile, which converts bundle entries to file URLs. An
     * exception from any lookup aborts before the flag is set, so a later call retries the whole
     * setup.
     */
    public void initValues() throws IOException, URISyntaxException {
        // The flag is set after every lookup has succeeded, so merge and preProcess call this
        // method at most once per instance once it has completed.

        // set up the temp file dir
        tempFileDir = new StringBuilder(System
                .getProperty(JAVA_IO_TMPDIR).toString()).append(
                File.separator).append(TMP_DIR_NAME).toString();

        // set up the build.xml file
        buildFile = getFile("com.ibm.siptools.v11", BUILD1_XML);

        // check the resources available
        for (String resource : REQUIRED_FILES) {
            // resolve each resource to check it can be located
            getFile("com.ibm.siptools.v11", resource);
        }

        // set up the xsds
        web25xsd = getFile("com.ibm.siptools.v11",
                RUNTIME + "web-app_2_5.xsd").getAbsolutePath();
        // The sip 1.1 schema comes from the v11 bundle's runtime folder, while xmlXsd below comes
        // from the org.eclipse.xsd bundle's cache folder.
        sip11xsd = getFile("com.ibm.siptools.v11",
                RUNTIME + "sip-app_1_1.xsd").getAbsolutePath();
        xmlXsd = getFile(ORG_ECLIPSE_XSD,
                _2001_XML_XSD).getAbsolutePath();

        valuesInitialised = true;
    }

    /**
     * FileLocator.toFileURL gives a file: URL for the bundle entry, so the resource can be read as
     * a plain file.
     */
    private File getFile(String pluginId, String relativePath)
            throws IOException, URISyntaxException {
        Bundle bundle = Platform.getBundle(pluginId);
        URL url = bundle.getEntry(relativePath);
        url = FileLocator.toFileURL(url);

        // encode spaces so the file URL can be turned into a URI
        String pathStr = url.toString().replaceAll(BLANK_SPACE, BS_URL);
        URI resourceURI = new URI(pathStr);
        // The File(URI) constructor requires an absolute, hierarchical file: URI, which the
        // toFileURL result provides.
        return new File(resourceURI);
    }

    /*
     * returns path to the given file in the plugin, or null if the plugin is
     * not found or the location cannot be resolved
     */
    public static String getProjectFileLocation(String projectPath){
        String pluginPath = null;
        try {
            Bundle bundle = Platform.getBundle("com.ibm.siptools.v11");
            if (bundle == null) {
                return pluginPath;
            }
            // Resolves the bundle root so the projectPath argument can be appended to its
            // file-system path.
            String bundleroot = bundle.getEntry(EMPTY).toString();

            // getFile takes only the path part of the file URL. For a root at "/plugins/v11/" and
            // projectPath "/runtime/x.dtd", this gives "/plugins/v11//runtime/x.dtd".
            pluginPath = new StringBuilder().append(
                    FileLocator.toFileURL(new URL(bundleroot)).getFile())
                    .append(projectPath).toString();

        } catch (Exception e) {
            // Exceptions are logged and not rethrown, so callers get null here as well.
            SIPCommonPlugin
                    .ErrorMessage(
                            "ConvergedProjectMergeManager.getProjectFileLocation Exception="
                                    + e.getMessage(), e);
        }
        return pluginPath;
    }
}
