/*
 * Generates a client compile script for one project. execute scans the project's client-side
 * directory for Java sources and writes their canonical paths to compile_classes.txt. It then
 * writes buildclient_new.bat or buildclient_new.sh beside that file and, on non-Windows systems,
 * marks the script executable. The argument file must be written before the script, because
 * writing it sets compileFilePath, which every javac line in the script passes with @.
 * SYSTEM_CLASSPATH is assembled from a wsdk properties source, with the dependency list chosen by
 * the suffix of the wsdk.app.server.home system property.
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
 * Settings are read once in the constructor; each execute call rebuilds the source list and
 * overwrites both generated files.
 */
public class ClientCreateNewBuildScriptTask {

    private KeyToolsDataModel model;
    private PrintWriter pw;
    /**
     * Server home from wsdk.app.server.home; it prefixes every classpath entry and JDK path in the
     * script, and its suffix selects which dependency property is read.
     */
    private String WAS_HOME;
    /**
     * Any os.name containing "windows", in any case, selects batch syntax and .bat; everything
     * else gets shell syntax and .sh.
     */
    private String osname;
    private File scriptFile;
    private boolean wsad;
    /**
     * Canonical paths of the sources to compile, filled by getDirsToCompile and replaced with a
     * new Vector at the start of each execute.
     */
    private Vector filesToCompile;
    /**
     * Canonical path of compile_classes.txt, set by writeSourceArgFile and null until then, so
     * writeCommand must run after it.
     */
    private String compileFilePath;
    
    public ClientCreateNewBuildScriptTask(KeyToolsDataModel dataModel) {
        model = dataModel;
        WAS_HOME = System.getProperty("wsdk.app.server.home");
        osname = System.getProperty("os.name");
    }
    
    public void execute() {
        Messages.println(Messages.getString("ClientCreateBuildScriptTask.creating"));

        filesToCompile = new Vector();
        JavaEntity je = model.getJavaEntity();
        File projectDir = new File(je.getWorkingDirectory() + File.separatorChar + 
                                   je.getProjectName());
        wsad = je.getWsad();
        String[] contents = projectDir.list();
        String currentDir = null;
        // Entries are matched case-insensitively, so "Client-Side" qualifies too; every match is
        // scanned, and a project with none yields an empty source list.
        for (int i = 0; i < contents.length; i++)
        {
            currentDir = contents[i].toLowerCase();
            if (currentDir.equals("client-side"))
            {
                // The entry's on-disk spelling is used in the path, not the lowercased copy.
                getDirsToCompile(projectDir.getAbsolutePath() + File.separatorChar + contents[i]);
            }
        }      
        writeSourceArgFile();
        writeFile();
        setPermissions();
    }

    /**
     * Recursively collect all of the .java files below root that need to be compiled.
     */
    private void getDirsToCompile(String root)
    {
        File rootDir = new File(root);
        // A root that is not a directory is reported and contributes no files.
        if (!rootDir.isDirectory()) {
            String[] values = {root};
            Messages.println(Messages.getFormattedString("ClientCreateBuildScriptTask.not_directory", values));
            return;
        } 
        File[] contents = rootDir.listFiles();
        boolean add = false;
        
        try {
            // The first pass recurses into subdirectories and notes whether this directory holds
            // any .java entry. Because adding happens afterwards, files from deeper directories
            // land in the list before this directory's own. An entry whose name ends in .java is
            // counted as a source even if it is a directory, and it is not descended into.
            for (int i = 0; i < contents.length; i++)
            {
                if (contents[i].getName().toLowerCase().endsWith(".java"))
                {
                    add = true;
                }
                else if (contents[i].isDirectory())
                {
                    getDirsToCompile(contents[i].getCanonicalPath());
                }
            }
          
            // Only this directory's direct .java entries are added here; subdirectories added
            // their own during recursion.
            if (add) {
                for (int i = 0; i < contents.length; i++) {
                    if (contents[i].getName().toLowerCase().endsWith(".java")) { 
                        filesToCompile.add(contents[i].getCanonicalPath());
                    }
                }          
            }
        } catch (IOException e) {
            // getCanonicalPath failures end the scan of this directory, but files already added by
            // deeper calls stay. The error is printed only when the verbose flag equals "true",
            // ignoring case.
            if (model.getJavaEntity().getVerboseFlag().toLowerCase().equals("true")) {
                Messages.println(Messages.getString("ClientCreateBuildScriptTask"+
                                                    ".directory_error") + e);
            }
        }
    }

