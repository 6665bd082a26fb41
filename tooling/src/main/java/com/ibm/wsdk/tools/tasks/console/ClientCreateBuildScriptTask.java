/*
 * Writes a compile script for the Java sources in a project's client-side folder: a .bat file on
 * Windows and a .sh file on other systems. execute walks the project directory and collects every
 * folder under client-side that directly holds .java files. Then writeFile opens the script,
 * writes a header and the javac commands, and setPermissions marks a non-Windows script
 * executable. The fields carry state between these steps in order: dirsToCompile is filled by the
 * walk before writeFile reads it, pw lives only inside writeFile, and scriptFile is set by
 * writeFile before setPermissions uses it. getSysClassPath builds the script's classpath from a
 * properties source and the app server home.
 */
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
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Class to create the build script to compile the generated client side java
 * files 
 */
public class ClientCreateBuildScriptTask {
    /**
     * Supplies the working directory, project name and verbose flag used by the walk and by the
     * script path.
     */
    private KeyToolsDataModel model;
    /**
     * Paths of directories holding .java files, in the order the walk adds them; this order is the
     * order of the source arguments on every javac line.
     */
    private Vector dirsToCompile;
    /**
     * Open only while writeFile runs; writeHeader and writeCommand write through it and assume it
     * is open.
     */
    private PrintWriter pw;
    /**
     * Prefix for every javac path and classpath entry written to the script; its ending also picks
     * which dependency property getSysClassPath reads.
     */
    private String WAS_HOME;
    /**
     * Any value containing "windows", in any case, switches every step to batch syntax and skips
     * chmod.
     */
    private String osname;
    /**
     * Set only by writeFile, so setPermissions must run after it.
     */
    private File scriptFile;
    private boolean wsad;
    
    /**
     * Constructor
     * 
     * @param m DataModel
     */
    public ClientCreateBuildScriptTask(KeyToolsDataModel m) {
        model = m;
        // Both system properties are read once here, so later changes to them do not affect this
        // task.
        WAS_HOME = System.getProperty("wsdk.app.server.home");
        osname = System.getProperty("os.name");
    }
    
    /**
     * Drives the execution of the task
     */
    public void execute() {
        Messages.println(Messages.getString("ClientCreateBuildScriptTask.creating")); //$NON-NLS-1$
        // A fresh vector on each run keeps a second execute from repeating the directories found
        // by the first.
        dirsToCompile = new Vector();
        
        JavaEntity je = model.getJavaEntity();
        // For example, working directory "/work" and project "Proj" give "/work/Proj".
        File projectDir = new File(je.getWorkingDirectory()+File.separatorChar+je.getProjectName());
        
	wsad = je.getWsad();	
	
        // list gives bare names, so the full path is rebuilt from projectDir before the walk.
        String[] contents = projectDir.list();
        
        for(int i = 0; i < contents.length; i++) {
            String currentDir = contents[i].toLowerCase();
            // The match ignores case; the entry's own name is passed on as the path.
            if(currentDir.equals("client-side")) //$NON-NLS-1$
                getDirsToCompile(projectDir.getAbsolutePath()+File.separatorChar+contents[i]);
        }
        
        // The script is written even if no client-side folder was found; its javac lines then
        // carry no source arguments.
        writeFile();
        // Must follow writeFile, because scriptFile is only set there.
        setPermissions();        
    }

