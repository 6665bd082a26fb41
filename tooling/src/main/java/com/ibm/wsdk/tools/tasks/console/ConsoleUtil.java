package com.ibm.wsdk.tools.tasks.console;

import com.ibm.etools.environment.common.Environment;
import com.ibm.etools.environment.common.SimpleStatus;
import com.ibm.etools.environment.common.Status;
import com.ibm.etools.environment.common.StatusMonitor;
import com.ibm.etools.environment.resource.ResourceException;
import com.ibm.etools.environment.resource.ResourceManager;
import com.ibm.jsse.IBMJSSEProvider;
import com.ibm.wsdk.buildtools.XMLEditor;
import com.ibm.wsdk.buildtools.XMLParserException;
import com.ibm.wsdk.resources.Messages;
import com.ibm.wsdk.tools.tasks.Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.Security;
import java.util.Properties;
import java.util.Vector;

import javax.net.ssl.SSLHandshakeException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ConsoleUtil {
    static private boolean trustAll = false;
    static private String httpProxy=null;
    static private String httpPort=null;
    static private String httpsProxy=null;
    static private String httpsPort=null;
    
    public static String fileToString(String fileName) throws IOException {
	StringBuffer buf = new StringBuffer();
	
	// Read the full contents of the file
	FileInputStream fis = new FileInputStream(fileName);
	try {
	    BufferedReader br = new BufferedReader(new InputStreamReader(fis));
	    int c = 0;
	    while ( (c = br.read() ) > -1) {
		buf.append( (char) c);
	    }
	} finally {
	    fis.close();
	}
	return buf.toString();
    }
    
    /**
     * Returns a string representation of the given file
     * @param fileName      String path to the file
     * @param env           An environment
     * @return              A string representation of the specified resource
     */
    public static String fileToString(String fileName, Environment env) throws IOException {
	ResourceManager rm = env.getResourceManager();
	StatusMonitor sm = env.getStatusMonitor();
	StringBuffer buf = new StringBuffer();
	
	// Create a url to pass to Resourcemanager
	File file = new File(fileName);
	try {
	    FileInputStream fis = (FileInputStream) rm.getInputStream(file.toURL());
	    BufferedReader br = new BufferedReader(new InputStreamReader(fis));
	    int c = 0;
	    while ( (c = br.read() ) > -1) {
		buf.append( (char) c);
	    }
	    fis.close();
	    return buf.toString();
	} catch (ResourceException e) {
	    Status status = new SimpleStatus("id?",e.getMessage(),2);
	    sm.reportStatus(status);
	}
	return null;
    }
    
    
    public static void copyFiles(File[] from, File to, boolean create) throws FileNotFoundException, IOException {
	// check to see if destination exists
	if (!to.exists()) {
	    if (!create) {
		throw new WSDKException(Messages.getFormattedString("Util.destination_error",new Object[]{to.getName()}));
	    }
	    to.mkdirs();
	}
	
	// Copy files from source to destination
	String toName;
	File toFile;
	for (int i = 0; i < from.length; i++) {
	    toName = to.getCanonicalPath()+File.separatorChar+from[i].getName();
	    toFile = new File(toName);
	    if (!toFile.exists()) {
		copy(new FileInputStream(from[i].getCanonicalPath()), toFile);
	    }
	}
	return;
    }
    
    /**
     * Copies the stream into the file; both are closed, also on an error.
     */
    private static void copy(InputStream in, File to) throws IOException {
	try (BufferedInputStream bis = new BufferedInputStream(in);
	     BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(to))) {
	    int b;
	    while ((b = bis.read()) != -1) {
		bos.write(b);
	    }
	}
    }
    
    
    /**
     * Copy the files at the given paths to the destination location
     * @param files     String paths to the files to be copied
     * @param to        String location to which the files are copied
     * @param create    boolean if true, create directories up to the final 
     *                  directory (they may already exist)
     * @exception       IOException if a file cannot be read or written
     */
    public static void copyFiles(String[] files, String to, boolean create) throws FileNotFoundException, IOException {
	File[] fromFiles = new File[files.length];
	for (int i = 0; i < files.length; i++) {
	    fromFiles[i] = new File(files[i]);
	}
	File toFile = new File(to);
	copyFiles(fromFiles, toFile, create);
	return;
    }
    
    public static void copyFiles(String[] files, String to, boolean create, Environment env) throws FileNotFoundException, IOException {
	URL fromFiles[] = new URL[files.length];
	for (int i=0; i<files.length; i++) {
	    File current = new File(files[i]);
	    fromFiles[i]=current.toURL();
	}
	File f=new File(to);
	URL toFile = f.toURL();
	Util.copyFiles(fromFiles, toFile, create, env);
    }
    /**
     * Copy the specified file to the destination location
     * @param file   String path to the source file
     * @param dest   String destination path (not including this file name)
     * @param create boolean if true, create directories up to the final 
     *              directory (they may already exist)
     * @exception   IOException if the file cannot be read or written
     * 
     */
    public static void copyFile(String file, String dest, boolean create) throws FileNotFoundException, IOException {
	File[] fromFiles = new File[1];
	fromFiles[0] = new File(file);
	File toFile = new File(dest);
	copyFiles(fromFiles, toFile, create);
	return;
    }
    
    /**
     * Copies the specified file to the destination location
     * @param file   String path to the source file
     * @param dest   String destination path (not including this file name)
     * @param create boolean if true, create directories up to the final 
     *              directory (they may already exist)
     * @exception   IOException if the file cannot be read or written
     * 
     */
    public static void copyFile(String file, String dest, boolean create, Environment env) throws FileNotFoundException, IOException {
	URL[] fromFiles = new URL[1];
	fromFiles[0] = new File(file).toURL();
	URL toFile = new File(dest).toURL();
	Util.copyFiles(fromFiles, toFile, create, env);
    }
    
    /**
     * getWasExtDirs
     * 
     * Returns a string representing the list of absolute paths to server side extensions that WSDK
     * requires.
     * 
     */
    
    public static String getWasExtDirs(String wasHome, String javaHome, String itpLoc) {
	StringBuffer tmpBuff = new StringBuffer(javaHome);
	tmpBuff.append(File.separatorChar).append("lib");
	tmpBuff.append(File.pathSeparatorChar).append(wasHome).append(File.separatorChar).append("classes");
	tmpBuff.append(File.pathSeparatorChar).append(wasHome).append(File.separatorChar).append("lib");
	tmpBuff.append(File.pathSeparatorChar).append(wasHome).append(File.separatorChar).append("lib").append(File.separatorChar).append("ext");
	tmpBuff.append(File.pathSeparatorChar).append(wasHome).append(File.separatorChar).append("web").append(File.separatorChar).append("help");
	tmpBuff.append(File.pathSeparatorChar).append(itpLoc).append(File.separatorChar).append("plugins").append(File.separatorChar).append("com.ibm.etools.ejbdeploy").append(File.separatorChar).append("runtime");
	tmpBuff.append(File.pathSeparatorChar).append(itpLoc).append(File.separatorChar).append("plugins").append(File.separatorChar).append("org.eclipse.core.boot_2.0.0");
	
	return tmpBuff.toString();
    }
    
    /**
     * deleteDirectory
     *
     * Recursively deletes all files underneath the specified directory. If deleteTop is true, it will delete
     * the parent directory as well
     *
     */
    public static boolean deleteDirectory(File dirName, boolean deleteTop) {
	String[] children = dirName.list();
	if (children != null) {
	    for (int i=0; i<children.length; i++) {
		boolean success = (deleteDirectory(new File(dirName,children[i]), true));
		if (!success) {
		    return false;
		}
	    }
	}
	if (deleteTop)
	    return dirName.delete();
	else
	    return true;
    }
    
    /**
     * copyDirectory
     *
     * Recurisely copies a series of files starting a given path. It will create
     * directories along the way. Dest is where the source folder should be copied
     */
    public static void copyDirectory(String source, String dest)
    throws FileNotFoundException, IOException {
	File sourceDir = new File(source);
	String contents[] = sourceDir.list();
	
	String append = source.lastIndexOf(File.separator) == -1 ? File.separator + source : source.substring(source.lastIndexOf(File.separator));
	for (int i=0; i<contents.length; i++) {
	    
	    String current = source + File.separatorChar + contents[i];
	    File currentF = new File(current);
	    
	    if (currentF.isDirectory()) {
		copyDirectory(current, dest + append);
	    }
	    else {
		copyFile(current, dest + append, true);
	    }
	}
    }
    
    /**
     * copyDirectory
     *
     * Recurisely copies a series of files starting a given path. It will create
     * directories along the way. Dest is where the source folder should be copied
     */
    public static void copyDirectory(String source, String dest, Environment env)
    throws FileNotFoundException, IOException {
	ResourceManager rm = env.getResourceManager();
	StatusMonitor sm = env.getStatusMonitor();
	
	File sourceDir = new File(source);
	try {
	    URL sourceDirURL = sourceDir.toURL();
	    URL contents[] = rm.getChildren(sourceDirURL);
	    
	    String append = source.substring(source.lastIndexOf(rm.getSeparatorChar()));
	    for (int i=0; i<contents.length; i++) {
		
		// kind 2 marks a folder
		if (rm.kind(contents[i]) == 2) {
		    copyDirectory(contents[i].getFile(), dest + append, env);
		} else {
		    copyFile(contents[i].getFile(), dest + append, true);
		}
	    }
	} catch (MalformedURLException e) {
	    Status warning = new SimpleStatus("id?",e.getMessage(),2);
	    sm.reportStatus(warning);
	} catch (ResourceException e) {
	    Status warning = new SimpleStatus("id?",e.getMessage(),2);
	    sm.reportStatus(warning);
	}
    }
    
    /**
     * copyContents
     *
     * Recursively copies files and directories given a source location.
     * The directory structure that the current file maintains is kept. A
     * note is that its the current location. This method  won't maintain a
     * path that has "/" or "\\", just the current location, ie, i won't
     * maintain a path a/b/c/copy_me_directory/.....
     * copyContents will just copy copy_me_directory/....
     * @param source - directory to be copied
     * @param copyFrom - directory that we'd like our structure to start at
     * @param extension - files of this extension should be copied
     */
    public static void copyContents(String source, String copyFrom, String dest, String extension)
    throws FileNotFoundException, IOException {
	File sourceDir = new File(source);
	String contents[] = sourceDir.list();
	String newCopyFrom = source.substring(source.lastIndexOf(File.separator));
	String append = "";
	if (!copyFrom.equals(newCopyFrom))
	    append=newCopyFrom;
	for (int i=0; i<contents.length; i++) {
	    
	    String current = source + File.separatorChar + contents[i];
	    File currentF = new File(current);
	    
	    if (currentF.isDirectory()) {
		copyContents(current, newCopyFrom, dest + append,extension);
	    }
	    else {
		if (extension==null) {
		    copyFile(current, dest + append, true);
		} else if (current.toLowerCase().endsWith(extension)) {
		    copyFile(current, dest + append, true);
		}
	    }
	}
    }
    
    
    /**
     * copyContents
     *
     * Recursively copies files and directories given a source location.
     * The directory structure that the current file maintains is kept. A
     * note is that its the current location. This method  won't maintain a
     * path that has "/" or "\\", just the current location, ie, i won't
     * maintain a path a/b/c/copy_me_directory/.....
     * copyContents will just copy copy_me_directory/....
     * @param source - directory to be copied
     * @param copyFrom - directory that we'd like our structure to start at
     * @param extension - files of this extension should be copied
     */
    public static void copyContents(String source, String copyFrom, String dest, String extension, Environment env)
    throws FileNotFoundException, IOException {
	ResourceManager rm = env.getResourceManager();
	StatusMonitor sm = env.getStatusMonitor();
	
	File sourceDir = new File(source);
	try {
	    URL sourceDirURL = sourceDir.toURL();
	    URL contents[] = rm.getChildren(sourceDirURL);
	    String newCopyFrom = source.substring(source.lastIndexOf(rm.getSeparatorChar()));
	    String append = "";
	    if (!copyFrom.equals(newCopyFrom))
		append = newCopyFrom;
	    for (int i=0; i<contents.length; i++) {
		String current = (contents[i]).getFile();
		
		// kind 2 marks a folder
		if (rm.kind(contents[i]) == 2) {
		    copyContents(current, newCopyFrom, dest + append,extension,env);
		}
		else {
		    if (extension==null) {
			copyFile(current, dest + append, true,env);
		    } else if (current.toLowerCase().endsWith(extension)) {
			copyFile(current, dest + append, true,env);
		    }
		}
	    }
	} catch (MalformedURLException e) {
	    Status warning = new SimpleStatus("id?",e.getMessage(),2);
	    sm.reportStatus(warning);
	} catch (ResourceException e) {
	    Status warning = new SimpleStatus("id?",e.getMessage(),2);
	    sm.reportStatus(warning);
	}
    }
    
    
    /*
     * Return true if options[i] does not equal param (ignores case)
     * Else, return false
     *
     * Throw exception if options or param are null
     */
    static boolean allowedParameter(String[] options, String param) throws WSDKException {
	boolean retVal = true;
	if ((param == null) || (options == null))
	    throw new WSDKException(Messages.getString("Util.parameter_error"));
	for (int i=0; i<options.length; i++) {
	    if (param.equalsIgnoreCase(options[i])) {
		retVal=false;
		break;
	    }
	}
	return retVal;
    }
    
    public static String findPathFragment(String directory, String fragment) {
	File projectDir = new File(directory);
	String[] contents = projectDir.list();
	for (int i=0; i<contents.length; i++) {
	    File next = new File(projectDir + File.separator + contents[i]);
	    if (contents[i].toLowerCase().endsWith(fragment.toLowerCase())) {
		return next.getAbsolutePath();
	    } else if (next.isDirectory()) {
		String path = findPathFragment(next.getAbsolutePath(),fragment);
		if (path!=null) {
		    return path;
		}// end of if
	    }// end of else if
	}// end of for
	return null;
    }
    
    /**
     * uriCheck
     * 
     * Given a valid uri, this method checks to see if a well formed url can be formed
     * and that the url is accessible.
     * @param url - valid URI with the Authentication information included
     * 
     */
    
    public static void uriCheck(String url, String user, String pwd)
    throws IOException, GeneralSecurityException {
	Authenticator.setDefault(new PasswordAuthenticator(user, pwd));
	uriCheck(url);
    }

    public static void uriCheck(String url)
    throws IOException, GeneralSecurityException {
	URL src = null;
	// Makes sure the SSL protocol handler can handle https protocol.
	if (url.toLowerCase().startsWith("https")) {
	    System.setProperty(
		"java.protocol.handler.pkgs",
		"com.ibm.net.ssl.internal.www.protocol");
	    Security.addProvider(new com.ibm.jsse.IBMJSSEProvider());
	}
	// create a url from the specified uri
	try {
	    src = new URL(url);
	} catch (MalformedURLException e) {
	    if (url.startsWith("ftp") || url.startsWith("http")) {
		throw e;
	    }
	    // need to append the "file:" protocol to local filenames
	    else {
		// If we were handed a relative path, get current location to use as base
		if (url.indexOf(File.separatorChar) == -1) {
		    String currentLoc = null;
		    File currentLocation = new File(".");
		    try {
			currentLoc = currentLocation.getCanonicalPath();
		    } catch (IOException e1) {
			currentLoc = currentLocation.getAbsolutePath();
		    }
		    if (currentLoc.endsWith("\\"))
			currentLoc = currentLoc.substring(0,currentLoc.length()-1);
		    else if (currentLoc.endsWith("/"))
			currentLoc = currentLoc.substring(0,currentLoc.length()-1);
		    url=new StringBuffer(currentLoc).append(File.separatorChar).append(url).toString();
		    url=new File(url).toURL().toString();
		}else{
		    File projectPath = new File(url);
		    try {
			url = projectPath.toURL().toString();
		    } catch (IOException e1) {
			url = projectPath.toURL().toString();
		    }
		}
	    }
	}
	/*
	 * This method handles both http and https protocols.
	 * To access http url through proxy, systems properties are
	 * set for http proxy. To have a secure communication between
	 * client and server use "https" as the protocol in the URL.
	 */
	setProxy();
	try {
	    src = new URL(url);
	    BufferedInputStream bis = new BufferedInputStream(src.openStream());
	    bis.close();
	} catch (MalformedURLException me) {
	    throw me;
	} catch (javax.net.ssl.SSLHandshakeException he){
	    throw he;
	} catch (IOException ie) {
	    throw ie;
	} // end of try-catch MalformedURLException e
    }


    /**
     * uriCopy
     * 
     * Given a valid uri, this method checks to see if a well formed url can be formed
     * and that the url is accessible. If so, it will grab the file and put it in the specified path.
     * If the uri holds no path separator, the current location is put in front of it.
     * Schemas and wsdl files referenced by the copied file are copied as well.
     * @param url - valid URI with the Authentication information included
     * @param dest - absolute path of the location of where the WSDL should be copied
     * 
     */

    public static void uriCopy(String url, String dest, String user, String pwd)
	throws IOException, GeneralSecurityException, XMLParserException {
	Authenticator.setDefault(new PasswordAuthenticator(user, pwd));
	uriCopy(url, dest);
    }

    public static void uriCopy(String url, String dest)
    throws IOException, GeneralSecurityException, XMLParserException {
	URL src = null;
	// Makes sure the SSL protocol handler can handle https protocol.
	if (url.toLowerCase().startsWith("https")) {
	    System.setProperty(
		"java.protocol.handler.pkgs",
		"com.ibm.net.ssl.internal.www.protocol");
	    Security.addProvider(new com.ibm.jsse.IBMJSSEProvider());
	}
	// create a url from the specified uri
	try {
	    src = new URL(url);
	} catch (MalformedURLException e) {
	    if (url.startsWith("ftp") || url.startsWith("http")) {
		throw e;
	    }
	    // need to append the "file:" protocol to local filenames
	    else {
		// If we were handed a relative path, get current location to use as base
		if (url.indexOf(File.separatorChar) == -1) {
		    String currentLoc = null;
		    File currentLocation = new File(".");
		    try {
			currentLoc = currentLocation.getCanonicalPath();
		    } catch (IOException e1) {
			currentLoc = currentLocation.getAbsolutePath();
		    }
		    if (currentLoc.endsWith("\\"))
			currentLoc = currentLoc.substring(0,currentLoc.length()-1);
		    else if (currentLoc.endsWith("/"))
			currentLoc = currentLoc.substring(0,currentLoc.length()-1);
		    url=new StringBuffer(currentLoc).append(File.separatorChar).append(url).toString();
		    url=new File(url).toURL().toString();
		}else{
		    File projectPath = new File(url);
		    try {
			url = projectPath.toURL().toString();
		    } catch (IOException e1) {
			url = projectPath.toURL().toString();
		    }
		}
		src = new URL(url);
	    }
	}
	if (src != null) {
	    File to = null;
	    String fileName = null;
	    if (src.getQuery() == null) {
		fileName = src.getFile();
	    }
	    else {
		fileName = src.getFile().substring(src.getFile().lastIndexOf("/"),
						   src.getFile().lastIndexOf("?"));
	    }

	    if (fileName.indexOf("/") != fileName.length())
		fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
	    else if (fileName.indexOf("\\") != fileName.length())
		fileName = fileName.substring(fileName.lastIndexOf("\\") + 1);
	    
	    fileName = dest + File.separatorChar + fileName;
	    to = new File(fileName);
	    
	    if (!to.exists())
		to.getParentFile().mkdirs();
	    
	    setProxy();
	    try {
		copy(src.openStream(), to);
	    } catch (javax.net.ssl.SSLHandshakeException s){
		throw s;
	    }
	    /*
	     * copy the schemas and wsdl referenced by this wsdl/schema
	     */
	    XMLEditor xe = new XMLEditor(fileName);
	    Document doc = xe.getDocument();
	    if (src.toString().toLowerCase().endsWith(".wsdl")) {
		String defTag = doc.getDocumentElement().getNodeName();
		if (defTag.toLowerCase().endsWith("definitions")) {
		    NodeList defElements = doc.getElementsByTagName(defTag);
		    if (defElements.getLength() > 0) {
			Element defElement = (Element)defElements.item(0);
			NodeList firstLvlNodeList = defElement.getChildNodes();
			Vector firstLvlTags = new Vector();
			for (int i=0; i<firstLvlNodeList.getLength(); i++) {
			    if ((firstLvlNodeList.item(i).getNodeName().toLowerCase().endsWith("types") ||
				 firstLvlNodeList.item(i).getNodeName().toLowerCase().endsWith("import")) &&
				!firstLvlTags.contains(firstLvlNodeList.item(i).getNodeName().toLowerCase()))
				firstLvlTags.add(firstLvlNodeList.item(i).getNodeName().toLowerCase());
			}
			for (int i=0; i<firstLvlTags.size(); i++) {
			    String firstLvlTag = (String)firstLvlTags.elementAt(i);
			    NodeList firstLvlElements = defElement.getElementsByTagName(firstLvlTag);
			    for (int j=0; j<firstLvlElements.getLength(); j++) {
				Element firstLvlElement = (Element)firstLvlElements.item(j);
				if (!firstLvlTag.endsWith("import")) {
				    NodeList secondLvlNodeList = firstLvlElement.getChildNodes();
				    Vector secondLvlTags = new Vector();
				    for (int k=0; k<secondLvlNodeList.getLength(); k++) {
					if (secondLvlNodeList.item(k).getNodeName().toLowerCase().endsWith("schema") &&
					    !secondLvlTags.contains(secondLvlNodeList.item(k).getNodeName().toLowerCase()))
					    secondLvlTags.add(secondLvlNodeList.item(k).getNodeName().toLowerCase());
				    }
				    for (int k=0; k<secondLvlTags.size(); k++) {
					String secondLvlTag = (String)secondLvlTags.elementAt(k);
					NodeList secondLvlElements = firstLvlElement.getElementsByTagName(secondLvlTag);
					for (int l=0; l<secondLvlElements.getLength(); l++) {
					    Element secondLvlElement = (Element)secondLvlElements.item(l);
					    NodeList thirdLvlNodeList = secondLvlElement.getChildNodes();
					    Vector thirdLvlTags = new Vector();
					    for (int m=0; m<thirdLvlNodeList.getLength(); m++) {
						String thirdLvlNodeName = thirdLvlNodeList.item(m).getNodeName().toLowerCase();
						if ((thirdLvlNodeName.endsWith("import") ||
						     thirdLvlNodeName.endsWith("include")) &&
						    !thirdLvlTags.contains(
							thirdLvlNodeList.item(m).getNodeName().toLowerCase()))
						    thirdLvlTags.add(
							thirdLvlNodeList.item(m).getNodeName().toLowerCase());
					    }
					    
					    for (int m=0; m<thirdLvlTags.size(); m++) {
						String thirdLvlTag = (String)thirdLvlTags.elementAt(m);
						NodeList thirdLvlElements = secondLvlElement.getElementsByTagName(thirdLvlTag);
						for (int n=0; n<thirdLvlElements.getLength(); n++) {
						    Element thirdLvlElement = (Element)thirdLvlElements.item(n);
						    if (thirdLvlTag.endsWith("import") ||
							thirdLvlTag.endsWith("include")) {
							String xsd = null;
							xsd = thirdLvlElement.getAttribute("schemaLocation");
							if (xsd!=null &&
							    xsd.toLowerCase().endsWith(".xsd")) {
							    String xsdURL = null;
							    String new_dest = dest;
							    if (xsd.toLowerCase().indexOf("\\")==-1 &&
								xsd.toLowerCase().indexOf("/")==-1) {
								String xsdPath = dest + File.separatorChar + xsd;
								File xsdFile = new File(xsdPath);
								if (!xsdFile.exists()) {
								    if (!xsdFile.getParentFile().exists())
									xsdFile.getParentFile().mkdirs();
								    xsdURL = new StringBuffer(
									url.substring(0,url.lastIndexOf(to.getName())))
									.append(xsd).toString();
								    new_dest = xsdFile.getParentFile().getCanonicalPath();
								    // Lets perform a check to see if that URI is valid
								    uriCheck(xsdURL);
								}//end of if
							    }//end of if
							    else if (xsd.toLowerCase().indexOf(":")==-1 &&
								     url.toLowerCase().startsWith("file:")) {
								String xsdPath = dest + File.separatorChar + xsd;
								File xsdFile = new File(xsdPath);
								if (!xsdFile.exists()) {
								    if (!xsdFile.getParentFile().exists())
									xsdFile.getParentFile().mkdirs();
								    xsdURL = new StringBuffer(
									url.substring(0,url.lastIndexOf(to.getName())))
									.append(xsd).toString();
								    new_dest = xsdFile.getParentFile().getCanonicalPath();
								    // Lets perform a check to see if that URI is valid
								    uriCheck(xsdURL);
								}//end of if
							    }//end of if
							    if ( xsdURL != null ) {
								uriCopy(xsdURL, new_dest);
							    }//end of if
							}//end of if
						    }// end of if
						}// end of for
					    }// end of for
					}// end of for
				    }// end of for
				} // end of if
				else {
				    // Handle split wsdl case
				    String splitWSDL = firstLvlElement.getAttribute("location");
				    if (splitWSDL!=null &&
					(splitWSDL.toLowerCase().endsWith(".wsdl") ||
					 splitWSDL.toLowerCase().endsWith(".xsd"))) {
					String splitWSDLURL = null;
					String new_dest = dest;
					if (splitWSDL.toLowerCase().indexOf("\\")==-1 &&
					    splitWSDL.toLowerCase().indexOf("/")==-1) {
					    String splitPath = dest + File.separatorChar + splitWSDL;
					    File splitFile = new File(splitPath);
					    if (!splitFile.exists()) {
						if (!splitFile.getParentFile().exists())
						    splitFile.getParentFile().mkdirs();
						splitWSDLURL = new StringBuffer(
						    url.substring(0,url.lastIndexOf(to.getName())))
						    .append(splitWSDL).toString();
						new_dest = splitFile.getParentFile().getCanonicalPath();
						// Lets perform a check to see if that URI is valid
						uriCheck(splitWSDLURL);
					    }//end of if
					}//end of if
					else if (splitWSDL.toLowerCase().indexOf(":")==-1 &&
						 url.toLowerCase().startsWith("file:")) {
					    String splitPath = dest + File.separatorChar + splitWSDL;
					    File splitFile = new File(splitPath);
					    if (!splitFile.exists()) {
						if (!splitFile.getParentFile().exists())
						    splitFile.getParentFile().mkdirs();
						splitWSDLURL = new StringBuffer(
						    url.substring(0,url.lastIndexOf(to.getName())))
						    .append(splitWSDL).toString();
						new_dest = splitFile.getParentFile().getCanonicalPath();
						// Lets perform a check to see if that URI is valid
						uriCheck(splitWSDLURL);
					    }//end of if
					}//end of if
					if ( splitWSDLURL != null ) {
					    uriCopy(splitWSDLURL, new_dest);
					}//end of if
				    }// end of if
				}
			    } // end of for
			}// end of for [first level]
		    }
		}
	    } // end of if (src.toString...)
	    else if (src.toString().toLowerCase().endsWith(".xsd")) {
		String schemaTag = doc.getDocumentElement().getNodeName();
		if (schemaTag.toLowerCase().endsWith("schema")) {
		    NodeList schemaElements = doc.getElementsByTagName(schemaTag);
		    if (schemaElements.getLength() > 0) {
			Element schemaElement = (Element)schemaElements.item(0);
			NodeList firstLvlNodeList = schemaElement.getChildNodes();
			Vector firstLvlTags = new Vector();
			for (int i=0; i<firstLvlNodeList.getLength(); i++) {
			    if ((firstLvlNodeList.item(i).getNodeName().toLowerCase().endsWith("import") ||
				 firstLvlNodeList.item(i).getNodeName().toLowerCase().endsWith("include")) &&
				!firstLvlTags.contains(firstLvlNodeList.item(i).getNodeName().toLowerCase()))
				firstLvlTags.add(firstLvlNodeList.item(i).getNodeName().toLowerCase());
			}
			for (int i=0; i<firstLvlTags.size(); i++) {
			    String firstLvlTag = (String)firstLvlTags.elementAt(i);
			    NodeList firstLvlElements = schemaElement.getElementsByTagName(firstLvlTag);
			    for (int j=0; j<firstLvlElements.getLength(); j++) {
				Element firstLvlElement = (Element)firstLvlElements.item(j);
				if (firstLvlTag.endsWith("import") ||
				    firstLvlTag.endsWith("include")) {
				    
				    String xsd = null;
				    xsd = firstLvlElement.getAttribute("schemaLocation");
				    if (xsd!=null &&
					xsd.toLowerCase().endsWith(".xsd")) {
					String xsdURL = null;
					String new_dest = dest;
					if (xsd.toLowerCase().indexOf("\\")==-1 &&
					    xsd.toLowerCase().indexOf("/")==-1) {
					    String xsdPath = dest + File.separatorChar + xsd;
					    File xsdFile = new File(xsdPath);
					    if (!xsdFile.exists()) {
						if (!xsdFile.getParentFile().exists())
						    xsdFile.getParentFile().mkdirs();
						xsdURL = new StringBuffer(
						    url.substring(0,url.lastIndexOf(to.getName())))
						    .append(xsd).toString();
						new_dest = xsdFile.getParentFile().getCanonicalPath();
						// Lets perform a check to see if that URI is valid
						uriCheck(xsdURL);
					    }//end of if
					}//end of if
					else if (xsd.toLowerCase().indexOf(":")==-1 &&
						 url.toLowerCase().startsWith("file:")) {
					    String xsdPath = dest + File.separatorChar + xsd;
					    File xsdFile = new File(xsdPath);
					    if (!xsdFile.exists()) {
						if (!xsdFile.getParentFile().exists())
						    xsdFile.getParentFile().mkdirs();
						xsdURL = new StringBuffer(
						    url.substring(0,url.lastIndexOf(to.getName())))
						    .append(xsd).toString();
						new_dest = xsdFile.getParentFile().getCanonicalPath();
						// Lets perform a check to see if that URI is valid
						uriCheck(xsdURL);
					    }//end of if
					}//end of if
					if ( xsdURL != null ) {
					    uriCopy(xsdURL, new_dest);
					}//end of if
				    }// end of if
				}// end of if
			    }// end of for
			}// end of for [first level]
		    }// end of if schemaElements>0
		}// end of if schemaTag Element
	    }// end of else handle doc
	    return;
	}
	throw new MalformedURLException(url);
    }

    static private void setProxy() throws IOException {
	Properties wsdkProps = new Properties();
	String WSAD_PROP = System.getProperty("wsad.wsdk.properties");
	if ( (WSAD_PROP!=null) && (!WSAD_PROP.equals("")) ) {
	    // properties file named by the wsad.wsdk.properties system property
	    InputStream in = new BufferedInputStream(new FileInputStream(WSAD_PROP));
	    wsdkProps.load(in);
	    in.close();
	    httpProxy = wsdkProps.getProperty("http.proxyhost");
	    httpPort = wsdkProps.getProperty("http.proxyport");
	    httpsProxy = wsdkProps.getProperty("https.proxyhost");
	    httpsPort = wsdkProps.getProperty("https.proxyport");
	}
	else {
	    String fileName = new String(
		System.getProperty("wsdk.app.server.home") + File.separatorChar + "properties" +
		File.separatorChar + "wsdk.properties");

	    InputStream in = new BufferedInputStream(new FileInputStream(fileName));
	    wsdkProps.load(in);
	    in.close();
	    httpProxy = wsdkProps.getProperty("http.proxyhost");
	    httpPort = wsdkProps.getProperty("http.proxyport");
	    httpsProxy = wsdkProps.getProperty("https.proxyhost");
	    httpsPort = wsdkProps.getProperty("https.proxyport");
	}
	if (httpProxy != null && !httpProxy.toLowerCase().equals("")) {
	    System.getProperties().put("proxySet","true");
	    System.getProperties().put("http.proxyHost", httpProxy);
	    System.getProperties().put("http.proxyPort", httpPort);
	}
	if (httpsProxy != null) {
	    System.setProperty("https.proxyHost",httpsProxy);
	} else if (httpProxy != null) {
	    System.setProperty("https.proxyHost",httpProxy);
	}
	if (httpsPort != null) {
	    System.setProperty("https.proxyPort",httpsPort);
	} else if (httpPort != null) {
	    System.setProperty("https.proxyPort",httpPort);
	}
    }
}