    /**
     * Create the file
     */
    private void writeFile() {
        // Determine the operating system
        String extension = null;
        // Same Windows test used everywhere: a case-insensitive search for "windows" in os.name.
        if (osname.toLowerCase().indexOf("windows") != -1) {
            extension = ".bat";
        } else {
            extension = ".sh";
        }
        
        // The script goes into the project's client-side directory under the fixed name
        // buildclient_new, so each run replaces the previous script.
        scriptFile = new File(model.getJavaEntity().getWorkingDirectory() +
                              File.separatorChar +
                              model.getJavaEntity().getProjectName() + 
                              File.separatorChar +
                              "client-side" + 
                              File.separatorChar +
                              "buildclient_new" +
                              extension);       
        try {
            // FileWriter creates the file or truncates an existing one.
            pw = new PrintWriter(new BufferedWriter(new FileWriter(scriptFile)));
        } catch (IOException ie) {
            String[] params = new String[1];
            params[0] = scriptFile.getAbsolutePath();
            String errorMess = Messages.getFormattedString("ClientCreateBuildScriptTask.file_create_error",
                                                           params);
            // A script that cannot be opened aborts the task with WSDKException;
            // compile_classes.txt has already been written by then.
            throw new WSDKException(errorMess + ie);
        }      
        // The header must come first so that the batch "@echo off" line is the first line of the
        // file.
        writeHeader(); 
        writeCommand();
        pw.flush();
        pw.close();
    }
      
    /**
     * Write the statements common to every buildclient file
     */
    private void writeHeader() {
        String comment = null;

        if (osname.toLowerCase().indexOf("windows") != -1) {
            comment = "REM  ";
        } else {
            comment = "#  ";
        }
    
        // Turn off command echoing for windows
        if (osname.toLowerCase().indexOf("windows") != -1) {
            // The embedded "\n" plus println leaves a blank line after "@echo off".
            pw.println("@echo off\n");
        }
        // The Date's default toString marks when the script was generated; the trailing "\n\n" and
        // the next println add blank lines before the hint.
        pw.println(comment + "Generated by WSDK on " + new Date() + "\n\n");
        pw.println();
        pw.println(comment + "Set the USER_CLASSPATH to any extra dependencies required by your " +
                   "implementation.");
        pw.println();
    }

