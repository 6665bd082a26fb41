/*
 * For each JavaEntity in the model, checks that entity's buildclient script. When no -classpath
 * line already names META-INF or WEB-INF classes, it asks FileEditor to replace the working
 * directory's canonical path with that classes directory. The constructor collects the entities
 * once, and execute then handles them one at a time. Entities whose script is missing or
 * unreadable are skipped.
 */
package com.ibm.wsdk.tools.tasks.console;

import com.ibm.etools.webservice.datamodel.BasicElement;
import com.ibm.wsdk.buildtools.FileEditor;
import com.ibm.wsdk.resources.Messages;
import com.ibm.wsdk.tools.datamodel.JavaEntity;
import com.ibm.wsdk.tools.datamodel.KeyToolsDataModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;

public class ClientEditCompileScriptTask {
    
    /**
     * This is the data model that eventually reaches this class
     * getElements() will give you the stored elements
     */
    private KeyToolsDataModel model;
    
    /**
     * Only the JavaEntity elements of the model, kept in enumeration order; all other element
     * types are dropped.
     */
    private Vector entities;
    
    
    
    
    public ClientEditCompileScriptTask(KeyToolsDataModel dataModel) {
        model = dataModel;

	entities = new Vector();

	// Extract the JavaEntities from the data model
        Enumeration e = model.getElements();
        // The loop is bounded by getNumberOfElements rather than hasMoreElements, so that count
        // must match what the enumeration yields.
        for (int i = 0; i < model.getNumberOfElements(); i++) {
            BasicElement next = (BasicElement)e.nextElement();
            if (next instanceof JavaEntity) {
                entities.addElement((JavaEntity)next);
            }
        }

    }
    
    
    
    
    public void execute() {


	// get each java entity
	for (int i = 0; i < entities.size(); i ++) {

	    JavaEntity je = (JavaEntity)entities.elementAt(i);

	    String osname = System.getProperty("os.name");
	    String extension = null;
	    if (osname.toLowerCase().indexOf("windows") != -1) {
		extension = ".bat";
	    } 
	    else {
		extension = ".sh";
	    }

	    // Unlike the generated buildclient_new script, this one is expected directly in the
	    // working directory, named buildclient plus the OS-specific extension.
	    String scriptPath = je.getWorkingDirectory() + File.separator + 
		"buildclient" + extension;
	    File script = new File(scriptPath);

	    // verify compile script exists, continue on to next
	    if (!(script.exists() && script.canRead())) {
		// Skipped entities are reported only when their verbose flag equals "true", ignoring case.
		if (je.getVerboseFlag().toLowerCase().equals("true")) {
		    String [] args = {scriptPath};
		    Messages.println(Messages.getFormattedString("ClientEditCompileScriptTask" +
								 ".read_error",
								 args));
		}
		continue;
	    }

	    // Assume you need to edit the file until valid is found
	    boolean needToEdit = true;

	    // read file
	    BufferedReader reader = null;
	    try {
		reader = new BufferedReader(new InputStreamReader(
										 new FileInputStream(script)));
		boolean endOfFile = false;
		while (!endOfFile) {
		    String nextLine = reader.readLine();

		    // no more data
		    if (nextLine == null) {
			endOfFile = true;
			continue;
		    }

		    // look for the key phrases.  When it is found 
		    // you do not need to add it yourself...
		    if (nextLine.toLowerCase().indexOf("-classpath") != -1 &&
			(nextLine.toLowerCase().indexOf("meta-inf" + File.separatorChar + 
							"classes") != -1 ||
			 nextLine.toLowerCase().indexOf("web-inf" + File.separatorChar + 
							"classes") != -1)) {						
			// Case-insensitive and using the platform separator. For example, on Windows a line
			// with -classpath and meta-inf\classes marks the script as already edited, while
			// meta-inf/classes would not.
			needToEdit = false;
		    }
		}

	    } catch (FileNotFoundException e) {
		// A read error leaves needToEdit true, so the edit is still attempted.
		if (je.getVerboseFlag().toLowerCase().equals("true")) {
		    Messages.println(Messages.getString("ClientEditCompileScriptTask.compile_script") + e);
		}
	    } catch (IOException e) {
		if (je.getVerboseFlag().toLowerCase().equals("true")) {
		    Messages.println(Messages.getString("ClientEditCompileScriptTask.compile_script") + e);
		}
	    } finally {
		if (reader != null) {
		    try {
			reader.close();
		    } catch (IOException e) {
			// ignore close failure
		    }
		}
	    }
	    

	    if (needToEdit) {
		FileEditor fileEditor = new FileEditor();
		try {			     
		    File projectDir = new File(je.getWorkingDirectory());                
		    // The search string is the canonical working directory, while the replacement is built
		    // from the raw getWorkingDirectory value.
		    String stringToFind = projectDir.getCanonicalPath(); 
		    
		    String stringToReplace = null;
		    // Any client type other than "servlet", ignoring case, gets META-INF/classes; servlet
		    // clients get WEB-INF/classes.
		    if (!je.getClientType().toLowerCase().equals("servlet")) {
			stringToReplace = je.getWorkingDirectory() + File.separator +
			    "META-INF" + File.separator + "classes";
		    } else {
			stringToReplace = je.getWorkingDirectory() + File.separator +
			    "WEB-INF" + File.separator + "classes";
		    }
		    
		    String[] filesToChange = new String[1];
		    filesToChange[0] = scriptPath;
		    fileEditor.editFiles(stringToFind, stringToReplace, filesToChange); 

		} catch (IOException e) {
		    if (je.getVerboseFlag().toLowerCase().equals("true")) {
			Messages.println(Messages.getString("ClientEditCompileScriptTask.compile_script") + e);
		    }
		}
	    }
	} // end for
    }
}
