/*
 * Merges a project's SIP and web deployment descriptors into one WEB-INF/web.xml by running a
 * bundled Ant build with XSL stylesheets, then rewrites the result in a formatted layout.
 * preProcess parses web.xml, runs ConvergedProjectDocumentPreprocessor over the DOM and writes it
 * back in place. merge runs Ant through convertToWeb in a temporary directory, then reparses and
 * reserializes web.xml. Both call initValues lazily, which fills the path fields that
 * createAntArgs and convertToWeb read. MergeEntityResolver serves the known DTD and schema system
 * ids from files in the plugin's runtime folder.
 */
package com.ibm.siptools.merge;

import com.ibm.siptools.common.merge.ConvergedProjectDocumentPreprocessor;
import com.ibm.siptools.common.plugin.ResourceHandler;
import com.ibm.siptools.plugin.SIPToolsPlugin;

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

/**
 * ConvergedProjectMergeManager merges a SAR based WAR file (together
 * with sip.xml) to produce a webapp amalgamated WAR file.
 */
public class ConvergedProjectMergeManager
{
	// Local static Strings
	private static final String PERCENT_20 ="%20";
	/**
	 * Used with PERCENT_20 in getFile to escape spaces before building a URI.
	 */
	private static final String BLANK_SPACE =" ";
	/**
	 * Path of the bundle root entry, used by getProjectFileLocation.
	 */
	private static final String EMPTY = "/";
	
	// Paths to XML/XSL/DTD resources
	private static final String SAR2WAR_XSL = "SarToWar/sar2war.xsl";
	private static final String MERGE_WEB_XML_XSL = "SarToWar/mergeWebXML.xsl";	
	private static final String JAVA_IO_TMPDIR = "java.io.tmpdir";
	private static final String WEB_XML_PATH = "/WEB-INF/web.xml";
	private static final String BUILD_XML = "SarToWar/build.xml";
	private static final String RUNTIME = "runtime/";
	private static final String FILE_PREFIX = "file:";
	/**
	 * Subdirectory name under java.io.tmpdir that Ant uses as its working directory.
	 */
	private final String TMP_DIR_NAME = "com.ibm.siptools.mergeDir";
	
	// Local members
	private String inputFileDir;
	/**
	 * Set by initValues; the directory is emptied before each Ant run and emptied and deleted
	 * after it.
	 */
	private String tempFileDir;
	/**
	 * Absolute file paths passed to Ant as the web_dtd and sip_dtd properties.
	 */
	private String web23dtd;
	private String sip10dtd;
	/**
	 * Ant build file from the plugin; its parent directory is also passed to Ant as buildDir.
	 */
	private File buildFile;
	public static ConvergedProjectMergeManager instance;
	/**
	 * Guards the lazy initValues call in preProcess and merge; it becomes true only after every
	 * lookup in initValues succeeds.
	 */
	private boolean valuesInitialised = false;
	
	/**
	 * Constructor for ConvergedProjectMergeManager.
	 * 
	 * @param inputFileDir
	 */
	public ConvergedProjectMergeManager(IPath inputFileDir )
	{
		// Kept in the platform's own path form. preProcess prefixes it with "file:", while
		// formatXMLFile and serializeDoc use it as a plain path.
		this.inputFileDir = inputFileDir.toOSString();
	}
	