    /**
     * Write the actual command
     */
    private void writeCommand() {
        String startVar;
        String endVar;
        String set;
        // Windows references a variable as %NAME% and assigns it with "set NAME=". The shell uses
        // $NAME and a bare NAME=, so endVar is empty there.
        if (osname.toLowerCase().indexOf("windows") != -1) {
            startVar = "%";
            endVar = "%";
            set = "set ";
        } else {
            startVar = "$";
            endVar = "";
            set = "";
        }     
                  
        // USER_CLASSPATH is written empty for the user to fill in, as the header comment says.
        pw.println(set + "USER_CLASSPATH=");
        pw.println();
        // getSysClassPath returns an empty string on any failure, which yields a
        // "SYSTEM_CLASSPATH=" line with no value rather than an error.
        pw.println(set + "SYSTEM_CLASSPATH="  + getSysClassPath());
        pw.println();

        // IF EXIST checks run in order: javac.exe under WAS_HOME\java\bin, then under
        // WAS_HOME\..\express_v51, then under %JAVA_HOME%\bin, then WAS_HOME again. The first hit
        // jumps to its label. If none matches, control falls through to a plain javac found on
        // PATH.
        if (osname.toLowerCase().indexOf("windows") != -1)
        {
            pw.println("IF EXIST \"" + WAS_HOME + File.separatorChar + "java" + 
                       File.separatorChar + "bin" + File.separatorChar + 
                       "javac.exe\" GOTO WSAD_WAS_JDK");
            pw.println("IF EXIST \"" + WAS_HOME + File.separatorChar + "..\\express_v51" + 
                       File.separatorChar + "java" + File.separatorChar + "bin" + 
                       File.separatorChar + "javac.exe\" GOTO WSAD_WAS_EXP_JDK");
            pw.println("IF EXIST \"%JAVA_HOME%\\bin\\javac.exe\" GOTO JAVA_HOME_JDK");
            pw.println("IF EXIST \"" + WAS_HOME + File.separatorChar + "java" + 
                       File.separatorChar + "bin" + File.separatorChar + 
                       "javac.exe\" GOTO WAS_JDK");
            pw.println();
            pw.print("javac");
            // Every javac call uses the same arguments. For example, with compileFilePath
            // C:\p\client-side\compile_classes.txt the line reads -classpath
            // "%SYSTEM_CLASSPATH%;%USER_CLASSPATH%" @"C:\p\client-side\compile_classes.txt", with
            // system entries first and the sources read from the argument file.
            pw.print(" -classpath \"" + startVar + "SYSTEM_CLASSPATH" + endVar +
                     File.pathSeparator + startVar + "USER_CLASSPATH" + endVar + "\"");
            pw.print(" @\"" + compileFilePath + "\"");            
            pw.println();
            // Each block ends with goto :END so that only one javac runs.
            pw.println("goto :END");
            pw.println();
            pw.println(":WAS_JDK");
            pw.print("\"" + WAS_HOME + File.separatorChar + "java" + 
                     File.separatorChar + "bin" + File.separatorChar +
                     "javac\"");
            pw.print(" -classpath \"" + startVar + "SYSTEM_CLASSPATH" + endVar +
                     File.pathSeparator + startVar + "USER_CLASSPATH" + endVar + "\"");
            pw.print(" @\"" + compileFilePath + "\"");            
            pw.println();
            pw.println("goto :END");
            pw.println();
            pw.println(":JAVA_HOME_JDK");
            pw.print("\"%JAVA_HOME%\\bin\\javac\"");
            pw.print(" -classpath \"" + startVar + "SYSTEM_CLASSPATH" + endVar +
                     File.pathSeparator + startVar + "USER_CLASSPATH" + endVar + "\"");
            pw.print(" @\"" + compileFilePath + "\"");            
            pw.println();
            pw.println("goto :END");
            pw.println();
            pw.println(":WSAD_WAS_EXP_JDK");
            pw.print("\"" + WAS_HOME + File.separatorChar + "..\\express_v51" + 
                     File.separatorChar + "java" + File.separatorChar + "bin" + 
                     File.separatorChar + "javac\"");
            pw.print(" -classpath \"" + startVar + "SYSTEM_CLASSPATH" + endVar +
                     File.pathSeparator + startVar + "USER_CLASSPATH" + endVar + "\"");
            pw.print(" @\"" + compileFilePath + "\"");            
            pw.println();
            pw.println("goto :END");
            pw.println();
            pw.println(":WSAD_WAS_JDK");
            pw.print("\"" + WAS_HOME + File.separatorChar + "java" + 
                     File.separatorChar + "bin" + File.separatorChar +
                     "javac\"");
            pw.print(" -classpath \"" + startVar + "SYSTEM_CLASSPATH" + endVar +
                     File.pathSeparator + startVar + "USER_CLASSPATH" + endVar + "\"");
            pw.print(" @\"" + compileFilePath + "\"");            
            pw.println();
            // WSAD_WAS_JDK is the last block and falls straight through to :END, so it needs no
            // goto.
            pw.println(":END");          
        }
        else
        {
            // The shell version nests if/else, so each else opens a new if. The tests run in this
            // order: WAS_HOME/java/bin, then WAS_HOME/../express_v51/java/bin, then $JAVA_HOME,
            // then WAS_HOME/java/bin again, and otherwise javac from PATH.
            pw.println("if [ -d \"" + WAS_HOME + File.separatorChar + "java" + 
                       File.separatorChar + "bin\" ] ; then");
            pw.print("\"" + WAS_HOME + File.separatorChar + "java" + 
                     File.separatorChar +"bin" + File.separatorChar +
                     "javac\"");
            // On Unix File.pathSeparator is ':', giving -classpath
            // "$SYSTEM_CLASSPATH:$USER_CLASSPATH".
            pw.print(" -classpath \"" + startVar + "SYSTEM_CLASSPATH" + endVar + 
                     File.pathSeparator + startVar + "USER_CLASSPATH" + endVar + "\"");
            pw.print(" @\"" + compileFilePath + "\"");            
            pw.println();
            pw.println("else");
            pw.println("if [ -d \"" + WAS_HOME + File.separatorChar + "../express_v51" + 
                       File.separatorChar + "java" + File.separatorChar + "bin\" ] ; then");
            pw.print("\"" + WAS_HOME + File.separatorChar + "../express_v51" + 
                     File.separatorChar + "java" + File.separatorChar +"bin" + 
                     File.separatorChar +"javac\"");
            pw.print(" -classpath \"" + startVar + "SYSTEM_CLASSPATH" + endVar + 
                     File.pathSeparator + startVar + "USER_CLASSPATH" + endVar + "\"");
            pw.print(" @\"" + compileFilePath + "\"");            
            pw.println();
            pw.println("else");
            // This test checks only that the JAVA_HOME directory exists, not that it contains
            // bin/javac.
            pw.println("if [ -d \"$JAVA_HOME\" ] ; then");
            pw.print("\"" + startVar + "JAVA_HOME" + endVar + "/bin/javac\"");
            pw.print(" -classpath \"" + startVar + "SYSTEM_CLASSPATH" + endVar + 
                     File.pathSeparator + startVar + "USER_CLASSPATH" + endVar + "\"");
            pw.print(" @\"" + compileFilePath + "\"");            
            pw.println();
            pw.println("else");            
            pw.println("if [ -d \"" + WAS_HOME + File.separatorChar + "java" + 
                       File.separatorChar + "bin\" ] ; then");
            pw.print("\"" + WAS_HOME + File.separatorChar + "java" + 
                     File.separatorChar +"bin" + File.separatorChar +
                     "javac\"");
            pw.print(" -classpath \"" + startVar + "SYSTEM_CLASSPATH" + endVar + 
                     File.pathSeparator + startVar + "USER_CLASSPATH" + endVar + "\"");
            pw.print(" @\"" + compileFilePath + "\"");            
            pw.println();
            pw.println("else"); 
            pw.print("javac");
            pw.print(" -classpath \"" + startVar + "SYSTEM_CLASSPATH" + endVar + 
                     File.pathSeparator + startVar + "USER_CLASSPATH" + endVar + "\"");
            pw.print(" @\"" + compileFilePath + "\"");            
            pw.println();
            // Four fi lines close the four nested if statements; a change to the number of
            // branches must change this count to match.
            pw.println("fi");
            pw.println("fi");
            pw.println("fi");
            pw.println("fi");            
        }        
    }
    
