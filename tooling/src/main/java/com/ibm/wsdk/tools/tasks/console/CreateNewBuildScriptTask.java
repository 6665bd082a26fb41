/*
 * Generates a compile script for a web service project under the working directory. execute first
 * moves everything from wsdl2java_output into the project folder. It then walks the project tree,
 * collecting .java paths into filesToCompile, and writes them one per line to compile_classes.txt
 * for use as a javac @argfile. Next it writes compile_new.bat or compile_new.sh, which picks a
 * javac from several JDK locations and calls it with that argfile, and on non-Windows systems it
 * marks the script executable. The steps share state through fields: writeSourceArgFile sets
 * compileFilePath, which writeCommand embeds, and writeFile sets scriptFile, which setPermissions
 * reads.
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
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class CreateNewBuildScriptTask
{

	/**
	 * Supplies the working directory, project name and verbose flag used to build every path and
	 * to decide whether directory errors are printed.
	 */
	private KeyToolsDataModel model;
	/**
	 * Open only inside writeFile, between its creation and close; writeHeader and writeCommand
	 * write through it and must not be called outside that window.
	 */
	private PrintWriter pw;
	private String WAS_HOME;
	private String osname;
	private File scriptFile;
	private boolean wsad;
	/**
	 * Canonical paths of the .java files found by getDirsToCompile, in discovery order;
	 * writeSourceArgFile writes them out as they stand.
	 */
	private Vector filesToCompile;
	/**
	 * Stays null until writeSourceArgFile runs, so writeCommand depends on that method having been
	 * called first.
	 */
	private String compileFilePath;

	/**
	 *
	 *Constructor
	 *
	 *@param dataModel
	 */
	public CreateNewBuildScriptTask(KeyToolsDataModel dataModel)
	{
		model = dataModel;
		WAS_HOME = System.getProperty("wsdk.app.server.home");
		// Every platform decision in this class tests this value case-insensitively for the
		// substring "windows"; any other OS name gets shell syntax.
		osname = System.getProperty("os.name");
	}

	/**
	 * execute the code to create the build script.
	 *
	 */
	public void execute()
	{
		// Runs before the scan so that sources moved out of wsdl2java_output are found and
		// compiled.
		moveOutput();// move files from wsdl2java_ouput into the project directory
		Messages.println(Messages.getString("CreateBuildScriptTask.creating"));
		// A new collection on each call keeps a second execute from adding the earlier run's files
		// again.
		filesToCompile = new Vector();

		// Now let's get the list of files that need to be compiled
		JavaEntity je = model.getJavaEntity();

		// For example, a working directory /work and project MyService give /work/MyService.
		File projectDir = new File(je.getWorkingDirectory() + File.separatorChar + je.getProjectName());
		wsad = je.getWsad();

		// Get a list of everything under the parent directory
		String[] contents = projectDir.list();
		for (int i = 0; i < contents.length; i++)
		{
			// Lowercased only for the comparison; the original spelling is still used to build the
			// path.
			String currentDir = contents[i].toLowerCase();

			// Ignore the contents of a few special directories
			if (currentDir.equals("meta-inf") || currentDir.equals("client-side") || currentDir.equals("web-inf"))
				continue;
			else
				getDirsToCompile(projectDir.getAbsolutePath() + File.separatorChar + contents[i]);
		}

		// There may be some classes already compiled, so let's look for them too.
		File classesDir = new File(je.getWorkingDirectory() + File.separatorChar + je.getProjectName() + File.separatorChar + "WEB-INF" + File.separatorChar + "classes");
		// WEB-INF is skipped in the loop above, so only its classes subtree is scanned here; other
		// WEB-INF content never reaches the argfile.
		if (classesDir.exists())
		{
			String[] classContents = classesDir.list();
			for (int i = 0; i < classContents.length; i++)
				getDirsToCompile(classesDir.getAbsolutePath() + File.separatorChar + classContents[i]);
		}

		// Must come before writeFile because it sets compileFilePath; in the reverse order the
		// script would reference "null" as its argfile.
		writeSourceArgFile();// write the file that will be fed to 'javac @argfile'
		writeFile();
		// Depends on scriptFile, which writeFile assigns.
		setPermissions();
	}

	/**
		 * Move everything under wsdl2java_output to the webservice directory
		 */
		private void moveOutput()
		{
			String root =
				model.getJavaEntity().getWorkingDirectory()
					+ File.separatorChar
					+ model.getJavaEntity().getProjectName();// parent of wsdl2java_output
			String outputPath = root + File.separatorChar + "wsdl2java_output";
	
			File outputDir = new File(outputPath);
			String[] contents = outputDir.list();
			// list returns null when wsdl2java_output is missing or is not a directory; the loop
			// is then skipped, but the deleteDirectory call below still runs.
			if (contents != null)
			{
				for (int i = 0; i < contents.length; i++)
				{
					File next = new File(outputDir + File.separator + contents[i]);
					try
					{
						// Each entry goes to ConsoleUtil.copyDirectory with the project root as
						// the target and is then deleted; an IOException becomes a WSDKException,
						// which stops the remaining entries and the whole execute.
						ConsoleUtil.copyDirectory(next.getPath(), root);
						ConsoleUtil.deleteDirectory(next, true);
					}
					catch (IOException e)
					{
						throw new WSDKException(Messages.getFormattedString("CompileHelperClasses.error_moving", new Object[] { e.getMessage()}));
					}
				}
			}
			ConsoleUtil.deleteDirectory(outputDir, true);// now delete wsdl2java_output, which should be empty
		}

	/**
	 * Searches for java source files to compile
	 *
	 * @param root directory
	 */
	private void getDirsToCompile(String root)
	{
		File rootDir = new File(root);
		// Recursive calls only pass directories, so this mainly reports plain files lying at the
		// top of the project or classes folder.
		if (!rootDir.isDirectory())
		{
			Messages.println(Messages.getFormattedString("CreateBuildScriptTask.not_directory", new Object[] { root }));
			return;
		}

		File[] contents = rootDir.listFiles();
		boolean add = false;
		try
		{
			// Subdirectories are recursed into during this first pass, before this directory's own
			// files are added. So for a/X.java and a/b/Y.java, b/Y.java is listed before a/X.java.
			for (int i = 0; i < contents.length; i++)
			{
				if (contents[i].getName().toLowerCase().endsWith(".java"))
					add = true;
				else if (contents[i].isDirectory())
					getDirsToCompile(contents[i].getCanonicalPath());
			}
			// The first pass only sets a flag, so this second pass is needed to add the matching
			// files themselves.
			if (add)
			{
				for (int fileCnt = 0; fileCnt < contents.length; fileCnt++)
				{
					// The suffix match ignores case, so Foo.JAVA is included too.
					if (contents[fileCnt].getName().toLowerCase().endsWith(".java"))
						filesToCompile.add(contents[fileCnt].getCanonicalPath());
				}
			}
		}
		catch (IOException e)
		{
			// A failure from getCanonicalPath skips the rest of this directory, and nested calls
			// catch their own errors. The message is shown only when the verbose flag equals
			// "true", ignoring case.
			if (model.getJavaEntity().getVerboseFlag().toLowerCase().equals("true"))
				Messages.println(Messages.getString("CreateBuildScriptTask.directory_error") + e);
		}
	}

	/**
	 * do the work to write the file
	 */
	private void writeFile()
	{
		// The same Windows test picks the extension, so the file is compile_new.bat there and
		// compile_new.sh elsewhere.
		String extension = osname.toLowerCase().indexOf("windows") != -1 ? ".bat" : ".sh";
		scriptFile =
			new File(
				model.getJavaEntity().getWorkingDirectory()
					+ File.separatorChar
					+ model.getJavaEntity().getProjectName()
					+ File.separatorChar
					+ "compile_new"
					+ extension);

		try
		{
			// FileWriter replaces any existing script of the same name.
			pw = new PrintWriter(new BufferedWriter(new FileWriter(scriptFile)));
		}
		catch (IOException ie)
		{
			throw new WSDKException(Messages.getFormattedString("CreateBuildScriptTask.file_create_error", new Object[] { scriptFile.getAbsolutePath()})
				+ ie);
		}

		// Order matters: writeHeader emits "@echo off" on Windows, which has to come before the
		// commands.
		writeHeader();
		writeCommand();

		pw.flush();
		pw.close();
	}

	/**
	 * write the header of the file
	 */
	private void writeHeader()
	{
		// Batch files use REM for comments and shell scripts use #, and the generation time line
		// below is prefixed with whichever one applies.
		String comment = osname.toLowerCase().indexOf("windows") != -1 ? "REM  " : "#  ";

		if (osname.toLowerCase().indexOf("windows") != -1)
			pw.println("@echo off\n");

		pw.println(comment + "Generated by WSDK on " + new Date() + "\n\n");

		pw.println();
		pw.println(comment + "Set the USER_CLASSPATH to any extra dependencies required by your implementation.");
		pw.println();

	}

	/**
	 * write the compile command
	 */
	private void writeCommand()
	{
		String startVar;
		String endVar;
		String set;

		// Sets the variable syntax used below. On Windows the classpath reads
		// "%SYSTEM_CLASSPATH%;%USER_CLASSPATH%", elsewhere "$SYSTEM_CLASSPATH:$USER_CLASSPATH".
		// Batch needs "set" before an assignment, while shell assigns with a bare name=value.
		if (osname.toLowerCase().indexOf("windows") != -1)
		{
			startVar = "%";
			endVar = "%";
			set = "set ";
		}
		else
		{
			startVar = "$";
			endVar = "";
			set = "";
		}
		// Written empty so the user can add extra jars; the script itself never fills it.
		pw.println(set + "USER_CLASSPATH=");
		pw.println();
		// The system classpath is worked out now, while generating, and written into the script as
		// a fixed string; it is empty if getSysClassPath could not build it.
		pw.println(set + "SYSTEM_CLASSPATH=" + getSysClassPath());
		pw.println();
		if (osname.toLowerCase().indexOf("windows") != -1)
		{
			// The batch file tests these locations in this order and jumps to the label of the
			// first one that has javac.exe.
			pw.println("IF EXIST \"" + WAS_HOME + File.separatorChar + "java" + File.separatorChar + "bin" + File.separatorChar + "javac.exe\" GOTO WSAD_WAS_JDK");// WSAD jdk
			pw.println("IF EXIST \"" + WAS_HOME + File.separatorChar + "..\\express_v51" + File.separatorChar + "java" + File.separatorChar + "bin" + File.separatorChar + "javac.exe\" GOTO WSAD_WAS_EXP_JDK");// WAS 51 Express WSAD jdk
			pw.println("IF EXIST \"%JAVA_HOME%\\bin\\javac.exe\" GOTO JAVA_HOME_JDK");// Java Home jdk
			pw.println("IF EXIST \"" + WAS_HOME + File.separatorChar + "java" + File.separatorChar + "bin" + File.separatorChar + "javac.exe\" GOTO WAS_JDK");// WAS jdk
			pw.println();

			// Reached only when none of the IF EXIST tests matched, and then runs whatever javac
			// is on the PATH.
			pw.print("javac");
			pw.print(" -classpath " + "\"" + startVar + "SYSTEM_CLASSPATH" + endVar + File.pathSeparator + startVar + "USER_CLASSPATH" + endVar + "\"");// classpath

			pw.print(" @\"" + compileFilePath + "\"");// The source args file
			pw.println();
			// Each labelled block ends with a jump to :END so control does not fall into the
			// blocks after it.
			pw.println("goto :END");
			pw.println();
			pw.println(":WAS_JDK");
			pw.print("\"" + WAS_HOME + File.separatorChar + "java" + File.separatorChar + "bin" + File.separatorChar + "javac\"");
			pw.print(" -classpath " + "\"" + startVar + "SYSTEM_CLASSPATH" + endVar + File.pathSeparator + startVar + "USER_CLASSPATH" + endVar + "\"");// classpath

			pw.print(" @\"" + compileFilePath + "\"");// The source args file
			pw.println();
			pw.println("goto :END");
			pw.println();
			pw.println(":JAVA_HOME_JDK");
			pw.print("\"%JAVA_HOME%\\bin\\javac\"");
			pw.print(" -classpath " + "\"" + startVar + "SYSTEM_CLASSPATH" + endVar + File.pathSeparator + startVar + "USER_CLASSPATH" + endVar + "\"");// classpath

			pw.print(" @\"" + compileFilePath + "\"");// The source args file
			pw.println();
			pw.println("goto :END");
			pw.println();
			pw.println(":WSAD_WAS_EXP_JDK");
			pw.print("\"" + WAS_HOME + File.separatorChar + "..\\express_v51" + File.separatorChar + "java" + File.separatorChar + "bin" + File.separatorChar + "javac\"");
			pw.print(" -classpath " + "\"" + startVar + "SYSTEM_CLASSPATH" + endVar + File.pathSeparator + startVar + "USER_CLASSPATH" + endVar + "\"");// classpath
			pw.print(" @\"" + compileFilePath + "\"");// The source args file
			pw.println();
			pw.println("goto :END");
			pw.println();
			pw.println(":WSAD_WAS_JDK");
			pw.print("\"" + WAS_HOME + File.separatorChar + "java" + File.separatorChar + "bin" + File.separatorChar + "javac\"");
			pw.print(" -classpath " + "\"" + startVar + "SYSTEM_CLASSPATH" + endVar + File.pathSeparator + startVar + "USER_CLASSPATH" + endVar + "\"");// classpath

			pw.print(" @\"" + compileFilePath + "\"");// The source args file
			pw.println();
			pw.println(":END");
		}
		else// Assume unix
			{
			// The shell version nests if/else tests on directories, and each else opens the next
			// test in order, with plain javac from the PATH as the final fallback.
			pw.println("if [ -d \"" + WAS_HOME + File.separatorChar + "java" + File.separatorChar + "bin\" ] ; then");
			pw.print("\"" + WAS_HOME + File.separatorChar + "java" + File.separatorChar + "bin" + File.separatorChar + "javac\"");
			pw.print(" -classpath " + "\"" + startVar + "SYSTEM_CLASSPATH" + endVar + File.pathSeparator + startVar + "USER_CLASSPATH" + endVar + "\"");// classpath

			pw.print(" @\"" + compileFilePath + "\"");// The source args file
			pw.println();
			pw.println("else");
			pw.println("if [ -d \"" + WAS_HOME + File.separatorChar + "../express_v51" + File.separatorChar + "java" + File.separatorChar + "bin\" ] ; then");
			pw.print("\"" + WAS_HOME + File.separatorChar + "../express_v51" + File.separatorChar + "java" + File.separatorChar + "bin" + File.separatorChar + "javac\"");
			pw.print(" -classpath " + "\"" + startVar + "SYSTEM_CLASSPATH" + endVar + File.pathSeparator + startVar + "USER_CLASSPATH" + endVar + "\"");// classpath

			pw.print(" @\"" + compileFilePath + "\"");// The source args file
			pw.println();
			pw.println("else");
			// The test uses $JAVA_HOME as written, so the shell expands it when the script runs,
			// not while it is generated.
			pw.println("if [ -d \"$JAVA_HOME\" ] ; then");
			pw.print("\"" + startVar + "JAVA_HOME" + endVar + "/bin/javac\"");
			pw.print(" -classpath " + "\"" + startVar + "SYSTEM_CLASSPATH" + endVar + File.pathSeparator + startVar + "USER_CLASSPATH" + endVar + "\"");// classpath

			pw.print(" @\"" + compileFilePath + "\"");// The source args file
			pw.println();
			pw.println("else");
			pw.println("if [ -d \"" + WAS_HOME + File.separatorChar + "java" + File.separatorChar + "bin\" ] ; then");
			pw.print("\"" + WAS_HOME + File.separatorChar + "java" + File.separatorChar + "bin" + File.separatorChar + "javac\"");
			pw.print(" -classpath " + "\"" + startVar + "SYSTEM_CLASSPATH" + endVar + File.pathSeparator + startVar + "USER_CLASSPATH" + endVar + "\"");// classpath

			pw.print(" @\"" + compileFilePath + "\"");// The source args file
			pw.println();
			pw.println("else");
			pw.print("javac");
			pw.print(" -classpath " + "\"" + startVar + "SYSTEM_CLASSPATH" + endVar + File.pathSeparator + startVar + "USER_CLASSPATH" + endVar + "\"");// classpath

			pw.print(" @\"" + compileFilePath + "\"");// The source args file
			pw.println();
			// Four fi lines close the four nested if statements opened above.
			pw.println("fi");
			pw.println("fi");
			pw.println("fi");
			pw.println("fi");
		}
	}

	/**
	 * return the system classpath, taking into account the servers
	 * that we support.
	 *
	 * @return System classpath
	 */
	private String getSysClassPath()
	{
		Properties wsdkProps = new Properties();
		String cp = new String();
		String property = null;
		// When this system property is set and non-empty, that properties file is loaded;
		// otherwise WAS_HOME/properties/wsdk.properties is used.
		String WSAD_PROP = System.getProperty("wsad.wsdk.properties");
		if (WSAD_PROP == null || WSAD_PROP.equals(""))
		{
			// running from command line get the property file from
			// here
			String fileName = new String(WAS_HOME + File.separatorChar + "properties" + File.separatorChar + "wsdk.properties");
			try
			{
				InputStream in = new BufferedInputStream(new FileInputStream(fileName));
				wsdkProps.load(in);
				in.close();
			}
			catch (IOException e)
			{
				// error loading wsdk properties file
				Messages.println(Messages.getFormattedString("CreateBuildScriptTask.properties_file_error", new Object[] { fileName }));
				// On a load failure an empty string is returned, so the script gets an empty
				// SYSTEM_CLASSPATH.
				return cp;
			}
		}
		else
		{
			// running from wsad so need to use property passed in
			try
			{
				InputStream in = new BufferedInputStream(new FileInputStream(WSAD_PROP));
				wsdkProps.load(in);
				in.close();
			}
			catch (IOException e)
			{
				// error loading wsdk properties file
				Messages.println(Messages.getFormattedString("CreateBuildScriptTask.properties_file_error", new Object[] { WSAD_PROP }));
				return cp;
			}
		}

		// The ending of WAS_HOME picks the property key: base_v51_stub gives
		// wsdk.tools.dependencies.v51, and likewise for v6, v61 and v7.
		if (WAS_HOME.endsWith("base_v51_stub"))
		{
			property = wsdkProps.getProperty("wsdk.tools.dependencies.v51");
			if (property != null && !property.equals(""))
			{
				// Tokens are split on whitespace. Each has '/' replaced by the platform separator
				// and is appended straight to WAS_HOME with no separator added, so every token
				// must start with a separator. For example, WAS_HOME /opt/base_v6_stub and
				// "/lib/a.jar /lib/b.jar" give
				// "/opt/base_v6_stub/lib/a.jar:/opt/base_v6_stub/lib/b.jar".
				StringTokenizer st = new StringTokenizer(property);
				int noOfTokens = st.countTokens();
				for (int i = 0; i < noOfTokens; i++)
				{
					String tok = st.nextToken();
					tok = tok.replace('/', File.separatorChar);
					cp = cp + WAS_HOME + tok;
					// Adds a path separator between entries only, never after the last one.
					if (i + 1 < noOfTokens)
					{
						cp = cp + File.pathSeparatorChar;
					}
				}
			}
			else
			{
				// A missing or empty property is reported and leaves the classpath empty.
				Messages.println(Messages.getString("ClientCreateBuildScriptTask.property_not_set") + "wsdk.tools.dependencies.v51");
			}
		}
		else if (WAS_HOME.endsWith("base_v6_stub"))
		{
			property = wsdkProps.getProperty("wsdk.tools.dependencies.v6");
			if (property != null && !property.equals(""))
			{
				StringTokenizer st = new StringTokenizer(property);
				int noOfTokens = st.countTokens();
				for (int i = 0; i < noOfTokens; i++)
				{
					String tok = st.nextToken();
					tok = tok.replace('/', File.separatorChar);
					cp = cp + WAS_HOME + tok;
					if (i + 1 < noOfTokens)
					{
						cp = cp + File.pathSeparatorChar;
					}
				}
			}
			else
			{
				Messages.println(Messages.getString("ClientCreateBuildScriptTask.property_not_set") + "wsdk.tools.dependencies.v6");
			}
		}
		else if (WAS_HOME.endsWith("base_v61_stub"))
		{
			property = wsdkProps.getProperty("wsdk.tools.dependencies.v61");
			if (property != null && !property.equals(""))
			{
				StringTokenizer st = new StringTokenizer(property);
				int noOfTokens = st.countTokens();
				for (int i = 0; i < noOfTokens; i++)
				{
					String tok = st.nextToken();
					tok = tok.replace('/', File.separatorChar);
					cp = cp + WAS_HOME + tok;
					if (i + 1 < noOfTokens)
					{
						cp = cp + File.pathSeparatorChar;
					}
				}
			}
			else
			{
				Messages.println(Messages.getString("ClientCreateBuildScriptTask.property_not_set") + "wsdk.tools.dependencies.v61");
			}
		}
		else if (WAS_HOME.endsWith("base_v7_stub"))
		{
			property = wsdkProps.getProperty("wsdk.tools.dependencies.v7");
			if (property != null && !property.equals(""))
			{
				StringTokenizer st = new StringTokenizer(property);
				int noOfTokens = st.countTokens();
				for (int i = 0; i < noOfTokens; i++)
				{
					String tok = st.nextToken();
					tok = tok.replace('/', File.separatorChar);
					cp = cp + WAS_HOME + tok;
					if (i + 1 < noOfTokens)
					{
						cp = cp + File.pathSeparatorChar;
					}
				}
			}
			else
			{
				Messages.println(Messages.getString("ClientCreateBuildScriptTask.property_not_set") + "wsdk.tools.dependencies.v7");
			}
		}
		else
		{
			// Any other server layout is reported and an empty classpath is returned.
			Messages.println(Messages.getFormattedString("DelegateClass.invalid_server", new Object[] { WAS_HOME }));
		}

		return cp;
	}

	/**
	 * Write the file of source files to compile - this file will be passed to the
	 * javac command as an @argfile
	 */
	private void writeSourceArgFile()
	{
		String extension = ".txt";
		File sourceArgFile =
			new File(
				model.getJavaEntity().getWorkingDirectory()
					+ File.separatorChar
					+ model.getJavaEntity().getProjectName()
					+ File.separatorChar
					+ "compile_classes"
					+ extension);
		PrintWriter sourceArgPw = null;

		try
		{
			sourceArgPw = new PrintWriter(new BufferedWriter(new FileWriter(sourceArgFile)));
			// The canonical path is stored only after the writer opens, so a creation failure
			// throws before compileFilePath is set.
			compileFilePath = sourceArgFile.getCanonicalPath();
		}
		catch (IOException ie)
		{
			throw new WSDKException(Messages.getFormattedString("CreateBuildScriptTask.file_create_error", new Object[] { sourceArgFile.getAbsolutePath()})
				+ ie);
		}

		// One path per line, in collection order; when no sources were found the argfile is
		// written empty.
		for (int i = 0; i < filesToCompile.size(); i++)
			sourceArgPw.println((String) filesToCompile.get(i));

		sourceArgPw.flush();
		sourceArgPw.close();
	}

	/**
	 * Used to set the file to be executable. This does not apply to
	 * Windows.
	 */
	private void setPermissions()
	{
		// If running on Windows then we don't need to do anything
		if (osname.toLowerCase().indexOf("windows") != -1)
			return;

		// pass the path as a single argument so paths containing spaces work
		String[] command = new String[] { "chmod", "+x", scriptFile.getAbsolutePath() };
		try
		{
			// The chmod process is started and not waited for, and its exit status is not checked,
			// so only a failure to launch it reaches the catch below.
			Runtime.getRuntime().exec(command);
		}
		catch (IOException e)
		{
			Messages.println(Messages.getFormattedString("CreateBuildScriptTask.permissions_error", new Object[] { scriptFile.getAbsolutePath()}));
		}
	}
}