    /**
     * Finds the folders that need to be compiled
     * 
     * @param root starting directory
     */
    private void getDirsToCompile(String root) {
        // Recursive walk: each directory decides for itself whether to join dirsToCompile.
        File rootDir = new File(root);
        
        // For example, a plain file named client-side is reported and skipped here.
        if(!rootDir.isDirectory()) {
            Messages.println(Messages.getFormattedString("ClientCreateBuildScriptTask.not_directory", new Object[]{root})); //$NON-NLS-1$
            return;
        }
        
        File[] contents = rootDir.listFiles();
        
        // Records only whether this directory holds .java entries directly; each subdirectory is
        // judged in its own call.
        boolean add = false;
        
        try {
            for(int i = 0; i < contents.length; i++) {
                // The suffix test ignores case, so "A.JAVA" counts. Because of the else-if, an
                // entry whose name ends in .java is never descended into.
                if(contents[i].getName().toLowerCase().endsWith(".java")) { //$NON-NLS-1$
                    add = true;
                } else if(contents[i].isDirectory()) {
                    // getCanonicalPath resolves "." and ".." and can throw. An exception ends the
                    // loop for this directory, so this directory is not added.
                    getDirsToCompile(contents[i].getCanonicalPath());
                }
            }
            
            // A directory is added after its subdirectories have been walked, so children come
            // first. With sources in both client-side/a and client-side/a/b, b is listed before a.
            if(add) {
                dirsToCompile.addElement(root);
            }
        } catch(IOException e) {
            // The failure is printed only when the verbose flag equals "true" in any case;
            // otherwise it is dropped silently.
            if(model.getJavaEntity().getVerboseFlag().toLowerCase().equals("true")) //$NON-NLS-1$
                Messages.println(Messages.getString("ClientCreateBuildScriptTask.directory_error")+e); //$NON-NLS-1$
        }
    }
    
    /**
     * Creates the buildScript file to compile all the generated source code
     */
    private void writeFile() {
        // Find the filename
        String extension = osname.toLowerCase().indexOf("windows") != -1 ? ".bat" : ".sh";
        // The path uses the lowercase "client-side" whatever case the folder name had on disk. The
        // name is buildclient.bat or buildclient.sh.
        scriptFile = new File(model.getJavaEntity().getWorkingDirectory() + File.separatorChar +
                model.getJavaEntity().getProjectName() + File.separatorChar + "client-side" + //$NON-NLS-1$
                File.separatorChar + "buildclient" + extension); //$NON-NLS-1$

        try {
            // FileWriter replaces any existing script with this name.
            pw = new PrintWriter(new BufferedWriter(new FileWriter(scriptFile)));
        } catch(IOException ie) {
            // The open failure becomes a WSDKException carrying the path and cause text. It leaves
            // execute before setPermissions runs.
            throw new WSDKException(Messages.getFormattedString("ClientCreateBuildScriptTask.file_create_error", new Object[]{scriptFile.getAbsolutePath()})+ie); //$NON-NLS-1$
        }
        
        // The header goes first, so the classpath variables and javac lines follow the comments.
        writeHeader();
        writeCommand();

        // Flushing and closing here finish the file before setPermissions runs chmod on it.
        pw.flush();
        pw.close();
    }
    