    /**
     * Create a file that contains the names of all of the source files that need to be compiled.
     * This file is passed to the javac command so that there won't be a problem with the command
     * line length limitation.
     */
    private void writeSourceArgFile()
    {
        String extension = ".txt";
        // The argument file sits in client-side next to the script, and any previous copy is
        // overwritten.
        File sourceArgFile = new File(model.getJavaEntity().getWorkingDirectory() +
                File.separatorChar +
                model.getJavaEntity().getProjectName() + 
                File.separatorChar +
                "client-side" + 
                File.separatorChar + 
                "compile_classes" +
                extension);       
        PrintWriter sourceArgPw = null;
        try {
            sourceArgPw = new PrintWriter(new BufferedWriter(new FileWriter(sourceArgFile)));
            // compileFilePath is set only after the writer opens, so a failure throws before the
            // script can reference a file that was never created.
            compileFilePath = sourceArgFile.getCanonicalPath();
        } catch (IOException ie) {
            String[] params = new String[1];
            params[0] = sourceArgFile.getAbsolutePath();
            String errorMess = Messages.getFormattedString("CreateBuildScriptTask.file_create_error",
                                                           params);
            throw new WSDKException(errorMess + ie);
        } 

        // One canonical path per line, in scan order; with no sources found the file is written
        // empty.
        for (int i = 0; i < filesToCompile.size(); i++) {
            sourceArgPw.println((String)filesToCompile.get(i));
        }

        sourceArgPw.flush();
        sourceArgPw.close();
        
    }
    
