package com.ibm.wsdk.tools.tasks.console;

import com.ibm.wsdk.resources.Messages;
import com.ibm.wsdk.tools.datamodel.JavaEntity;
import com.ibm.wsdk.tools.datamodel.KeyToolsDataModel;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Creates a script titled "compile" that can be used to compile the classes for an individual Java project
 * 
 */
public class CreateBuildScriptTask {
	private KeyToolsDataModel model;
	private Vector dirsToCompile;
	/**
	 * The writer is open only while writeFile runs.
	 */
	private PrintWriter pw;
	private String WAS_HOME;
	private String osname;
	private File scriptFile;

	private boolean wsad; //flag is true if running WSAD

	/**
	 * constructor
	 * @param dataModel
	 */
	public CreateBuildScriptTask(KeyToolsDataModel dataModel) {
		model = dataModel;
		WAS_HOME = System.getProperty("wsdk.app.server.home"); //$NON-NLS-1$
		osname = System.getProperty("os.name"); //$NON-NLS-1$
	}

	/**
	 * Creates the script
	 */
	public void execute() {
		// Generated sources must be moved into the project root before the directory scan below,
		// or the scan would not find them and they would be left out of the script.
		moveOutput();

		Messages.println(Messages.getString("CreateBuildScriptTask.creating")); //$NON-NLS-1$

		// The list is rebuilt on each call, so repeated runs do not add directories twice.
		dirsToCompile = new Vector();
		JavaEntity javaEntity = model.getJavaEntity();

		File projectDir = new File(javaEntity.getWorkingDirectory() + File.separatorChar + javaEntity.getProjectName());
		wsad = javaEntity.getWsad();

		String[] contents = projectDir.list();
		for (int i = 0; i < contents.length; i++){
			String currentDir = contents[i].toLowerCase();
			//discount any dirs that don't have anything to compile
			if (!(currentDir.equals("meta-inf") || currentDir.equals("client-side") || currentDir.equals("web-inf"))) {  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				getDirsToCompile(projectDir.getAbsolutePath() + File.separatorChar + contents[i]);	
			}
		}

		// Only the entries inside classes are walked. The classes directory itself is never added.
		File classesDir = new File(javaEntity.getWorkingDirectory() + File.separatorChar + javaEntity.getProjectName() + File.separatorChar + "WEB-INF" + File.separatorChar + "classes"); //$NON-NLS-1$ //$NON-NLS-2$
		if (classesDir.exists()) {
			String[] classContents = classesDir.list();
			for (int i = 0; i < classContents.length; i++) {
				getDirsToCompile(classesDir.getAbsolutePath() + File.separatorChar + classContents[i]);
			}
		}

		writeFile();

		setPermissions();
	}

	private void moveOutput() {
		// Every entry in wsdl2java_output is copied into the project root and then deleted. After
		// that the output directory itself is removed.
		String root = model.getJavaEntity().getWorkingDirectory() + File.separatorChar + model.getJavaEntity().getProjectName();
		String outputPath = root + File.separatorChar + "wsdl2java_output"; //$NON-NLS-1$
		File outputDir = new File(outputPath);

		String[] contents = outputDir.list();
		// If no java files were generated, contents will be null
		if (contents != null) {
			for (int i = 0; i < contents.length; i++) {
				File next = new File(outputDir+File.separator+contents[i]);
				try {
					// Copy comes before delete, so an entry is removed only after a successful
					// copy. Entries moved earlier stay moved if a later one fails.
					ConsoleUtil.copyDirectory(next.getPath(), root);
					ConsoleUtil.deleteDirectory(next, true);
				} catch (IOException e) {
					// WSDKException is thrown from a method without a throws clause, so it is
					// unchecked. It aborts execute before any script is written.
					throw new WSDKException(Messages.getFormattedString("CompileHelperClasses.error_moving",  //$NON-NLS-1$
							new Object[]{e.getMessage()}));
				}
			}
		}

		// Get rid of the extra unused directory
		ConsoleUtil.deleteDirectory(outputDir, true);
	}