	/**
	 * MergeEntityResolver
	 */
	class MergeEntityResolver implements EntityResolver 
    {
    	/**
    	 * Entity Resolver which resolves the name of files
    	 * through eclipse
    	 * 
		 * @param publicId
		 * @param systemId
		 * 
		 * @throws SAXException
		 * @throws IOException
    	 */
		public InputSource resolveEntity(String publicId, String systemId)
				throws SAXException, IOException 
    	{
			SIPToolsPlugin.DebugMessage( "ConvergedProjectMergeManager.resolveEntity systemId=" + systemId );
			SIPToolsPlugin.DebugMessage( "ConvergedProjectMergeManager.resolveEntity publicId=" + publicId );
			// Each known system id maps to a file under the plugin's runtime folder, found through
			// getProjectFileLocation and handed to the parser as a Reader inside an InputSource.
			if ( systemId.equals( "http://www.jcp.org/dtd/sip-app_1_0.dtd" ) )
			{
				String sipAppDTD = getProjectFileLocation("/runtime/sip-app_1_0.dtd");
				SIPToolsPlugin.InfoMessage( "ConvergedProjectMergeManager.resolveEntity sipApp-10-dtd=" + sipAppDTD );
		 		Reader reader = new FileReader( sipAppDTD );
		    	return new InputSource( reader );
			}
			else if ( systemId.equals( "http://www.jcp.org/dtd/sip-app-1.1.dtd" ) )
			{
				String sipAppDTD = getProjectFileLocation("/runtime/sip-app-1.1.dtd");
				SIPToolsPlugin.ErrorMessage( "ConvergedProjectMergeManager.resolveEntity sipApp-11-DTD=" + sipAppDTD, null );
		 		Reader reader = new FileReader( sipAppDTD );
		    	return new InputSource( reader );
			}
			else if ( systemId.equals( "http://www.jcp.org/xsd/sip-app_1_1.xsd" ) )
			{
				String sipAppDTD = getProjectFileLocation("/runtime/sip-app_1_1.xsd");
				SIPToolsPlugin.ErrorMessage( "ConvergedProjectMergeManager.resolveEntity sipApp-11-DTD=" + sipAppDTD, null );
		 		Reader reader = new FileReader( sipAppDTD );
		    	return new InputSource( reader );
			}			
			else if ( systemId.equals( "http://java.sun.com/dtd/web-app_2_3.dtd" ) )
			{
				String webAppDTD = getProjectFileLocation("/runtime/web-app_2_3.dtd");
				SIPToolsPlugin.InfoMessage( "ConvergedProjectMergeManager.resolveEntity webApp-23-dtd=" + webAppDTD );
		 		Reader reader = new FileReader( webAppDTD );
		    	return new InputSource( reader );
			}
			else if ( systemId.equals( "http://dtdhost.example:85/dtd/web-app_2_4.dtd" ) )
			{
				String webAppDTD = getProjectFileLocation("/runtime/web-app_2_4.dtd");
				SIPToolsPlugin.ErrorMessage( "ConvergedProjectMergeManager.resolveEntity webApp-24-dtd=" + webAppDTD, null );
				Reader reader = new FileReader( webAppDTD );
		    	return new InputSource( reader );
			}
			else if ( systemId.equals( "http://java.sun.com/xml/ns/j2ee/web-app_2_4.xsd" )
					|| systemId.equals( "http://dtdhost.example:85/dtd/web-app_2_4.xsd" ) )
			{
				String webAppDTD = getProjectFileLocation("/runtime/web-app_2_4.xsd");
				SIPToolsPlugin.ErrorMessage( "ConvergedProjectMergeManager.resolveEntity web-24-xsd=" + webAppDTD, null );
				Reader reader = new FileReader( webAppDTD );
		    	return new InputSource( reader );
			}
			else if ( systemId.equals( "http://java.sun.com/xml/ns/javaee/web-app_2_5.xsd" ) )
			{
				String webAppDTD = getProjectFileLocation("/runtime/web-app_2_5.xsd");
				SIPToolsPlugin.ErrorMessage( "ConvergedProjectMergeManager.resolveEntity web-25-xsd=" + webAppDTD, null );
				Reader reader = new FileReader( webAppDTD );
		    	return new InputSource( reader );
			}
			else
			{
				// A null result leaves the parser to open the system id by its default means.
				SIPToolsPlugin.ErrorMessage( "ConvergedProjectMergeManager.resolveEntity UNKNOWN systemId=" + systemId, null );
				return null;
			}
		}
    }
	
	/**
	 * Pre-process web.xml with document processor
	 * 
	 * @throws SAXException
	 * @throws IOException
	 * @throws URISyntaxException
	 */
	public void preProcess() throws SAXException, IOException, URISyntaxException
	{
		// Paths must be resolved before parsing, because the resolver and later steps depend on
		// the plugin's files.
		if( !valuesInitialised ) initValues();

		DOMParser webParser = new DOMParser();
		webParser.setEntityResolver( new MergeEntityResolver() );
		// For example, an input directory of /ws/proj gives the URI file:/ws/proj/WEB-INF/web.xml.
		String inputPath = FILE_PREFIX + inputFileDir + WEB_XML_PATH;
		webParser.parse( inputPath );	
		Document webDoc = webParser.getDocument();
		
		ConvergedProjectDocumentPreprocessor processor = new ConvergedProjectDocumentPreprocessor( webDoc );
		processor.process();
		
		// Overwrites the same web.xml that was just parsed.
		serializeDoc( webDoc );
		
	}