    /**
     * Writes the file header
     */
    private void writeHeader() {
        // The comment marker matches the script type: REM for batch files and # for shell scripts.
        String comment = osname.toLowerCase().indexOf("windows") != -1 ? "REM  " : "#  ";
        if(osname.toLowerCase().indexOf("windows") != -1)
        	pw.println("@echo off\n");
        // The timestamp uses Date's default toString format. The two embedded newlines plus
        // println's own line end leave blank lines after it.
        pw.println(comment + "Generated by WSDK on "+new Date()+"\n\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        pw.println(); 
        pw.println(comment + "Set the USER_CLASSPATH to any extra dependencies required by your implementation."); //$NON-NLS-1$
        pw.println();
    }
    
    /**
     * Writes the commands that compile all classes
     */
    private void writeCommand() {       
        // startVar and endVar wrap a variable reference: %NAME% in batch and $NAME in shell. set
        // is the assignment prefix that batch needs.
        String startVar, endVar;
        String set;
                
        if(osname.toLowerCase().indexOf("windows") != -1) {
            startVar = "%";
            endVar = "%";
            set = "set ";
        } else {
            startVar = "$";
            endVar = "";
            set = "";
        }

        // USER_CLASSPATH is left empty for the user to fill in by hand.
        pw.println(set + "USER_CLASSPATH=");
        pw.println();
        // Empty when getSysClassPath could not read its properties or did not recognize the server
        // home.
        pw.println(set + "SYSTEM_CLASSPATH=" + getSysClassPath());
        pw.println();
        
        if(osname.toLowerCase().indexOf("windows") != -1) {
	        // The batch tests run in order: WAS_HOME's JDK, the sibling express_v51 JDK,
	        // JAVA_HOME, then WAS_HOME again. The first javac.exe found jumps to its label; if
	        // none is found, the plain javac on PATH below runs.
	        pw.println("IF EXIST \"" + WAS_HOME + File.separatorChar + "java" + File.separatorChar + "bin" + File.separatorChar + "javac.exe\" GOTO WSAD_WAS_JDK");
	        // Only the Windows branch reaches this line, so the literal backslash in
	        // "..\\express_v51" matches the platform separator.
	        pw.println("IF EXIST \"" + WAS_HOME + File.separatorChar + "..\\express_v51" + File.separatorChar + "java" + File.separatorChar + "bin" + File.separatorChar + "javac.exe\" GOTO WSAD_WAS_EXP_JDK"); //$NON-NLS-1$
		pw.println("IF EXIST \"%JAVA_HOME%\\bin\\javac.exe\" GOTO JAVA_HOME_JDK");
	        pw.println("IF EXIST \"" + WAS_HOME + File.separatorChar + "java" + File.separatorChar + "bin" + File.separatorChar + "javac.exe\" GOTO WAS_JDK");
	        pw.println();
                pw.print("javac");
                // The quoted classpath is the system part, then the user part, joined with the
                // path separator, e.g. "%SYSTEM_CLASSPATH%;%USER_CLASSPATH%".
                pw.print(" -classpath \"" + startVar + "SYSTEM_CLASSPATH" + endVar + File.pathSeparator + startVar + "USER_CLASSPATH" + endVar + "\"");
                for (int i = 0; i < dirsToCompile.size(); i++) {
                    String currentDir = (String)dirsToCompile.elementAt(i);
                    // Each directory is quoted and followed by a separator and *.java outside the
                    // quotes, e.g. "C:\p\client-side\x"\*.java, so javac gets every source file in
                    // it.
                    pw.print(" \"" + currentDir + "\"" + File.separatorChar + "*.java"); //$NON-NLS-1$ //$NON-NLS-2$
                }
                
                pw.println();
                // Jumping to :END keeps the labelled blocks below from also running.
                pw.println("goto :END");
                pw.println();
                // Target of the fourth IF EXIST test; it runs the same javac path as the
                // WSAD_WAS_JDK block.
                pw.println(":WAS_JDK");
                pw.print("\"" + WAS_HOME + File.separatorChar + "java" + File.separatorChar + "bin" + File.separatorChar + "javac\"");
                pw.print(" -classpath \"" + startVar + "SYSTEM_CLASSPATH" + endVar + File.pathSeparator + startVar + "USER_CLASSPATH" + endVar + "\"");
                for (int i = 0; i < dirsToCompile.size(); i++) {
                    String currentDir = (String)dirsToCompile.elementAt(i);
                    pw.print(" \"" + currentDir + "\"" + File.separatorChar + "*.java"); //$NON-NLS-1$ //$NON-NLS-2$
                }
                pw.println();
               pw.println("goto :END");
               pw.println();
               pw.println(":JAVA_HOME_JDK");
               pw.print("\"%JAVA_HOME%\\bin\\javac\"");
               pw.print(" -classpath \"" + startVar + "SYSTEM_CLASSPATH" + endVar + File.pathSeparator + startVar + "USER_CLASSPATH" + endVar + "\"");
               for (int i = 0; i < dirsToCompile.size(); i++) {
                    String currentDir = (String)dirsToCompile.elementAt(i);
                    pw.print(" \"" + currentDir + "\"" + File.separatorChar + "*.java"); //$NON-NLS-1$ //$NON-NLS-2$
               }
               pw.println();
	       pw.println("goto :END");
	       pw.println();
	       pw.println(":WSAD_WAS_EXP_JDK");
	       pw.print("\"" + WAS_HOME + File.separatorChar + "..\\express_v51" + File.separatorChar + "java" + File.separatorChar + "bin" + File.separatorChar + "javac\"");
	       pw.print(" -classpath \"" + startVar + "SYSTEM_CLASSPATH" + endVar + File.pathSeparator + startVar + "USER_CLASSPATH" + endVar + "\"");
	       for (int i = 0; i < dirsToCompile.size(); i++) {
	           String currentDir = (String)dirsToCompile.elementAt(i);
	           pw.print(" \"" + currentDir + "\"" + File.separatorChar + "*.java"); //$NON-NLS-1$ //$NON-NLS-2$
	           }
	       pw.println();
	       pw.println("goto :END");
	       pw.println();
	       // Last block, so it needs no goto because :END follows it directly.
	       pw.println(":WSAD_WAS_JDK");
	       pw.print("\"" + WAS_HOME + File.separatorChar + "java" + File.separatorChar + "bin" + File.separatorChar + "javac\"");
	       pw.print(" -classpath \"" + startVar + "SYSTEM_CLASSPATH" + endVar + File.pathSeparator + startVar + "USER_CLASSPATH" + endVar + "\"");
	       for (int i = 0; i < dirsToCompile.size(); i++) {
           	   String currentDir = (String)dirsToCompile.elementAt(i);
           	   pw.print(" \"" + currentDir + "\"" + File.separatorChar + "*.java"); //$NON-NLS-1$ //$NON-NLS-2$
           }
           pw.println();
           pw.println(":END");
        } else {
            // Shell version of the same search, in the same order. Each else opens a new nested
            // if, which is why four fi lines close the chain.
            pw.println("if [ -d \"" + WAS_HOME + File.separatorChar + "java" + File.separatorChar + "bin\" ] ; then"); //$NON-NLS-1$
            pw.print("\"" + WAS_HOME + File.separatorChar + "java" + File.separatorChar + "bin" + File.separatorChar + "javac\"");
                pw.print(" -classpath \"" + startVar + "SYSTEM_CLASSPATH" + endVar + File.pathSeparator + startVar + "USER_CLASSPATH" + endVar + "\"");
                for (int i = 0; i < dirsToCompile.size(); i++) {
                    String currentDir = (String)dirsToCompile.elementAt(i);
                    pw.print(" \"" + currentDir + "\"" + File.separatorChar + "*.java"); //$NON-NLS-1$ //$NON-NLS-2$
                }
                pw.println();
                pw.println("else");
		        pw.println("if [ -d \"" + WAS_HOME + File.separatorChar + "../express_v51" + File.separatorChar + "java" + File.separatorChar + "bin\" ] ; then"); //$NON-NLS-1$
                pw.print("\"" + WAS_HOME + File.separatorChar + "../express_v51" + File.separatorChar + "java" + File.separatorChar + "bin" + File.separatorChar + "javac\"");
                	pw.print(" -classpath \"" + startVar + "SYSTEM_CLASSPATH" + endVar + File.pathSeparator + startVar + "USER_CLASSPATH" + endVar + "\"");
                	for (int i = 0; i < dirsToCompile.size(); i++) {
                    	String currentDir = (String)dirsToCompile.elementAt(i);
                	    pw.print(" \"" + currentDir + "\"" + File.separatorChar + "*.java"); //$NON-NLS-1$ //$NON-NLS-2$
                	}
                	pw.println();
                		pw.println("else");
	                   // The JAVA_HOME test counts the directory as present without checking that
	                   // bin/javac exists inside it.
	                   pw.println("if [ -d \"$JAVA_HOME\" ] ; then");
        	           pw.print("\"" + startVar + "JAVA_HOME" + endVar + "/bin/javac\"");
                	   pw.print(" -classpath \"" + startVar + "SYSTEM_CLASSPATH" + endVar + File.pathSeparator + startVar + "USER_CLASSPATH" + endVar + "\"");
                	   for (int i = 0; i < dirsToCompile.size(); i++) {
                    	  String currentDir = (String)dirsToCompile.elementAt(i);
	                      pw.print(" \"" + currentDir + "\"" + File.separatorChar + "*.java"); //$NON-NLS-1$ //$NON-NLS-2$
        	           }
                	   pw.println();
	                   pw.println("else");
        	           pw.println("if [ -d \"" + WAS_HOME + File.separatorChar + "java" + File.separatorChar + "bin\" ] ; then");
                	   pw.print("\"" + WAS_HOME + File.separatorChar + "java" + File.separatorChar + "bin" + File.separatorChar + "javac\"");
	                   pw.print(" -classpath \"" + startVar + "SYSTEM_CLASSPATH" + endVar + File.pathSeparator + startVar + "USER_CLASSPATH" + endVar + "\"");
        	           for (int i = 0; i < dirsToCompile.size(); i++) {
                	       String currentDir = (String)dirsToCompile.elementAt(i);
                    	   pw.print(" \"" + currentDir + "\"" + File.separatorChar + "*.java"); //$NON-NLS-1$ //$NON-NLS-2$
	                   }
        	           pw.println();
                	   pw.println("else");
	                   // Fallback when none of the directories exist: javac is found through PATH.
	                   pw.print("javac");
        	           pw.print(" -classpath \"" + startVar + "SYSTEM_CLASSPATH" + endVar + File.pathSeparator + startVar + "USER_CLASSPATH" + endVar + "\"");
                	   for (int i = 0; i < dirsToCompile.size(); i++) {
                    	   String currentDir = (String)dirsToCompile.elementAt(i);
	                       pw.print(" \"" + currentDir + "\"" + File.separatorChar + "*.java"); //$NON-NLS-1$ //$NON-NLS-2$
        	           }
                	   pw.println();
	                   // There is one fi for each of the four nested if statements opened above.
	                   pw.println("fi");
        	           pw.println("fi");
                	pw.println("fi");
                pw.println("fi");
	        }
    }
    
    /**
     * Uses the wsdk properties file to find the class path required
     * 
     * @return String system classpath
     */
    private String getSysClassPath() {
        // Properties come from the first source that applies: the file named by
        // wsad.wsdk.properties when that property is set and not empty, otherwise the wsdk
        // resource bundle, otherwise WAS_HOME/properties/wsdk.properties.
        Properties wsdkProps = new Properties();
        String cp = new String();
        String property = null;
        String WSAD_PROP = System.getProperty("wsad.wsdk.properties");
        if((WSAD_PROP != null && !WSAD_PROP.equals("")))  { //$NON-NLS-1$
            try {
                InputStream in = new BufferedInputStream(new FileInputStream(WSAD_PROP));
                wsdkProps.load(in);
                in.close();
            } catch (IOException e) {
                Messages.println(Messages.getFormattedString("CreateBuildScriptTask.properties_file_error", new Object[]{WSAD_PROP})); //$NON-NLS-1$
                // A read failure returns the empty classpath, so SYSTEM_CLASSPATH is written
                // empty.
                return cp;
            }
        }
        else {
           try {
  	    // The bundle's entries are copied into wsdkProps, and the file under
  	    // WAS_HOME/properties is read only when the bundle is missing.
  	    ResourceBundle rb = ResourceBundle.getBundle("com.ibm.wsdk.resources.wsdk"); //$NON-NLS-1$
  	    for (Enumeration keys = rb.getKeys(); keys.hasMoreElements();) {
  	        String key = (String)keys.nextElement();
  	        wsdkProps.setProperty(key, rb.getString(key));
  	    }
           } catch(MissingResourceException e) {
           	String fileName = new String(WAS_HOME + File.separatorChar + "properties" + File.separatorChar + "wsdk.properties");
                      try {
                		InputStream in = new BufferedInputStream(new FileInputStream(fileName));
                		wsdkProps.load(in);
                		in.close();
            	       } catch (IOException e1) {
                		Messages.println(Messages.getFormattedString("ClientCreateBuildScriptTask.properties_file_error", new Object[]{fileName})); //$NON-NLS-1$
                		return cp;
            }
           }
        }
        
        // The ending of WAS_HOME picks the dependency key. For example, ".../base_v6_stub" reads
        // wsdk.tools.dependencies.v6, and an unknown ending reaches the final else.
        if(WAS_HOME.endsWith("base_v51_stub")) { //$NON-NLS-1$
            property = wsdkProps.getProperty("wsdk.tools.dependencies.v51"); //$NON-NLS-1$
            if(property != null && !property.equals("")) { //$NON-NLS-1$
                // Tokens are split on whitespace. Each token's slashes become the platform
                // separator, and WAS_HOME is prefixed with no separator between them, so every
                // token needs its own leading slash.
                StringTokenizer st = new StringTokenizer(property);
            
                int noOfTokens = st.countTokens();
                for(int i=0; i<noOfTokens; ++i) {
                    String tok = st.nextToken();
                        tok = tok.replace('/', File.separatorChar);
                        cp = cp + WAS_HOME+tok;
                    // A separator goes only between entries, so the classpath has no trailing
                    // separator.
                    if(i+1 < noOfTokens) {
                            cp = cp + File.pathSeparatorChar;
                    }
                }
            } else {
                // A missing or empty property is reported, and cp stays empty.
                Messages.println(Messages.getString("ClientCreateBuildScriptTask.property_not_set")+"wsdk.tools.dependencies.v51"); //$NON-NLS-1$ //$NON-NLS-2$
            }            
        } else if(WAS_HOME.endsWith("base_v6_stub")) { //$NON-NLS-1$


            property = wsdkProps.getProperty("wsdk.tools.dependencies.v6"); //$NON-NLS-1$
            if(property != null && !property.equals("")) { //$NON-NLS-1$
                // For example, WAS_HOME "/opt/base_v6_stub" with value "/lib/a.jar /lib/b.jar" on
                // Unix gives "/opt/base_v6_stub/lib/a.jar:/opt/base_v6_stub/lib/b.jar".
                StringTokenizer st = new StringTokenizer(property);
            
                int noOfTokens = st.countTokens();
                for(int i=0; i<noOfTokens; ++i) {
                    String tok = st.nextToken();
                    tok = tok.replace('/', File.separatorChar);

                    cp = cp + WAS_HOME+tok;
                    if(i+1 < noOfTokens) {
                        cp = cp + File.pathSeparatorChar;
                    }
                }
            } else {
                Messages.println(Messages.getString("ClientCreateBuildScriptTask.property_not_set")+"wsdk.tools.dependencies.v6"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        } else if(WAS_HOME.endsWith("base_v61_stub")) { //$NON-NLS-1$


            property = wsdkProps.getProperty("wsdk.tools.dependencies.v61"); //$NON-NLS-1$
            if(property != null && !property.equals("")) { //$NON-NLS-1$
                StringTokenizer st = new StringTokenizer(property);
            
                int noOfTokens = st.countTokens();
                for(int i=0; i<noOfTokens; ++i) {
                    String tok = st.nextToken();
                    tok = tok.replace('/', File.separatorChar);

                    cp = cp + WAS_HOME+tok;
                    if(i+1 < noOfTokens) {
                        cp = cp + File.pathSeparatorChar;
                    }
                }
            } else {
                Messages.println(Messages.getString("ClientCreateBuildScriptTask.property_not_set")+"wsdk.tools.dependencies.v61"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        } else if(WAS_HOME.endsWith("base_v7_stub")) { //$NON-NLS-1$


            property = wsdkProps.getProperty("wsdk.tools.dependencies.v7"); //$NON-NLS-1$
            if(property != null && !property.equals("")) { //$NON-NLS-1$
                StringTokenizer st = new StringTokenizer(property);
            
                int noOfTokens = st.countTokens();
                for(int i=0; i<noOfTokens; ++i) {
                    String tok = st.nextToken();
                    tok = tok.replace('/', File.separatorChar);

                    cp = cp + WAS_HOME+tok;
                    if(i+1 < noOfTokens) {
                        cp = cp + File.pathSeparatorChar;
                    }
                }
            } else {
                Messages.println(Messages.getString("ClientCreateBuildScriptTask.property_not_set")+"wsdk.tools.dependencies.v7"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        } else {
             // An unrecognized server home is reported, and an empty classpath is returned.
             Messages.println(Messages.getFormattedString("DelegateClass.invalid_server", new Object[]{WAS_HOME}));
        }
        
        
        return cp;
    }
    
    /**
     * Sets the permissions on the build script
     */
    private void setPermissions() {
        // No chmod is run on Windows, because the batch file's extension is enough for it to run.
        if(osname.toLowerCase().indexOf("windows") != -1) { //$NON-NLS-1$
            return;
        }
        
        String[] command = {"chmod", "+x", scriptFile.getAbsolutePath()}; //$NON-NLS-1$ //$NON-NLS-2$

        try { 
            // exec starts chmod and returns without waiting for it, and its exit code is not read.
            Runtime.getRuntime().exec(command);
        } catch(IOException e) {
            // Only a failure to start chmod lands here. It is reported, not thrown, so the task
            // still ends normally.
            Messages.println(Messages.getFormattedString("ClientCreateBuildScriptTask.permissions_error", new Object[]{scriptFile.getAbsolutePath()})); //$NON-NLS-1$
        }

    }
}