	/**
	 * adds the given directory to the list of directories to compile if it contains java files that need to be compiled.
	 * @param root
	 */
	private void getDirsToCompile(String root) {
		// A directory is added only if it directly holds a .java file. Subdirectories are visited
		// during the loop and the parent is added after it, so nested directories always come
		// before their parent in dirsToCompile.
		File rootDir = new File(root);

		//if the given root isn't a directory, return
		if (!rootDir.isDirectory()) {
			// Plain files passed in from the top-level or classes loops land here and are
			// reported, not compiled.
			Messages.println(Messages.getFormattedString("CreateBuildScriptTask.not_directory", new Object[]{root})); //$NON-NLS-1$
			return;
		}

		File[] contents = rootDir.listFiles();
		boolean add = false;

		try {
			for (int i = 0; i < contents.length; i++){
				//if there is a file in the directory that ends with .java, set the add boolean to true
				if (contents[i].getName().toLowerCase().endsWith(".java")){ //$NON-NLS-1$
					add = true;
				} else if (contents[i].isDirectory()) {
					//a directory is found, so recurse on it
					getDirsToCompile(contents[i].getCanonicalPath());
				}
			}

			//if a .java file was found in the directory, add it to the list
			if (add){
				dirsToCompile.addElement(root);
			}
		} catch (IOException e) {
			if (model.getJavaEntity().getVerboseFlag().toLowerCase().equals("true")) { //$NON-NLS-1$
				Messages.println(Messages.getString("CreateBuildScriptTask.directory_error")+e); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Writes the compile file
	 */
	private void writeFile() {
		// The same case-insensitive "windows" test on os.name is used in writeHeader, writeCommand
		// and setPermissions. All four must agree, or a .sh file could receive batch syntax.
		String extension = ((osname.toLowerCase().indexOf("windows") != -1) ? ".bat" : ".sh"); //$NON-NLS-1$ //$NON-NLS-2$
		scriptFile = new File (model.getJavaEntity().getWorkingDirectory() + File.separatorChar + model.getJavaEntity().getProjectName() + File.separatorChar + "compile" + extension); //$NON-NLS-1$

		// Create the scripfile
		try {
			// FileWriter replaces any existing compile script.
			pw = new PrintWriter(new BufferedWriter(new FileWriter(scriptFile)));
		} catch (IOException ie) {
			throw new WSDKException(Messages.getFormattedString("CreateBuildScriptTask.file_create_error", new Object[]{scriptFile.getAbsolutePath()})+ie); //$NON-NLS-1$
		}

		writeHeader();
		writeCommand();

		// The writer must be closed before setPermissions runs on the same file.
		pw.flush();
		pw.close();
	}

	/**
	 * Add a generated header statement
	 */
	private void writeHeader() {
		String comment = ((osname.toLowerCase().indexOf("windows") != -1) ? "REM  " : "#  ");  //$NON-NLS-1$ //$NON-NLS-2$

		// Turn echoing off on Win* machines
		if (osname.toLowerCase().indexOf("windows") != -1) { //$NON-NLS-1$
			// println adds a second newline, so a blank line follows.
			pw.println("@echo off\n"); //$NON-NLS-1$
		}

		// Attribution word
		pw.println(comment+"Generated by WSDK on "+new Date()+"\n\n"); //$NON-NLS-1$ //$NON-NLS-2$
		pw.println(); //$NON-NLS-1$

		// Instruction
		pw.println(comment + "Set the USER_CLASSPATH to any extra dependencies required by your implementation."); //$NON-NLS-1$
		pw.println(); //$NON-NLS-1$
	}

	/**
	 * writeCommand writes the javac command to compile the files, as well as setting the classpath.
	 */
	private void writeCommand() {
		String startVar;
		String endVar;
		String set;

		// for windows
		if ((osname.toLowerCase().indexOf("windows") != -1)) { //$NON-NLS-1$
			// Windows reads variables as %NAME%, while sh reads them as $NAME. On sh an assignment
			// needs no keyword, so set is empty.
			startVar = "%"; //$NON-NLS-1$
			endVar = "%"; //$NON-NLS-1$
			set = "set "; //$NON-NLS-1$
		} else {
			// for AIX, UNIX, etc.
			startVar = "$"; //$NON-NLS-1$
			endVar = ""; //$NON-NLS-1$
			set = ""; //$NON-NLS-1$
		}

		// USER_CLASSPATH is written empty for the user to fill in, as the header tells them.
		pw.println(set+"USER_CLASSPATH=");		 //$NON-NLS-1$
		pw.println(); //$NON-NLS-1$
		pw.println(set+"SYSTEM_CLASSPATH="+getSysClassPath()); //$NON-NLS-1$
		pw.println(); //$NON-NLS-1$

		if ((osname.toLowerCase().indexOf("windows") != -1)) { //$NON-NLS-1$
			// test whether WAS_HOME\java\bin\javac.exe file exists first before assigning
			// javac.exe in classpath
			pw.println("IF EXIST \""+WAS_HOME+File.separatorChar+"java"+File.separatorChar+"bin"+File.separatorChar+"javac.exe\" GOTO WSAD_WAS_JDK"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			pw.println("IF EXIST \""+WAS_HOME+File.separatorChar+ "..\\express_v51" +File.separatorChar+"java"+File.separatorChar+"bin"+File.separatorChar+"javac.exe\" GOTO WSAD_WAS_EXP_JDK"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			pw.println("IF EXIST \"%JAVA_HOME%\\bin\\javac.exe\" GOTO JAVA_HOME_JDK"); //$NON-NLS-1$
			pw.println("IF EXIST \""+WAS_HOME+File.separatorChar+"java"+File.separatorChar+"bin"+File.separatorChar+"javac.exe\" GOTO WAS_JDK"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			pw.println(); //$NON-NLS-1$

			pw.print("javac"); //$NON-NLS-1$
			// The classpath is quoted as a whole. The separator is ";" on Windows and ":"
			// elsewhere. When SYSTEM_CLASSPATH is empty, the value starts with a separator.
			pw.print(" -classpath \""+startVar+"SYSTEM_CLASSPATH"+endVar+File.pathSeparator+startVar+"USER_CLASSPATH"+endVar+"\""); //$NON-NLS-1$ //$NON-NLS-2$
			for (int i = 0; i < dirsToCompile.size(); i++){
				String currentDir = (String)dirsToCompile.elementAt(i);
				pw.print(" \""+currentDir+"\""+File.separatorChar+"*.java"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			pw.println();
			// Every labelled block ends by jumping to :END, so only one javac command runs.
			pw.println("goto :END"); //$NON-NLS-1$
			pw.println(); //$NON-NLS-1$
			// use WAS_HOME\java\bin\javac.exe
			pw.println(":WAS_JDK"); //$NON-NLS-1$
			pw.print("\""+WAS_HOME+File.separatorChar+"java"+File.separatorChar+"bin"+File.separatorChar+"javac"+"\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			pw.print(" -classpath \""+startVar+"SYSTEM_CLASSPATH"+endVar+File.pathSeparator+startVar+"USER_CLASSPATH"+endVar+"\""); //$NON-NLS-1$ //$NON-NLS-2$
			for (int i = 0; i < dirsToCompile.size(); i++){
				String currentDir = (String)dirsToCompile.elementAt(i);
				pw.print(" \""+currentDir+"\""+File.separatorChar+"*.java"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			pw.println();
			pw.println("goto :END"); //$NON-NLS-1$
			pw.println(); //$NON-NLS-1$

			// Use JAVA_HOME\bin\javac.exe
			pw.println(":JAVA_HOME_JDK"); //$NON-NLS-1$			
			pw.print("\"%JAVA_HOME%\\bin\\javac\""); //$NON-NLS-1$
			pw.print(" -classpath \""+startVar+"SYSTEM_CLASSPATH"+endVar+File.pathSeparator+startVar+"USER_CLASSPATH"+endVar+"\""); //$NON-NLS-1$ //$NON-NLS-2$
			for (int i = 0; i < dirsToCompile.size(); i++){
				String currentDir = (String)dirsToCompile.elementAt(i);
				pw.print(" \""+currentDir+"\""+File.separatorChar+"*.java"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			pw.println();
			pw.println("goto :END"); //$NON-NLS-1$
			pw.println(); //$NON-NLS-1$

			// For WSAD_WAS_Express_v51
			pw.println(":WSAD_WAS_EXP_JDK"); //$NON-NLS-1$
			pw.print("\""+WAS_HOME+File.separatorChar+ "..\\express_v51" +File.separatorChar+"java"+File.separatorChar+"bin"+File.separatorChar+"javac"+"\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
			pw.print(" -classpath \""+startVar+"SYSTEM_CLASSPATH"+endVar+File.pathSeparator+startVar+"USER_CLASSPATH"+endVar+"\""); //$NON-NLS-1$ //$NON-NLS-2$
			for (int i = 0; i < dirsToCompile.size(); i++){
				String currentDir = (String)dirsToCompile.elementAt(i);
				pw.print(" \""+currentDir+"\""+File.separatorChar+"*.java"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			pw.println();
			pw.println("goto :END"); //$NON-NLS-1$
			pw.println(); //$NON-NLS-1$

			// For the WSAD WAS JDK
			pw.println(":WSAD_WAS_JDK"); //$NON-NLS-1$
			pw.print("\""+WAS_HOME+File.separatorChar+"java"+File.separatorChar+"bin"+File.separatorChar+"javac"+"\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			pw.print(" -classpath \""+startVar+"SYSTEM_CLASSPATH"+endVar+File.pathSeparator+startVar+"USER_CLASSPATH"+endVar+"\""); //$NON-NLS-1$ //$NON-NLS-2$
			for (int i = 0; i < dirsToCompile.size(); i++){
				String currentDir = (String)dirsToCompile.elementAt(i);
				pw.print(" \""+currentDir+"\""+File.separatorChar+"*.java"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			pw.println();
			// The last block needs no goto because :END follows it directly.
			pw.println(":END"); //$NON-NLS-1$
		} else {
			// *nix platform
			pw.println("if [ -d \""+WAS_HOME+File.separatorChar+"java"+File.separatorChar+"bin"+"\" ] ; then"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			pw.print("\""+WAS_HOME+File.separatorChar+"java"+File.separatorChar+"bin"+File.separatorChar+"javac"+"\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			pw.print(" -classpath \""+startVar+"SYSTEM_CLASSPATH"+endVar+File.pathSeparator+startVar+"USER_CLASSPATH"+endVar+"\""); //$NON-NLS-1$ //$NON-NLS-2$
			for (int i = 0; i < dirsToCompile.size(); i++){
				String currentDir = (String)dirsToCompile.elementAt(i);
				pw.print(" \""+currentDir+"\""+File.separatorChar+"*.java"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			pw.println();
			pw.println("else"); //$NON-NLS-1$
			// Add this clause for WSAD 5.1 WAS Express
			pw.println("if [ -d \""+WAS_HOME+File.separatorChar+ "../express_v51" +File.separatorChar+"java"+File.separatorChar+"bin"+"\" ] ; then"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			pw.print("\""+WAS_HOME+File.separatorChar+ "../express_v51" +File.separatorChar+"java"+File.separatorChar+"bin"+File.separatorChar+"javac"+"\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			pw.print(" -classpath \""+startVar+"SYSTEM_CLASSPATH"+endVar+File.pathSeparator+startVar+"USER_CLASSPATH"+endVar+"\""); //$NON-NLS-1$ //$NON-NLS-2$
			for (int i = 0; i < dirsToCompile.size(); i++){
				String currentDir = (String)dirsToCompile.elementAt(i);
				pw.print(" \""+currentDir+"\""+File.separatorChar+"*.java"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			pw.println();
			pw.println("else"); //$NON-NLS-1$
			pw.println("if [ -d \"$JAVA_HOME\" ] ; then"); //$NON-NLS-1$
			pw.print("\""+startVar+"JAVA_HOME"+endVar+"/bin/javac\""); //$NON-NLS-1$ //$NON-NLS-2$
			pw.print(" -classpath \""+startVar+"SYSTEM_CLASSPATH"+endVar+File.pathSeparator+startVar+"USER_CLASSPATH"+endVar+"\""); //$NON-NLS-1$ //$NON-NLS-2$
			for (int i = 0; i < dirsToCompile.size(); i++){
				String currentDir = (String)dirsToCompile.elementAt(i);
				pw.print(" \""+currentDir+"\""+File.separatorChar+"*.java"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			}
			pw.println();
			pw.println("else"); //$NON-NLS-1$
			pw.println("if [ -d \""+WAS_HOME+File.separatorChar+"java"+File.separatorChar+"bin"+"\" ] ; then"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			pw.print("\""+WAS_HOME+File.separatorChar+"java"+File.separatorChar+"bin"+File.separatorChar+"javac"+"\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			pw.print(" -classpath \""+startVar+"SYSTEM_CLASSPATH"+endVar+File.pathSeparator+startVar+"USER_CLASSPATH"+endVar+"\""); //$NON-NLS-1$ //$NON-NLS-2$
			for (int i = 0; i < dirsToCompile.size(); i++){
				String currentDir = (String)dirsToCompile.elementAt(i);
				pw.print(" \""+currentDir+"\""+File.separatorChar+"*.java"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			}
			pw.println();
			pw.println("else"); //$NON-NLS-1$
			pw.print("javac"); //$NON-NLS-1$
			pw.print(" -classpath \""+startVar+"SYSTEM_CLASSPATH"+endVar+File.pathSeparator+startVar+"USER_CLASSPATH"+endVar+"\""); //$NON-NLS-1$ //$NON-NLS-2$
			for (int i = 0; i < dirsToCompile.size(); i++){
				String currentDir = (String)dirsToCompile.elementAt(i);
				pw.print(" \""+currentDir+"\""+File.separatorChar+"*.java"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			pw.println();
			// There is one fi for each of the four nested ifs. Adding or removing a branch must
			// change this count.
			pw.println("fi"); //$NON-NLS-1$
			pw.println("fi"); //$NON-NLS-1$
			pw.println("fi"); //$NON-NLS-1$
			pw.println("fi"); //$NON-NLS-1$
		}
	}

	/**
	 * Calculate the Java class libraries to use and return the classpath string.
	 */
	private String getSysClassPath() {
		// On every failure path this returns an empty string, never null, so the script still gets
		// a SYSTEM_CLASSPATH= line.
		Properties wsdkProps = new Properties();
		String cp = new String();
		String property = null;
		// A non-empty wsad.wsdk.properties system property replaces the default
		// WAS_HOME/properties/wsdk.properties file.
		String WSAD_PROP = System.getProperty("wsad.wsdk.properties"); //$NON-NLS-1$
		if(WSAD_PROP != null && !WSAD_PROP.equals("")) { //$NON-NLS-1$
			try {
				InputStream in = new BufferedInputStream(new FileInputStream(WSAD_PROP));
				wsdkProps.load(in);
				in.close();
			} catch (IOException e) {
				Messages.println(Messages.getFormattedString("CreateBuildScriptTask.properties_file_error", new Object[]{WSAD_PROP})); //$NON-NLS-1$
				return cp;
			}
		} else {
			String fileName = new String(WAS_HOME+File.separatorChar+"properties"+File.separatorChar+"wsdk.properties"); //$NON-NLS-1$ //$NON-NLS-2$
			try {
				InputStream in = new BufferedInputStream(new FileInputStream(fileName));
				wsdkProps.load(in);
				in.close();
			} catch (IOException e) {
				Messages.println(Messages.getFormattedString("CreateBuildScriptTask.properties_file_error", new Object[]{fileName})); //$NON-NLS-1$
				return cp;
			}
		} // end else

		// The suffix of WAS_HOME picks the dependency key. For example, with the value "/lib/a.jar
		// /lib/b.jar" and WAS_HOME "C:\w\base_v6_stub" on Windows, the result is
		// "C:\w\base_v6_stub\lib\a.jar;C:\w\base_v6_stub\lib\b.jar". Tokens are split on
		// whitespace and joined directly to WAS_HOME, so each token must start with a slash.
		if (WAS_HOME.endsWith("base_v51_stub")) { //$NON-NLS-1$
			property = wsdkProps.getProperty("wsdk.tools.dependencies.v51"); //$NON-NLS-1$
			if(property!=null && !property.equals("")) { //$NON-NLS-1$
				StringTokenizer st = new StringTokenizer(property);
				// Get the no of tokens
				int noOfTokens = st.countTokens();
				// based on the no of tokens, build classpath using for loop
				for (int i = 0; i < noOfTokens; i++) {
					String tok = st.nextToken();
					// replace forward slashes to the platform specific backslashes, since after spliting the values
					// will have forward slash ("/") the separator we used to issue in wsdk.properties file
					tok = tok.replace('/', File.separatorChar);
					cp = cp.concat(WAS_HOME+tok);
					// The separator goes only between entries, so the result never ends with one.
					if (i+1 < noOfTokens)  
						cp = cp.concat(File.pathSeparator);
				}
			} else {
				Messages.println(Messages.getString("ClientCreateBuildScriptTask.property_not_set")+"wsdk.tools.dependencies.v51");  //$NON-NLS-1$//$NON-NLS-2$
				return cp;
			}
		} else if (WAS_HOME.endsWith("base_v6_stub")) { //$NON-NLS-1$
			property = wsdkProps.getProperty("wsdk.tools.dependencies.v6"); //$NON-NLS-1$
			if(property!=null && !property.equals("")) { //$NON-NLS-1$
				StringTokenizer st = new StringTokenizer(property);
				// Get the no of tokens
				int noOfTokens = st.countTokens();
				// based on the no of tokens, build classpath using for loop
				for (int i = 0; i < noOfTokens; i++) {
					String tok = st.nextToken();
					// replace forward slashes to the platform specific backslashes, since after spliting the values
					// will have forward slash ("/") the separator we used to issue in wsdk.properties file
					tok = tok.replace('/', File.separatorChar);
					cp = cp.concat(WAS_HOME+tok);
					if (i+1 < noOfTokens) {
						cp = cp.concat(File.pathSeparator);
					}
				}
			} else {
				Messages.println(Messages.getString("ClientCreateBuildScriptTask.property_not_set")+"wsdk.tools.dependencies.v6"); //$NON-NLS-1$//$NON-NLS-2$	
				return cp;
			}
		} else if (WAS_HOME.endsWith("base_v61_stub")) { //$NON-NLS-1$
			property = wsdkProps.getProperty("wsdk.tools.dependencies.v61"); //$NON-NLS-1$
			if(property!=null && !property.equals("")) { //$NON-NLS-1$
				StringTokenizer st = new StringTokenizer(property);
				// Get the no of tokens
				int noOfTokens = st.countTokens();
				// based on the no of tokens, build classpath using for loop
				for (int i = 0; i < noOfTokens; i++) {
					String tok = st.nextToken();
					// replace forward slashes to the platform specific backslashes, since after spliting the values
					// will have forward slash ("/") the separator we used to issue in wsdk.properties file
					tok = tok.replace('/', File.separatorChar);
					cp = cp.concat(WAS_HOME+tok);
					if (i+1 < noOfTokens) {
						cp = cp.concat(File.pathSeparator);
					}
				}
			} else {
				Messages.println(Messages.getString("ClientCreateBuildScriptTask.property_not_set")+"wsdk.tools.dependencies.v61");  //$NON-NLS-1$	//$NON-NLS-2$
				return cp;
			}
		} else if (WAS_HOME.endsWith("base_v7_stub")) { //$NON-NLS-1$
			property = wsdkProps.getProperty("wsdk.tools.dependencies.v7"); //$NON-NLS-1$
			if(property!=null && !property.equals("")) { //$NON-NLS-1$
				StringTokenizer st = new StringTokenizer(property);
				// Get the no of tokens
				int noOfTokens = st.countTokens();
				// based on the no of tokens, build classpath using for loop
				for (int i = 0; i < noOfTokens; i++) {
					String tok = st.nextToken();
					// replace forward slashes to the platform specific backslashes, since after spliting the values
					// will have forward slash ("/") the separator we used to issue in wsdk.properties file
					tok = tok.replace('/', File.separatorChar);
					cp = cp.concat(WAS_HOME+tok);
					if (i+1 < noOfTokens) {
						// This appends the same text as File.pathSeparator.
						cp = cp.concat(File.pathSeparatorChar+""); //$NON-NLS-1$
					}
				}
			} else {
				Messages.println(Messages.getString("ClientCreateBuildScriptTask.property_not_set")+"wsdk.tools.dependencies.v7");	//$NON-NLS-1$//$NON-NLS-2$
				return cp;
			}
		} else {
			// An unknown server layout is reported, and an empty classpath is returned.
			Messages.println(Messages.getFormattedString("DelegateClass.invalid_server", new Object[]{WAS_HOME})); //$NON-NLS-1$
		}		
		return cp;
	}

	/**
	 * Ensure that the script will be executable on UNIX AIX.
	 */
	private void setPermissions() {
		// for windows return
		if ((osname.toLowerCase().indexOf("windows") != -1)) //$NON-NLS-1$
			return;

		Runtime rt = Runtime.getRuntime();
		// pass the path as a single argument so paths containing spaces are not split
		String[] command = new String[]{"chmod", "+x", scriptFile.getAbsolutePath()}; //$NON-NLS-1$ //$NON-NLS-2$
		try {
			rt.exec(command);		
		} catch (IOException e) {
			Messages.println(Messages.getFormattedString("CreateBuildScriptTask.permissions_error", new Object[]{scriptFile.getAbsolutePath()})); //$NON-NLS-1$
		}	
	}
}