    /**
     * Build the system classpath from the wsdk properties
     */
    private String getSysClassPath() {
        Properties wsdkProps = new Properties();
        String cp = new String();                        
        String property = null;
        String fileName;        
        // First try to load the properties file named by the wsad.wsdk.properties system property
        String WSAD_PROP = System.getProperty("wsad.wsdk.properties");       
        // Source precedence: first a non-empty wsad.wsdk.properties file path, then the
        // com.ibm.wsdk.resources.wsdk bundle, and only if that bundle is missing
        // WAS_HOME/properties/wsdk.properties.
        if ( WSAD_PROP != null && !WSAD_PROP.equals("")) {
            try {   
                InputStream in = new BufferedInputStream(new FileInputStream(WSAD_PROP));
                wsdkProps.load(in);
                in.close();
            } 
            catch (IOException e) {
                 String errs[] = {WSAD_PROP};
                Messages.println(Messages.getFormattedString("CreateBuildScriptTask.properties_file_error", errs));
                // If the named file cannot be loaded, an empty classpath is returned and the other
                // sources are not tried.
                return cp; 
            }        
            
        } else {
            // Next look for the wsdk resource bundle.
            // If it is missing try to construct the properties file by appending
            // /properties/wsdk.properties to the WAS_HOME   
            try {
                ResourceBundle bundle = ResourceBundle.getBundle(
                    "com.ibm.wsdk.resources.wsdk");               
                // The bundle's keys are copied into wsdkProps so that all three sources are read
                // the same way below.
                for (Enumeration keys = bundle.getKeys(); keys.hasMoreElements();) {
                    String key = (String) keys.nextElement();
                    wsdkProps.setProperty(key, bundle.getString(key));
                }
    
            } catch (MissingResourceException e) {    
                // This fallback is reached only when the bundle is missing entirely, not when it
                // lacks the dependency key.
                fileName = 
                    new String(WAS_HOME + File.separatorChar + 
                               "properties" + File.separatorChar + "wsdk.properties"); 
                try {   
                    InputStream in = new BufferedInputStream(new FileInputStream(fileName));
                    wsdkProps.load(in);
                    in.close();
                } 
                catch (IOException e1) {
                    String errs1[] = {fileName};
                    Messages.println(Messages.getFormattedString("ClientCreateBuildScriptTask.properties_file_error", errs1));
                    return cp; 
                }        
            }  
        }
        
        // Creating the system classpath
        if (WAS_HOME.endsWith("base_v51_stub"))
        {             
            // The WAS_HOME suffix picks the key: base_v51_stub reads .v51, base_v6_stub .v6,
            // base_v61_stub .v61 and base_v7_stub .v7.
            property = wsdkProps.getProperty("wsdk.tools.dependencies.v51");
            if (property != null && !property.equals("")) {
                // Tokens are split on whitespace. Each token has '/' turned into the platform
                // separator and is appended to WAS_HOME with no separator added. For example,
                // WAS_HOME /opt/s/base_v51_stub with property "/lib/a.jar /lib/b.jar" on Unix
                // gives /opt/s/base_v51_stub/lib/a.jar:/opt/s/base_v51_stub/lib/b.jar.
                StringTokenizer st = new StringTokenizer(property);
                int noOfTokens = st.countTokens();
                for (int i = 0; i < noOfTokens; i++) {
                    String tok = st.nextToken();
                    tok = tok.replace('/', File.separatorChar);
                    cp += WAS_HOME + tok;
                    // The path separator goes only between entries, never after the last one.
                    if ((i + 1) < noOfTokens)
                        cp += File.pathSeparatorChar;
                }
                return cp;            
            } else {
                // A missing or empty property is reported and the method falls through to return
                // the empty string.
                Messages.println(Messages.getString("ClientCreateBuildScriptTask.property_not_set") + 
                                 "wsdk.tools.dependencies.v51");
            } 
        } 
        else if (WAS_HOME.endsWith("base_v6_stub")) { 
            // Same tokenising as the v51 branch, reading the .v6 key.
            property = wsdkProps.getProperty("wsdk.tools.dependencies.v6");
            if (property != null && !property.equals("")) {
                StringTokenizer st = new StringTokenizer(property);
                int noOfTokens = st.countTokens();
                for (int i = 0; i < noOfTokens; i++) {
                    String tok = st.nextToken();
                    tok = tok.replace('/', File.separatorChar);
                    cp += WAS_HOME + tok;
                    if ((i + 1) < noOfTokens)
                        cp += File.pathSeparatorChar;                    
                }
                return cp;            
            } else {
                Messages.println(Messages.getString("ClientCreateBuildScriptTask.property_not_set") + 
                                 "wsdk.tools.dependencies.v6");
            } 
        } 
        else if (WAS_HOME.endsWith("base_v61_stub")) { 
            // Same tokenising as the v51 branch, reading the .v61 key.
            property = wsdkProps.getProperty("wsdk.tools.dependencies.v61");
            if (property != null && !property.equals("")) {
                StringTokenizer st = new StringTokenizer(property);
                int noOfTokens = st.countTokens();
                for (int i = 0; i < noOfTokens; i++) {
                    String tok = st.nextToken();
                    tok = tok.replace('/', File.separatorChar);
                    cp += WAS_HOME + tok;
                    if ((i + 1) < noOfTokens)
                        cp += File.pathSeparatorChar;
                }
                return cp;            
            } else {
                Messages.println(Messages.getString("ClientCreateBuildScriptTask.property_not_set") + 
                                 "wsdk.tools.dependencies.v61");
            } 
        } 
        else if (WAS_HOME.endsWith("base_v7_stub")) { 
            // Same tokenising as the v51 branch, reading the .v7 key.
            property = wsdkProps.getProperty("wsdk.tools.dependencies.v7");
            if (property != null && !property.equals("")) {
                StringTokenizer st = new StringTokenizer(property);
                int noOfTokens = st.countTokens();
                for (int i = 0; i < noOfTokens; i++) {
                    String tok = st.nextToken();
                    tok = tok.replace('/', File.separatorChar);
                    cp += WAS_HOME + tok;
                    if ((i + 1) < noOfTokens)
                        cp += File.pathSeparatorChar;
                }
                return cp;            
            } else {
                Messages.println(Messages.getString("ClientCreateBuildScriptTask.property_not_set") + 
                                 "wsdk.tools.dependencies.v7");
            } 
        } else  {
            // Any other WAS_HOME suffix is reported as an invalid server, and an empty classpath
            // is returned.
            String errorMess[] = {WAS_HOME};            
            Messages.println(Messages.getFormattedString("DelegateClass.invalid_server", errorMess));
        }   
        return cp;
    }
    
    private void setPermissions()
    {
        // Batch files need no execute bit, so Windows skips this step.
        if (osname.toLowerCase().indexOf("windows") != -1) {
            return;
        }


        // The argument array is passed to exec directly, so a script path containing spaces stays
        // a single argument. exec does not wait, so chmod's exit status is never checked; only a
        // failure to launch reaches the catch.
        String[] command = {"chmod", "+x", scriptFile.getAbsolutePath()};
        try {
            Runtime.getRuntime().exec(command);
        } catch (IOException e) {
            String[] errorargs = new String[1];
            errorargs[0] = scriptFile.getAbsolutePath();
            Messages.println(Messages.getFormattedString("ClientCreateBuildScriptTask.permissions_error", errorargs));
        }
    }            
}