	/**
	 * Run ant to perform the amalgamation
	 * 
	 * @throws CoreException
	 * @throws IOException
	 * @throws URISyntaxException
	 */
	public void merge() throws CoreException, IOException, URISyntaxException 
	{
		if( !valuesInitialised ) initValues();

		// A SAXException from the Ant step (raised while reparsing web.xml) is only logged here,
		// while a CoreException or IOException reaches the caller.
		try
		{
			convertToWeb();
		}
		catch( SAXException e)
		{
			SIPToolsPlugin.DebugMessage( "ConvergedProjectMergeManager.merge convertToWeb Exception=" + e.getMessage() );
			if( e.getCause() != null )
			{
				SIPToolsPlugin.DebugMessage( "...ConvergedProjectMergeManager.merge convertToWeb Cause=" + e.getCause().getMessage() );
			}	
			SIPToolsPlugin.getLocalLogger().info(e.getMessage());
		}
		
	}
	
	/**
	 * Invoke ant with the parameters required.
	 * 
	 * @throws CoreException
	 * @throws SAXException
	 * @throws IOException
	 */
	private void convertToWeb() throws CoreException, SAXException, IOException 
	{
		AntRunner ant = new AntRunner();
		ant.setBuildFileLocation(buildFile.getAbsolutePath());
		ant.setArguments(createAntArgs());
		// Each later check overrides the earlier ones, so the most verbose enabled flag wins; with
		// warn and debug both set, the level ends at 4.
		ant.setMessageOutputLevel(0);
		
		// Default is the lowest level - increase the output level if one of
		// the debugging options is enabled.
		if (SIPToolsPlugin.error) ant.setMessageOutputLevel(1);
		if (SIPToolsPlugin.warn) ant.setMessageOutputLevel(2);
		if (SIPToolsPlugin.info) ant.setMessageOutputLevel(3);
		if (SIPToolsPlugin.debug) ant.setMessageOutputLevel(4);

		// Classpath and build logger for the ant run
		URL url;
		URL antNodepsUrl;
		URL antTraxUrl;
		URL antUrl;
		URL antLauncherUrl;
		URL antApacheResolverUrl;
		URL resolverUrl;		
		try 
		{
			// If any bundle is missing, the resulting exception is caught below and only logged,
			// so Ant still runs without the custom classpath or build logger.
			Bundle bundle = Platform.getBundle("com.ibm.siptools.common");
			url = bundle.getEntry("/bin/");
			SIPToolsPlugin.DebugMessage( "ConvergedProjectMergeManager.convertToWeb URL =" + url );
			// Falls back to the bundle root when the bundle has no /bin/ entry.
			if (url == null) url = bundle.getEntry("/");
			SIPToolsPlugin.DebugMessage( "ConvergedProjectMergeManager.convertToWeb URL =" + url );
			bundle = Platform.getBundle("org.apache.ant");
			antNodepsUrl = bundle.getEntry("/lib/ant-nodeps.jar");
			SIPToolsPlugin.DebugMessage( "ConvergedProjectMergeManager.convertToWeb URL0=" + antNodepsUrl );
			antTraxUrl = bundle.getEntry("/lib/ant-trax.jar");
			SIPToolsPlugin.DebugMessage( "ConvergedProjectMergeManager.convertToWeb URL1=" + antTraxUrl );
			antUrl = bundle.getEntry("/lib/ant.jar");
			SIPToolsPlugin.DebugMessage( "ConvergedProjectMergeManager.convertToWeb URL2=" + antUrl );
			antLauncherUrl = bundle.getEntry("/lib/ant-launcher.jar");
			SIPToolsPlugin.DebugMessage( "ConvergedProjectMergeManager.convertToWeb URL3=" + antLauncherUrl );
			antApacheResolverUrl = bundle.getEntry("/lib/ant-apache-resolver.jar");
			SIPToolsPlugin.DebugMessage( "ConvergedProjectMergeManager.convertToWeb URL4=" + antApacheResolverUrl );
			bundle = Platform.getBundle("org.apache.xml.resolver");
			SIPToolsPlugin.DebugMessage( "ConvergedProjectMergeManager.convertToWeb BUNDLE=" + bundle );
			resolverUrl = bundle.getEntry("/");
			SIPToolsPlugin.DebugMessage( "ConvergedProjectMergeManager.convertToWeb URL5=" + resolverUrl );
			// Seven classpath entries in a fixed order; any of them is null when getEntry found
			// nothing.
			URL[] jarURLs = new URL[7];
			jarURLs[0] = url;
			jarURLs[1] = antNodepsUrl;
			jarURLs[2] = antTraxUrl;
			jarURLs[3] = antUrl;
			jarURLs[4] = antLauncherUrl;
			jarURLs[5] = antApacheResolverUrl;
			jarURLs[6] = resolverUrl;
			ant.setCustomClasspath(jarURLs);
			
			// Passed by class name, so Ant has to load it from the custom classpath set above.
			String antBuilderLogger = "com.ibm.siptools.common.plugin.AntBuildLogger";
			SIPToolsPlugin.DebugMessage( "ConvergedProjectMergeManager.convertToWeb antBuilderLogger=" + antBuilderLogger );
			ant.addBuildLogger(antBuilderLogger);
		}
		catch( Exception e )
		{
			SIPToolsPlugin.ErrorMessage( "ConvergedProjectMergeManager.convertToWeb AntLogger setup Exception=" + e.getMessage(), e );
			if( e.getCause() != null )
			{
				SIPToolsPlugin.ErrorMessage( "...ConvergedProjectMergeManager.convertToWeb AntLogger setup Cause=" + e.getCause().getMessage(), null );
			}	
		}
		
		File tmpDir = null;
		try 
		{
			// Creating the directory, or emptying it when it already exists, keeps files left by
			// an earlier run out of this one.
			tmpDir = new File(tempFileDir);
			if (!tmpDir.exists()) {
				tmpDir.mkdir();
			}
			else {
				cleanDirectory(tmpDir);
			}

			ant.run();
			
			// Reads web.xml back from the input directory after the Ant run and rewrites it with
			// serializeDoc's formatting.
			formatXMLFile();
		
		}
		catch (Exception e) 
		{
			SIPToolsPlugin.ErrorMessage( "ConvergedProjectMergeManager.convertToWeb Exception=" + e.getMessage(), e );
			// The error is logged and rethrown; the finally block still tidies the temporary
			// directory.
			throw e;
		}
		finally 
		{
			// Runs on success and on failure. cleanDirectory removes only direct entries, so
			// tmpDir.delete returns false if a non-empty subdirectory is left.
			if (tmpDir != null) {
				cleanDirectory(tmpDir);
				tmpDir.delete();
			}
		}
		
	}
	
	/**
	 * Reparse the web.xml produced by ant and write it back formatted.
	 *  
	 * @throws SAXException
	 * @throws IOException
	 */
	private void formatXMLFile() throws SAXException, IOException
	{
		DOMParser webParser = new DOMParser();
		webParser.setEntityResolver( new MergeEntityResolver() );
		// Parsed from a plain path here, unlike the file: URI used in preProcess.
		webParser.parse( inputFileDir + WEB_XML_PATH );
		Document webDoc = webParser.getDocument();
		serializeDoc( webDoc );
	}
 
	/**
	 * Delete the files in the given directory.
	 * @param dir
	 */
	private void cleanDirectory(File dir) {
		File[] files = dir.listFiles();
		
		// listFiles returns null when the path is not a directory or cannot be read, so the method
		// only logs a warning.
		if (files == null)
		{
			SIPToolsPlugin.WarningMessage( "ConvergedProjectMergeManager.cleanDirectory FILES==NULL", null );
		}
	
		if (files != null)
		{
			for (int i = 0; i < files.length; i++)
			{
				files[i].delete();
			}
		}
	}

	/**
	 * Serialise a document to disk.
	 * 
	 * @param doc - document to be serialised.
	 * @throws IOException
	 */
	private void serializeDoc(Document doc) throws IOException {
		// Opening the stream truncates the existing web.xml before the new content is written.
		FileOutputStream outStr = new FileOutputStream(inputFileDir + WEB_XML_PATH);
		try {
			OutputFormat format = new OutputFormat(doc);
			// Wraps lines at 65 characters and indents nested elements by two spaces.
			format.setLineWidth(65);
			format.setIndenting(true);
			format.setIndent(2);
			XMLSerializer serializer = new XMLSerializer(outStr, format);
			serializer.serialize(doc);
			outStr.flush();
		}
		finally {
			// Closed in finally so the file handle is released even if serialization throws.
			outStr.close();
		}
	}
	
	/**
	 * Create the Input parameters to Ant.
	 * 
	 * @return String containing these parameters.
	 */
	private String createAntArgs()
	{
		StringBuilder antArgs = new StringBuilder();
		
		// Each property is written as -Dname="value" and separated by a space, with quotes so that
		// a path containing spaces stays a single value, e.g.
		// -Dworking_dir="/tmp/com.ibm.siptools.mergeDir".
		antArgs.append("-Dworking_dir=\"" + tempFileDir + "\"");
		antArgs.append(" -Dinput_dir=\"" + inputFileDir + "\"");
		antArgs.append(" -DbuildDir=\"" + buildFile.getParent() + "\"");		
		// Localized text taken from the MERGE_COMMENT resource key.
		antArgs.append(" -Dxslt_comment=\"" + ResourceHandler.getString( "MERGE_COMMENT" ) + "\"" ); 
		
		SIPToolsPlugin.DebugMessage( "ConvergedProjectMergeManager.createAntArgs web-23-dtd=" + web23dtd );
		antArgs.append(" -Dweb_dtd=\"").append(web23dtd).append("\"");

		SIPToolsPlugin.DebugMessage( "ConvergedProjectMergeManager.createAntArgs sip-10-dtd=" + sip10dtd );
		antArgs.append(" -Dsip_dtd=\"").append(sip10dtd).append("\"");
    
		/* Location of the workspace XML catalog passed to ant */
	    String sep = System.getProperty("file.separator");
		IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
		String xmlCatalog = workspaceRoot.getLocation() + sep + ".metadata" + sep +
		".plugins" + sep + "org.eclipse.wst.xml.core" + sep + "system_catalog.xml";
		antArgs.append(" -DxmlCatalog=\"").append(xmlCatalog).append("\" ");
		
		return antArgs.toString();
	}

	/**
	 * Initialise the local variables with the full paths to the local plugin resources.
	 * 
	 * @throws IOException
	 * @throws URISyntaxException
	 */
	public void initValues() throws IOException, URISyntaxException 
	{
		// For example, a tmpdir of /tmp gives /tmp/com.ibm.siptools.mergeDir.
		tempFileDir = System.getProperty( JAVA_IO_TMPDIR).toString() + File.separator + TMP_DIR_NAME;
   
		// The results are discarded, but each stylesheet URL is still converted through
		// FileLocator.toFileURL, and any failure propagates before the flag is set.
		getFile( "com.ibm.siptools", MERGE_WEB_XML_XSL );
		getFile( "com.ibm.siptools", SAR2WAR_XSL );
		web23dtd = getFile( "com.ibm.siptools", RUNTIME + "web-app_2_3.dtd" ).getAbsolutePath();  
		sip10dtd = getFile( "com.ibm.siptools", RUNTIME + "sip-app_1_0.dtd" ).getAbsolutePath();  
		buildFile = getFile( "com.ibm.siptools", BUILD_XML );

		// Set last, so an initialisation that throws is attempted again on the next preProcess or
		// merge call.
		valuesInitialised = true;
	}
	
	/**
	 * Get a file reference (from its relative path) in a plugin
	 * 
	 * @param pluginId
	 * @param relativePath
	 * @return File object
	 * @throws IOException
	 * @throws URISyntaxException
	 */
	private File getFile( String pluginId, String relativePath ) throws IOException, URISyntaxException 
	{
		// getEntry returns null when the plugin has no such path.
		URL filePath = Platform.getBundle( pluginId ).getEntry( relativePath );
    	String strFilePath = FileLocator.toFileURL(filePath).toString();
    	// Only spaces are escaped so that the URI constructor accepts the string, e.g. file:/My
    	// Files/a.dtd becomes file:/My%20Files/a.dtd.
    	strFilePath = strFilePath.replaceAll(BLANK_SPACE, PERCENT_20);
    	return new File( new URI( strFilePath ));
	}

	/**
	 * Determine the location of a file in this
	 * plugin.
	 *  
	 * @param projectPath
	 * @return String
	 */
	public static String getProjectFileLocation( String projectPath )
	{
		String pluginPath = null;
		try
		{
			// Through plugin manager
			Bundle bundle = Platform.getBundle("com.ibm.siptools"); 
	
			// Returns null when the plugin bundle is not installed.
			if( bundle == null ) return pluginPath;
			String bundleRoot = bundle.getEntry(EMPTY).toString();
			// The file path of the bundle root is joined with projectPath, which callers start
			// with a slash, e.g. /runtime/web-app_2_3.dtd.
			pluginPath = FileLocator.toFileURL(new URL(bundleRoot)).getFile() + projectPath;
		}
		catch( Exception e )
		{
			// A failure is logged and the method returns null rather than throwing.
			SIPToolsPlugin.ErrorMessage( "ConvergedProjectMergeManager.getProjectFileLocation Exception=" + e.getMessage(), e );
		}
	 return pluginPath;
	}
}
