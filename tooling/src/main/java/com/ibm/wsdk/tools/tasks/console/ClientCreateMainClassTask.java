/*
 * Generates a starter client source for a web service and, for "j2se" clients, a launch script,
 * using names taken from the WSDL or from the generated client-side source tree. execute resolves
 * the package first (checkPkg), then dispatches on the client type to a generator that writes
 * through the shared writer pw and closes it. Each generator looks up the service interface or
 * locator and the port type: from the WSDL when no namespace-to-package mapping is set, otherwise
 * by walking the client-side directory with searchSubDir. The fields pkg, pkgPath, src and pw
 * carry state between these steps, so the call order in execute matters.
 */
package com.ibm.wsdk.tools.tasks.console;

import com.ibm.wsdk.buildtools.XMLEditor;
import com.ibm.wsdk.buildtools.XMLParserException;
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

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * One instance keeps per-run state in fields that execute resets at its start, so calls to execute
 * on one instance must not overlap.
 */
public class ClientCreateMainClassTask {
	/**
	 * Holds every setting the task reads; getJavaEntity is called again at each use rather than
	 * cached.
	 */
	private KeyToolsDataModel model;
	/**
	 * Writer for the file currently being generated; it is replaced for each output file, and each
	 * generator flushes and closes it when done.
	 */
	private PrintWriter pw;
	private String WAS_HOME; // the location of the WAS
	private String osname; // the operating system name
	/**
	 * Bare class name with no package; generateEJBClient overwrites it for each of the three files
	 * it writes, and the writers read it as the class name.
	 */
	private String src; // the name of the source file
	/**
	 * Null until checkPkg runs, "" for the default package; searchSubDir and searchWSDL compare
	 * found names against it to decide whether to qualify them.
	 */
	private String pkg; // the package name of the source file
	private String pkgPath; // the package path of the source file
	/**
	 * Chooses between the java/jre/bin and java/bin launcher paths in the run script.
	 */
	private boolean wsad; // wsad or WSDK
	
	/**
	 * One indent level of three spaces; nested code in the templates repeats it.
	 */
	private static final String inline = "   ";

	/**
	 * Reads both system properties once; osname drives every Windows/non-Windows choice, and
	 * WAS_HOME is used for the script launcher and the properties file lookup.
	 */
	public ClientCreateMainClassTask(KeyToolsDataModel dataModel) {
		this.model = dataModel;
		// determine WAS_HOME
		WAS_HOME = System.getProperty("wsdk.app.server.home");
		osname = System.getProperty("os.name");
	}

	/**
	 * Does nothing unless a main class name is set; otherwise writes the source, rewrites main to
	 * its qualified name, and adds a script for j2se clients.
	 */
	public void execute() {
		JavaEntity je = this.model.getJavaEntity();
		// setup variables for all sources
		src = null;
		File srcFile = null;
		File scriptFile = null;
		pkg = null;
		pkgPath = null;
		// Clearing these fields keeps values from an earlier run from leaking into path building
		// or package stripping.
		wsad = je.getWsad();

		// only continue if main exists
		if (je.getMain() != null) {
			Messages.println(Messages.getString("ClientCreateMainClassTask.creating"));
			// The checkPkg call that follows must come before the file path is built, because the
			// path uses pkgPath; afterwards main is rewritten, e.g. pkg "com.ex" and src "Client"
			// give "com.ex.Client", while pkg "" gives just "Client".
			src = je.getMain(); // get the name of the main

			// determine the package name
			checkPkg(je.getWorkingDirectory() + File.separatorChar + je.getProjectName() + File.separatorChar + "client-side");

			// write the java file
			srcFile = new File(this.model.getJavaEntity().getWorkingDirectory() + File.separatorChar + this.model.getJavaEntity().getProjectName()
						+ File.separatorChar + "client-side" + File.separatorChar + pkgPath + File.separatorChar + src + ".java");
			// set the full qualified name of the main
			je.setMain(("".equals(pkg) ? "" : pkg + ".") + src);

			// open a writer to the java file unless the source is for an EJB client
			if (!je.getClientType().toLowerCase().equals("ejb")) {
				// No writer is opened for EJB clients because generateEJBClient opens its own
				// writer for each of the three files it writes.
				try {
					pw = new PrintWriter(new BufferedWriter(new FileWriter(srcFile)));
				} catch (IOException ie) {
					throw new WSDKException(Messages.getFormattedString("ClientCreateMainClassTask.file_create_error", new Object[]{srcFile.getAbsolutePath()}) + ie);
				}
			}

			// generate the body of the java code
			try {
				// A WSDKException from any generator, such as a missing service name, is handled
				// below by closing the writer and deleting the partly written file.
				generateTemplate();
			} catch (WSDKException we) {
				// release the writer and drop the incomplete source
				if (pw != null) {
					pw.close();
				}
				if (!je.getClientType().toLowerCase().equals("ejb")) {
					// Only the single non-EJB file is known here, so EJB output files are left in
					// place on failure.
					srcFile.delete();
				}
				throw we;
			}

			// see if a run script is required
			if (je.getClientType().toLowerCase().equals("j2se")) {
				// Any os.name containing "windows", in any case, gets a .bat script; every other
				// system gets .sh.
				String extension = osname.toLowerCase().indexOf("windows") != -1 ? ".bat" : ".sh";
				scriptFile = new File(this.model.getJavaEntity().getWorkingDirectory() + File.separatorChar + this.model.getJavaEntity().getProjectName()
						+ File.separatorChar + "client-side" + File.separatorChar +"runclient"+extension);
				// pw is reused for the script; the source writer was already closed by the
				// generator.
				try {
					pw = new PrintWriter(new BufferedWriter(new FileWriter(scriptFile)));
				} catch (IOException ie) {
					throw new WSDKException(Messages.getFormattedString("ClientCreateMainClassTask.file_create_error", new Object[]{scriptFile.getAbsolutePath()}) + ie);
				}
			
				// generate the run script
				generateRunScript();
			
				// set permissions on the file
				setPermissions(scriptFile);

			}

		}
	}

	/**
	 * Type matching ignores case; a type other than the four listed writes nothing.
	 */
	private void generateTemplate() {
		String type = this.model.getJavaEntity().getClientType();
		if (type.toLowerCase().equals("application")) {
			generateAppClient();
		} 
		else if (type.toLowerCase().equals("ejb")) {
			generateEJBClient();
		} else if (type.toLowerCase().equals("j2se")) {
			generateJ2SEClient();
		} else if (type.toLowerCase().equals("servlet")) {
			generateServletClient();
		}
	}

	/** The package statement of the generated source; an empty line for the default package. */
	private String packageLine() {
		return "".equals(pkg) ? "" : "package " + pkg + ";";
	}

	/**
	 * Writes an application client whose main method uses JNDI; the class body comes from
	 * writeApp.
	 */
	private void generateAppClient() {
		writeSrcHeader();
		pw.println();
		pw.println(packageLine());
		pw.println();
		pw.println("import javax.naming.Context;");
		pw.println("import javax.naming.InitialContext;");
		pw.println();
		pw.println("public class " + src + " {");

		// get the absolute path of the output directory
		String root = this.model.getJavaEntity().getWorkingDirectory() + File.separatorChar + this.model.getJavaEntity().getProjectName()
				+ File.separatorChar + "client-side";
		File rootFile = new File(root);
		try {
			// The canonical form is needed because the helpers strip exactly root.length()
			// characters off the found file paths; if canonicalisation fails, the absolute path is
			// used instead.
			root = rootFile.getCanonicalPath();
		} catch (IOException e) {
			root = rootFile.getAbsolutePath();
		}

		// make sure that root is a directory
		if (!rootFile.isDirectory()) {
			// A missing directory only prints a warning; generation goes on and the name lookups
			// decide the outcome.
			Messages.println(Messages.getFormattedString("ClientCreateMainClassTask.not_directory", new Object[]{root}));
		}

		writeApp(root);

		pw.println("}");

		// flush and close the writer
		pw.flush();
		pw.close();
	}

	/**
	 * Both names must be found before anything is printed, so a failure leaves only the header and
	 * class line in the file, which execute then deletes.
	 */
	private void writeApp(String root) {

		// get the service interface class e.g. Weatherservice
		String serviceInterface = getServiceInterface(root);
		// get the service port e.g. WeatherPortType
		String servicePort = getServicePort(root);

		if (serviceInterface == null) {
			throw new WSDKException(Messages.getFormattedString("ClientCreateMainClassTask.resource_error", new Object[]{new String("service interface")}));
		}
		if (servicePort == null) {
			throw new WSDKException(Messages.getFormattedString("ClientCreateMainClassTask.resource_error", new Object[]{new String("service port")}));
		}

		pw.println();
		pw.println(inline + "public static void main(String[] args) {");
		pw.println(inline + inline + "try {");
		pw.println();
		pw.println(inline + inline + inline + "// Use JNDI to locate the Web Service");
		pw.println(inline + inline + inline + "Context ctx = new InitialContext();");
		// The generated lookup name is "java:comp/env/service/" followed by the interface name; a
		// WeatherService interface gives "java:comp/env/service/WeatherService".
		pw.println(inline + inline + inline + "String webService = \"java:comp/env/service/" + serviceInterface + "\";");
		pw.println(inline + inline + inline + serviceInterface + " service = (" + serviceInterface + ") ctx.lookup(webService);");
		pw.println();
		pw.println(inline + inline + inline + "// Call to the service's get<PortName>() method returns an interface of type <PortName>PortType");
		pw.println(inline + inline + inline + servicePort + " port = null; // (" + servicePort + ") service.get<PortName>();");
		pw.println();
		pw.println(inline + inline + inline + "/*");
		pw.println(inline + inline + inline + " * Make calls to methods of the Service Endpoint Interface (SEI) to access the Web Service ");
		pw.println(inline + inline + inline + " */");
		pw.println();
		pw.println(inline + inline + "} catch (java.lang.Exception e){");
		pw.println(inline + inline + inline + "e.printStackTrace();");
		pw.println(inline + inline + "}");
		pw.println();

		// end main(String[] args)
		pw.println(inline + "}");
	}

	/**
	 * Writes three sources derived from src: a session bean <dest>EJB, a home interface <dest>Home
	 * and a remote interface <dest>Interface, each through a new writer.
	 */
	private void generateEJBClient() {
		// create a identifier based on the src to use for the Home and Interface.
		String dest = null;
		if (src.toLowerCase().endsWith(".java")) {
			// Cuts at the first ".java" ignoring case, e.g. "WeatherClient.java" becomes
			// "WeatherClient"; a name without the suffix is used as it is.
			dest = src.substring(0, src.toLowerCase().indexOf(".java"));
		} else {
			dest = src;
		}


		// get the absolute path of the output directory
		String root = this.model.getJavaEntity().getWorkingDirectory() + File.separatorChar + this.model.getJavaEntity().getProjectName()
				+ File.separatorChar + "client-side";
		File rootFile = new File(root);
		try {
			root = rootFile.getCanonicalPath();
		} catch (IOException e) {
			root = rootFile.getAbsolutePath();
		}

		// make sure that root is a directory
		if (!rootFile.isDirectory()) {
			Messages.println(Messages.getFormattedString("ClientCreateMainClassTask.not_directory", new Object[]{root}));
		}

		// name the EJB bean source file
		src = dest + "EJB";

		// src now names the bean, so writeEJB emits "public class <dest>EJB"; the file sits in the
		// same package directory as the main source.
		File srcFile = new File(this.model.getJavaEntity().getWorkingDirectory() + File.separatorChar + this.model.getJavaEntity().getProjectName()
				+ File.separatorChar + "client-side" + File.separatorChar + pkgPath + File.separatorChar + src + ".java");
		// open a buffered writer to the source file
		try {
			// This is the first writer opened for an EJB run, since execute skips opening one for
			// this type.
			pw = new PrintWriter(new BufferedWriter(new FileWriter(srcFile)));
		} catch (IOException ie) {
			throw new WSDKException(Messages.getFormattedString("ClientCreateMainClassTask.file_create_error", new Object[]{srcFile.getAbsolutePath()}) + ie);
		}
		// writeEJB resolves the service names; if they are missing it throws before the home and
		// interface files are created.
		writeEJB(root);

		// writeHome derives the remote interface name from this value by cutting at "home", so the
		// suffix must stay "Home".
		src = dest + "Home";
		srcFile = new File(
				this.model.getJavaEntity().getWorkingDirectory() + File.separatorChar + this.model.getJavaEntity().getProjectName() + File.separatorChar + "client-side"
						+ File.separatorChar + pkgPath + File.separatorChar + src + ".java");
		// open a buffered writer to the source file
		try {

			pw = new PrintWriter(new BufferedWriter(new FileWriter(srcFile)));
		} catch (IOException ie) {
			throw new WSDKException(Messages.getFormattedString("ClientCreateMainClassTask.file_create_error", new Object[]{srcFile.getAbsolutePath()}) + ie);
		}
		writeHome(root);

		// After this step src stays as <dest>Interface; main was already set by execute, so that
		// value is unaffected.
		src = dest + "Interface";
		srcFile = new File(this.model.getJavaEntity().getWorkingDirectory() + File.separatorChar + this.model.getJavaEntity().getProjectName()
				+ File.separatorChar + "client-side" + File.separatorChar + pkgPath + File.separatorChar + src + ".java");
		// open a buffered writer to the source file
		try {

			pw = new PrintWriter(new BufferedWriter(new FileWriter(srcFile)));
		} catch (IOException ie) {
			throw new WSDKException(Messages.getFormattedString("ClientCreateMainClassTask.file_create_error", new Object[]{srcFile.getAbsolutePath()}) + ie);
		}
		writeInterface(root);

	}

	/**
	 * Writes a session bean whose mainMethod performs the JNDI lookup; the lifecycle methods are
	 * empty stubs.
	 */
	private void writeEJB(String root) {
		writeSrcHeader();

		// get the service interface class e.g. Weatherservice
		String serviceInterface = getServiceInterface(root);
		// get the service port e.g. WeatherPortType
		String servicePort = getServicePort(root);

		// Either name missing aborts before the package line is written.
		if (serviceInterface == null || servicePort == null) {
			throw new WSDKException(Messages.getFormattedString("ClientCreateMainClassTask.resource_error", new Object[]{new String("service interface")}));
		}
		if (servicePort == null) {
			throw new WSDKException(Messages.getFormattedString("ClientCreateMainClassTask.resource_error", new Object[]{new String("service port")}));
		}

		pw.println();
		pw.println(packageLine());
		pw.println();
		pw.println("import javax.naming.Context;");
		pw.println("import javax.naming.InitialContext;");
		pw.println();
		// The class implements javax.ejb.SessionBean so the container can call the empty lifecycle
		// methods written below.
		pw.println("public class " + src + "  implements javax.ejb.SessionBean {");
		pw.println();
		pw.println(inline + "public void mainMethod(){");
		pw.println();
		pw.println(inline + inline + "try {");
		pw.println(inline + inline + inline + "// Use JNDI to locate the Web Service");
		pw.println(inline + inline + inline + "Context ctx = new InitialContext();");
		pw.println(inline + inline + inline + "String webService = \"java:comp/env/service/" + serviceInterface + "\";");
		pw.println(inline + inline + inline + serviceInterface + " service = (" + serviceInterface + ") ctx.lookup(webService);");
		pw.println();
		pw.println(inline + inline + inline + "// Call to the service's get<PortName>() method returns an interface of type <PortName>PortType");
		pw.println(inline + inline + inline + servicePort + " port = null; // (" + servicePort + ") service.get<PortName>();");
		pw.println();

		pw.println(inline + inline + inline + "/*");
		pw.println(inline + inline + inline + " * Make calls to methods of the Service Endpoint Interface (SEI) to access the Web Service ");
		pw.println(inline + inline + inline + " */ ");
		pw.println();
		pw.println();
		pw.println(inline + inline + "} catch (java.lang.Exception e) {");
		pw.println(inline + inline + inline + "e.printStackTrace();");
		pw.println(inline + inline + "}");
		pw.println();
		pw.println(inline + "}");
		pw.println();
		pw.println(inline + "public void setSessionContext(javax.ejb.SessionContext ctx) {}");
		pw.println();
		pw.println(inline + "public void ejbActivate() throws java.rmi.RemoteException {}");
		pw.println();
		pw.println(inline + "public void ejbCreate() throws javax.ejb.CreateException, javax.ejb.EJBException {}");
		pw.println();
		pw.println(inline + "public void ejbPassivate() throws java.rmi.RemoteException {}");
		pw.println();
		pw.println(inline + "public void ejbRemove() throws java.rmi.RemoteException {}");
		pw.println();
		pw.println("}");

		// flush and close the writer
		pw.flush();
		pw.close();
	}

	/**
	 * Writes the home interface; its create method returns the remote interface type named in the
	 * comment below.
	 */
	private void writeHome(String root) {
		writeSrcHeader();

		pw.println();
		pw.println(packageLine());
		pw.println();
		pw.println();
		pw.println("public interface " + src + " extends javax.ejb.EJBHome {");
		pw.println();
		// Cuts src at its last "home", ignoring case, and appends "Interface". "WeatherHome"
		// gives "WeatherInterface", the name generateEJBClient uses for the remote interface. This
		// relies on src having been set to dest + "Home" just before.
		pw.println(inline + "public " + src.substring(0, src.toLowerCase().lastIndexOf("home")) + "Interface create() throws javax.ejb.CreateException, java.rmi.RemoteException;");
		pw.println();
		pw.println("}");

		// flush and close the writer
		pw.flush();
		pw.close();
	}

	/**
	 * The remote interface declares mainMethod with RemoteException, matching the method in the
	 * bean that writeEJB writes.
	 */
	private void writeInterface(String root) {
		writeSrcHeader();

		pw.println();
		pw.println(packageLine());
		pw.println();
		pw.println();
		pw.println("public interface " + src + " extends javax.ejb.EJBObject {");
		pw.println();
		pw.println(inline + "public void mainMethod() throws java.rmi.RemoteException;");
		pw.println();
		pw.println("}");

		// flush and close the writer
		pw.flush();
		pw.close();
	}

	/**
	 * Writes a standalone client class; unlike the other types it has no JNDI imports, because
	 * writeJ2SE creates the locator directly.
	 */
	private void generateJ2SEClient() {
		writeSrcHeader();
		pw.println();
		pw.println(packageLine());
		pw.println();
		pw.println();
		pw.println("public class " + src + " {");

		// get the absolute path of the output directory
		String root = this.model.getJavaEntity().getWorkingDirectory() + File.separatorChar + this.model.getJavaEntity().getProjectName()
				+ File.separatorChar + "client-side";
		File rootFile = new File(root);
		try {
			root = rootFile.getCanonicalPath();
		} catch (IOException e) {
			root = rootFile.getAbsolutePath();
		}

		// make sure that root is a directory
		if (!rootFile.isDirectory()) {
			Messages.println(Messages.getFormattedString("ClientCreateMainClassTask.not_directory", new Object[]{root}));
		}

		// writeJ2SE may throw after the class line is printed; execute then deletes the file.
		writeJ2SE(root);

		pw.println("}");

		// flush and close the writer
		pw.flush();
		pw.close();

	}

	/**
	 * Uses the generated service locator class instead of a JNDI lookup, so the client can run
	 * outside a container.
	 */
	private void writeJ2SE(String root) {

		// get the service locator class e.g. WeatherServiceLocator
		String serviceLoc = getServiceLocator(root);
		// get the service port e.g. WeatherPortType
		String servicePort = getServicePort(root);

		if (serviceLoc == null) {
			throw new WSDKException(Messages.getFormattedString("ClientCreateMainClassTask.resource_error", new Object[]{new String("service locator")}));
		}
		if (servicePort == null) {
			throw new WSDKException(Messages.getFormattedString("ClientCreateMainClassTask.resource_error", new Object[]{new String("service port")}));
		}
		pw.println();
		pw.println(inline + "public static void main(String[] args) {");
		pw.println(inline + inline + "try {");
		pw.println();
		// The locator is created with its no-argument constructor, e.g. "WeatherServiceLocator loc
		// = new WeatherServiceLocator();".
		pw.println(inline + inline + inline + serviceLoc + " loc = new " + serviceLoc + "();");
		pw.println();
		pw.println(inline + inline + inline + "// Call to the service locator's get<PortName>() method returns an interface of type <PortName>PortType");
		pw.println(inline + inline + inline + servicePort + " port = null; // loc.get<PortName>();");
		pw.println();
		pw.println(inline + inline + inline + "/*");
		pw.println(inline + inline + inline + " * Make calls to methods of the <PortName>PortType to access the Web Service ");
		pw.println(inline + inline + inline + " */ ");
		pw.println();
		pw.println(inline + inline + "} catch (java.lang.Exception e){");
		pw.println(inline + inline + inline + "e.printStackTrace();");
		pw.println(inline + inline + "}");
		pw.println();

		// end main(String[] args)
		pw.println(inline + "}");
	}

	/**
	 * Writes an HttpServlet subclass; the imports cover the servlet types and JNDI used by the
	 * bodies that writeServlet writes.
	 */
	private void generateServletClient() {
		writeSrcHeader();
		pw.println();
		pw.println(packageLine());
		pw.println();
		pw.println("import javax.servlet.http.HttpServlet;");
		pw.println("import javax.servlet.http.HttpServletRequest;");
		pw.println("import javax.servlet.http.HttpServletResponse;");
		pw.println("import javax.servlet.ServletException;");
		pw.println("import javax.naming.Context;");
		pw.println("import javax.naming.InitialContext;");
		pw.println();
		pw.println("import java.io.*;");
		pw.println();
		pw.println("public class " + src + " extends HttpServlet {");
		
		writeServlet();
		pw.println("}");

		// flush and close the writer
		pw.flush();
		pw.close();

	}

	/**
	 * Resolves root itself, then writes doPost and doGet with the same JNDI lookup body followed
	 * by a placeholder for user code.
	 */
	private void writeServlet() {

		// get the absolute path of the output directory
		String root = this.model.getJavaEntity().getWorkingDirectory() + File.separatorChar + this.model.getJavaEntity().getProjectName()
				+ File.separatorChar + "client-side";
		File rootFile = new File(root);
		try {
			root = rootFile.getCanonicalPath();
		} catch (IOException e) {
			root = rootFile.getAbsolutePath();
		}

		// make sure that root is a directory
		if (!rootFile.isDirectory()) {
			Messages.println(Messages.getFormattedString("ClientCreateMainClassTask.not_directory", new Object[]{root}));
		}

		// get the service interface class e.g. Weatherservice
		String serviceInterface = getServiceInterface(root);
		// get the service port e.g. WeatherPortType
		String servicePort = getServicePort(root);
		
		pw.println();
		// Both the interface and port names go straight into the generated text, so the JNDI name
		// and casts match the values found.
		pw.println(inline + "public void doPost(HttpServletRequest req, HttpServletResponse resp)throws ServletException, java.io.IOException {" );
		pw.println();
		pw.println(inline + inline + "try {");
		pw.println();
		pw.println(inline + inline + inline + "// Use JNDI to locate the Web Service");
		pw.println(inline + inline + inline + "Context ctx = new InitialContext();");
		pw.println(inline + inline + inline + "String webService = \"java:comp/env/service/" + serviceInterface + "\";");
		pw.println(inline + inline + inline + serviceInterface + " service = (" + serviceInterface + ") ctx.lookup(webService);");
		pw.println();
		pw.println(inline + inline + inline + "// Call to the service's get<PortName>() method returns an interface of type <PortName>PortType");
		pw.println(inline + inline + inline + servicePort + " port = null; // (" + servicePort + ") service.get<PortName>();");
		pw.println();
		pw.println(inline + inline + inline + "/*");
		pw.println(inline + inline + inline + " * Make calls to methods of the Service Endpoint Interface (SEI) to access the Web Service ");
		pw.println(inline + inline + inline + " */");
		pw.println();
		pw.println(inline + inline + "} catch (java.lang.Exception e){");
		pw.println(inline + inline + inline + "e.printStackTrace();");
		pw.println(inline + inline + "}");
		pw.println(inline + inline + "/*");
		pw.println(inline + inline + " * Fill in your implementation here ");
		pw.println(inline + inline + " */ ");
		pw.println();
		pw.println(inline + "}" );
		// Same body as doPost, so GET and POST requests run the same lookup.
		pw.println(inline + "public void doGet(HttpServletRequest req, HttpServletResponse resp)throws ServletException, java.io.IOException {");
		pw.println();
		pw.println(inline + inline + "try {");
		pw.println();
		pw.println(inline + inline + inline + "// Use JNDI to locate the Web Service");
		pw.println(inline + inline + inline + "Context ctx = new InitialContext();");
		pw.println(inline + inline + inline + "String webService = \"java:comp/env/service/" + serviceInterface + "\";");
		pw.println(inline + inline + inline + serviceInterface + " service = (" + serviceInterface + ") ctx.lookup(webService);");
		pw.println();
		pw.println(inline + inline + inline + "// Call to the service's get<PortName>() method returns an interface of type <PortName>PortType");
		pw.println(inline + inline + inline + servicePort + " port = null; // (" + servicePort + ") service.get<PortName>();");
		pw.println();
		pw.println(inline + inline + inline + "/*");
		pw.println(inline + inline + inline + " * Make calls to methods of the Service Endpoint Interface (SEI) to access the Web Service ");
		pw.println(inline + inline + inline + " */");
		pw.println();
		pw.println(inline + inline + "} catch (java.lang.Exception e){");
		pw.println(inline + inline + inline + "e.printStackTrace();");
		pw.println(inline + inline + "}");
		pw.println(inline + inline + "/*");
		pw.println(inline + inline + " * Fill in your implementation here ");
		pw.println(inline + inline + " */ ");
		pw.println();
		pw.println(inline + "}" );
	}
	
	/**
	 * The header comes before the command; the command is written with print, so the script ends
	 * without a trailing newline.
	 */
	private void generateRunScript() {
		writeScriptHeader();
		writeScriptCommand();
		// flush and close the writer
		pw.flush();
		pw.close();

	}

	private void writeScriptHeader() {
		// select the comment prefix for the platform
		String comment = osname.toLowerCase().indexOf("windows") != -1 ? "REM  " : "#  ";
		if (osname.toLowerCase().indexOf("windows") != -1) {
			// println adds a second line break after the embedded "\n", so a blank line follows.
			pw.println("@echo off\n");
		}
		pw.println(comment + "Generated by WSDK on " + new Date() + "\n\n");

		pw.println();
		pw.println(comment + "Set the USER_CLASSPATH to any extra dependencies required by your implementation.");
		pw.println();
	}

	/**
	 * Windows: set VAR=..., read as %VAR%, and %* forwards the arguments; other systems: VAR=...,
	 * read as $VAR, and $* forwards them.
	 */
	private void writeScriptCommand() {
		String startVar;
		String endVar;
		String set;
		// endVar is empty on non-Windows systems because shell variables need no closing mark.
		if (osname.toLowerCase().indexOf("windows") != -1) {
			startVar = "%";
			endVar = "%";
			set = "set ";
		} else {
			startVar = "$";
			endVar = "";
			set = "";
		}

		// Left empty for the user to fill; it is still referenced in the classpath below, so an
		// empty value just adds an empty entry.
		pw.println(set + "USER_CLASSPATH=");
		pw.println();
		// An empty value here means getSysClassPath could not build the list, and a message has
		// already been printed.
		pw.println(set + "SYSTEM_CLASSPATH=" + getSysClassPath());
		pw.println();
		// write the path of the java executable
		if (wsad) {
			// With WAS_HOME "/opt/x" this writes "/opt/x/java/jre/bin/java" in quotes, so paths
			// with spaces stay one word.
			pw.print("\"" + WAS_HOME + File.separatorChar + "java" + File.separatorChar + "jre" + File.separatorChar + "bin" + File.separatorChar + "java\"");
		} else {
			pw.print("\"" + WAS_HOME + File.separatorChar + "java" + File.separatorChar + "bin" + File.separatorChar + "java\"");

		}

		// System entries come before user entries, joined by the platform path separator, e.g. on
		// Unix "$SYSTEM_CLASSPATH:$USER_CLASSPATH".
		pw.print(" -classpath \"" + startVar + "SYSTEM_CLASSPATH" + endVar + File.pathSeparator + startVar + "USER_CLASSPATH" + endVar + "\"");

		// The class runs under its qualified name, matching the package statement in the generated
		// source, e.g. "com.ex.Client $*".
		pw.print(" " + ("".equals(pkg) ? "" : pkg + ".") + src + " " + startVar + "*");
	}

	/*
	 * Returns the system classpath required for the run script.
	 */
	private String getSysClassPath() {
		// Loads a properties file, picks keys from the suffix of WAS_HOME, and prefixes each
		// listed entry with WAS_HOME; any failure gives an empty string.
		Properties wsdkProps = new Properties();
		InputStream in;

		String cp = new String();
		String property = null;
		String channelProperty = null;

		// When set and not empty, this property names the properties file directly; otherwise the
		// file is WAS_HOME/properties/wsdk.properties.
		String WSAD_PROP = System.getProperty("wsad.wsdk.properties");
		// look for a properties file in {WAS_HOME}/properties/wsdk.properties
		if (WSAD_PROP == null || WSAD_PROP.equals("")) {
			String fileName = new String(WAS_HOME + File.separatorChar + "properties" + File.separatorChar + "wsdk.properties");
			try {
				in = new BufferedInputStream(new FileInputStream(fileName));
				wsdkProps.load(in);
				in.close();
			} catch (IOException e) {
				Messages.println(Messages.getFormattedString("ClientCreateMainClassTask.properties_file_error", new Object[]{fileName}));
				
				// A missing or unreadable file is reported and an empty classpath is returned, so
				// the script still gets written.
				return cp;
			}
		} else {
		

			try {
				in = new BufferedInputStream(new FileInputStream(WSAD_PROP));
				wsdkProps.load(in);
				in.close();
			} catch (IOException e) {
				Messages.println(Messages.getFormattedString("CreateBuildScriptTask.properties_file_error", new Object[]{WSAD_PROP}));
				
				return cp;
			}
		}

		// Only WAS_HOME values ending in one of the four stub directory names are handled; each
		// selects its own keys.
		if (WAS_HOME.endsWith("base_v51_stub")) {
			property = wsdkProps.getProperty("wsdk.tools.dependencies.v51");
			if (property != null && !property.equals("")) {
				StringTokenizer st = new StringTokenizer(property);
				int noOfTokens = st.countTokens();
				String tok;
				for (int i = 0; i < noOfTokens; i++) {
					tok = st.nextToken();
					tok = tok.replace('/', File.separatorChar);
					// WAS_HOME is joined to the token with no separator, so each token must begin
					// with "/"; e.g. "/opt/base_v51_stub" plus "/lib/a.jar" gives
					// "/opt/base_v51_stub/lib/a.jar".
					cp += WAS_HOME + tok;
					if ((i + 1) < noOfTokens) {
						cp += File.pathSeparatorChar;
					}
				}
			} else {
				Messages.println(Messages.getString("ClientCreateBuildScriptTask.property_not_set") + "wsdk.tools.dependencies.v51");
			}
		} else if (WAS_HOME.endsWith("base_v6_stub")) {
			property = wsdkProps.getProperty("wsdk.tools.dependencies.v6");
			channelProperty = wsdkProps.getProperty("wsdk.channels.dependencies.v6");
			// The v6 and later layouts need both the tools and channels lists, and an empty value
			// in either skips both; e.g. tools "/lib/a.jar /lib/b.jar" and channels "/lib/c.jar"
			// give three entries joined by the path separator.
			if (property != null && !property.equals("") && channelProperty != null && !channelProperty.equals("")) {
				StringTokenizer st = new StringTokenizer(property);
				int noOfTokens = st.countTokens();
				String tok;
				for (int i = 0; i < noOfTokens; i++) {
					tok = st.nextToken();
					tok = tok.replace('/', File.separatorChar);
					cp += WAS_HOME + tok;
					if ((i + 1) < noOfTokens) {
						cp += File.pathSeparatorChar;
					}
				}
				// Separator between the tools list and the channels list; the loops add separators
				// only between entries within a list.
				cp += File.pathSeparatorChar;

				st = new StringTokenizer(channelProperty);
				noOfTokens = st.countTokens();
				for (int i = 0; i < noOfTokens; i++) {
					tok = st.nextToken();
					tok = tok.replace('/', File.separatorChar);
					cp += WAS_HOME + tok;
					if ((i + 1) < noOfTokens) {
						cp += File.pathSeparatorChar;
					}
				}
			} else {
				Messages.println(Messages.getString("ClientCreateBuildScriptTask.property_not_set") + "wsdk.tools.dependencies.v6");
			}
		} else if (WAS_HOME.endsWith("base_v61_stub")) {
			property = wsdkProps.getProperty("wsdk.tools.dependencies.v61");
			channelProperty = wsdkProps.getProperty("wsdk.channels.dependencies.v61");
			if (property != null && !property.equals("") && channelProperty != null && !channelProperty.equals("")) {
				StringTokenizer st = new StringTokenizer(property);
				int noOfTokens = st.countTokens();
				String tok;
				for (int i = 0; i < noOfTokens; i++) {
					tok = st.nextToken();
					tok = tok.replace('/', File.separatorChar);
					cp += WAS_HOME + tok;
					if ((i + 1) < noOfTokens) {
						cp += File.pathSeparatorChar;
					}
				}
				cp += File.pathSeparatorChar;
				st = new StringTokenizer(channelProperty);
				noOfTokens = st.countTokens();
				for (int i = 0; i < noOfTokens; i++) {
					tok = st.nextToken();
					tok = tok.replace('/', File.separatorChar);
					cp += WAS_HOME + tok;
					if ((i + 1) < noOfTokens) {
						cp += File.pathSeparatorChar;
					}
				}
			} else {
				Messages.println(Messages.getString("ClientCreateBuildScriptTask.property_not_set") + "wsdk.tools.dependencies.v61");
			}
		} else if (WAS_HOME.endsWith("base_v7_stub")) {
			property = wsdkProps.getProperty("wsdk.tools.dependencies.v7");
			channelProperty = wsdkProps.getProperty("wsdk.channels.dependencies.v7");
			if (property != null && !property.equals("") && channelProperty != null && !channelProperty.equals("")) {
				StringTokenizer st = new StringTokenizer(property);
				int noOfTokens = st.countTokens();
				String tok;
				for (int i = 0; i < noOfTokens; i++) {
					tok = st.nextToken();
					tok = tok.replace('/', File.separatorChar);
					cp += WAS_HOME + tok;
					if ((i + 1) < noOfTokens) {
						cp += File.pathSeparatorChar;
					}
				}
				cp += File.pathSeparatorChar;
				st = new StringTokenizer(channelProperty);
				noOfTokens = st.countTokens();
				for (int i = 0; i < noOfTokens; i++) {
					tok = st.nextToken();
					tok = tok.replace('/', File.separatorChar);
					cp += WAS_HOME + tok;
					if ((i + 1) < noOfTokens) {
						cp += File.pathSeparatorChar;
					}
				}
			} else {
				Messages.println(Messages.getString("ClientCreateBuildScriptTask.property_not_set") + "wsdk.tools.dependencies.v7");
			}
		} else {

			// An unrecognised WAS_HOME adds nothing to the classpath and only prints a message.
			Messages.println(Messages.getFormattedString("DelegateClass.invalid_server", new Object[]{WAS_HOME}));
		}
		// Entries are whitespace-separated tokens with '/' turned into the platform separator, so
		// the property values can be written with forward slashes.
		return cp;
	}

	/*
	 * Sets permissions on files for UNIX platforms
	 */
	private void setPermissions(File scriptFile) {
		// Windows has no execute bit, so nothing is done there.
		if (osname.toLowerCase().indexOf("windows") != -1) {
			return;
		}
		// pass the path as a single argument so paths with spaces are not split
		String[] command = new String[]{"chmod", "+x", scriptFile.getAbsolutePath()};
		try {
			// exec returns once chmod has started; a launch failure only prints a message.
			Runtime.getRuntime().exec(command);
		} catch (IOException e) {
			Messages.println(Messages.getFormattedString("ClientCreateMainClassTask.permissions_error", new Object[]{scriptFile.getAbsolutePath()}));
		}
	}

	/**
	 * Each generated source starts with a comment holding the generation time.
	 */
	private void writeSrcHeader() {
		pw.println("/* Generated by WSDK on " + new Date());
		pw.println(" */ ");
	}

	// Check the WSDL and Java file for a package name
	private void checkPkg(String root) {
		// When namespace-to-package mappings are set, the package cannot be computed from the WSDL
		// namespace, so it is read from where the generated locator or service file sits in the
		// tree.
		if (this.model.getJavaEntity().getNSToPkgFile() != null || this.model.getJavaEntity().getNSToPkgMappings() != null) {

			File rootDir = new File(root);

			if (!rootDir.isDirectory()) {
				Messages.println(Messages.getFormattedString("ClientCreateMainClassTask.not_directory", new Object[]{root}));
				return;
			}
			Vector search = new Vector();
			search.add("locator.java");
			search.add("service");
			// pkg is still null here, so searchSubDir returns the full dotted name without
			// stripping any package.
			String pack = searchSubDir(root, rootDir, search);
			if (pack == null) {
				throw new WSDKException(Messages.getString("ClientCreateMainClassTask.pkg_error"));
			}
			// A name with no dot means the file sits directly under root, i.e. the default
			// package.
			if (pack.lastIndexOf(".") == -1) {
				pkg = "";
				pkgPath = "";
			} else {
				pkg = pack.substring(0, pack.lastIndexOf("."));
				// e.g. found name "com.ex.WeatherServiceLocator" gives pkg "com.ex" and pkgPath
				// "com/ex" on Unix.
				pkgPath = pkg.replace((new String(".")).charAt(0), File.separatorChar);
			}

		} else {
			// Without mappings, the package comes from the targetNamespace of the first
			// wsdl:definitions element in the WSDL output.
			XMLEditor xe = new XMLEditor(this.model.getJavaEntity().getWSDL().getOutput());
			Document doc = xe.getDocument();
			NodeList wscElements = doc.getElementsByTagNameNS("http://schemas.xmlsoap.org/wsdl/", "definitions");
			if (wscElements.getLength() <= 0) {
				throw new WSDKException(Messages.getString("ClientCreateMainClassTask.pkg_error"));
			}
			Element wscElement = (Element) wscElements.item(0);
			String namespace = wscElement.getAttribute("targetNamespace");
			// The conversion from namespace to package is left to WSDLUtils, so the result matches
			// what it produces for that namespace.
			pkg = WSDLUtils.namespaceURI2PackageName(namespace);
			pkgPath = pkg.replace((new String(".")).charAt(0), File.separatorChar);
			}
	}

	// Return the service locator class
	private String getServiceLocator(String root) {
		// Tries the WSDL service name with "Locator" appended, and falls back to a directory
		// search when that yields nothing.
		String serviceLoc = null;
		// try and find the service locator value in the WSDL file
		if (this.model.getJavaEntity().getNSToPkgFile() == null && this.model.getJavaEntity().getNSToPkgMappings() == null){
		try {
			// get the service class
			serviceLoc = searchWSDL(this.model.getJavaEntity().getWSDL().getOutput(), "http://schemas.xmlsoap.org/wsdl/", "service", "name");
			if (serviceLoc != null) {
				// searchWSDL may already have qualified the name, e.g. "com.other.WeatherService"
				// gives "com.other.WeatherServiceLocator".
				serviceLoc = serviceLoc + "Locator";
			}
		} catch (XMLParserException e) {}
		}
		// look for a file that ends in "Locator.java"
		if (serviceLoc == null) {
			File rootDir = new File(root);
			if (!rootDir.isDirectory()) {
				Messages.println(Messages.getFormattedString("ClientCreateMainClassTask.not_directory", new Object[]{root}));
			}
			// get the service name from the WSDL to look for [servicename]Locator.java
			String loc = searchWSDL(this.model.getJavaEntity().getWSDL().getOutput(), "http://schemas.xmlsoap.org/wsdl/", "service", "name");

			// Only the simple name is used as a file name, e.g. "com.other.WeatherService" becomes
			// "WeatherService", searched as "WeatherServiceLocator.java".
			if (loc != null && loc.lastIndexOf(".") != -1) {
				loc = loc.substring(loc.lastIndexOf(".") + 1);
			}
			Vector search = new Vector();

			if (loc != null) {
				search.add(loc + "Locator.java");
			}
			search.add("locator.java");
			// The walk stops at the first file matching any entry, checked in listing order; each
			// file is tested against the entries in the order added.
			serviceLoc = searchSubDir(root, rootDir, search);
			

		}

		return serviceLoc;
	}

	// Return the service interface class
	private String getServiceInterface(String root) {
		// Same two-stage lookup as getServiceLocator but with the bare service name; the fallback
		// matches "<name>.java" or any name ending in "service.java".
		String serviceInterface = null;
		// try and find the service interface value in the WSDL file
		if (this.model.getJavaEntity().getNSToPkgFile() == null && this.model.getJavaEntity().getNSToPkgMappings() == null){
		try {
			// get the service class
			serviceInterface = searchWSDL(this.model.getJavaEntity().getWSDL().getOutput(), "http://schemas.xmlsoap.org/wsdl/", "service", "name");

		} catch (XMLParserException e) {}
		}
		// look for a file that ends in "service.java"
		if (serviceInterface == null) {
			File rootDir = new File(root);
			if (!rootDir.isDirectory()) {
				Messages.println(Messages.getFormattedString("ClientCreateMainClassTask.not_directory", new Object[]{root}));
			}
			// get the service name from the WSDL to look for [servicename].java
			String inter = searchWSDL(this.model.getJavaEntity().getWSDL().getOutput(), "http://schemas.xmlsoap.org/wsdl/", "service", "name");

			if (inter != null && inter.lastIndexOf(".") != -1) {
				inter = inter.substring(inter.lastIndexOf(".") + 1);
			}
			Vector search = new Vector();

			if (inter != null) {
				search.add(inter + ".java");
			}
			// Case is ignored when matching, so "WeatherService.java" matches this generic suffix.
			search.add("service.java");
			serviceInterface = searchSubDir(root, rootDir, search);
		}

		return serviceInterface;
	}

	// Return the service port class
	private String getServicePort(String root) {
		// Looks up the WSDL portType name; without a WSDL value it searches for "<portType>.java"
		// or any name ending in "_sei.java".
		String servicePort = null;
		// try and find the portType value in the WSDL file
		//  do not pull values from the WSDL if namespace to package mappings are specified
		if (this.model.getJavaEntity().getNSToPkgFile() == null && this.model.getJavaEntity().getNSToPkgMappings() == null){
		try {
			// get the portType
			servicePort = searchWSDL(this.model.getJavaEntity().getWSDL().getOutput(), "http://schemas.xmlsoap.org/wsdl/", "portType", "name");

		} catch (XMLParserException e) {}
		}
		// look for a file that ends in "_sei.java"
		if (servicePort == null) {
			File rootDir = new File(root);
			if (!rootDir.isDirectory()) {
				Messages.println(Messages.getFormattedString("ClientCreateMainClassTask.not_directory", new Object[]{root}));
			}
			// get the portType name from the WSDL to look for [porttype].java
			String port = searchWSDL(this.model.getJavaEntity().getWSDL().getOutput(), "http://schemas.xmlsoap.org/wsdl/", "portType", "name");

			if (port != null && port.lastIndexOf(".") != -1) {
				port = port.substring(port.lastIndexOf(".") + 1);
			}
			Vector search = new Vector();

			if (port != null) {
				search.add(port + ".java");
			}
			// The generic suffix is tried after the exact portType file name for each file
			// visited.
			search.add("_sei.java");
			servicePort = searchSubDir(root, rootDir, search);
		}

		return servicePort;
	}

	// Recurse though a given dir looking for search files
	private String searchSubDir(String root, File dir, Vector search) {
		// Depth-first walk returning the first file whose lower-cased name ends with any search
		// entry, turned into a dotted class name relative to root.
		String ret = null;
		if (dir.isDirectory()) {

			File[] contents = dir.listFiles();
			for (int i = 0; i < contents.length && ret == null; i++) {
				// don't recurse though the WEB-INF or META-INF
				if (!contents[i].getName().toLowerCase().equals("web-inf") && !contents[i].getName().toLowerCase().equals("meta-inf")) {
					if (contents[i].isDirectory()) {
						ret = searchSubDir(root, contents[i], search);
					} else {
						for (int j = 0; j < search.size() && ret == null; j++) {
							if (contents[i].getName().toLowerCase().endsWith(((String) search.elementAt(j)).toLowerCase())){
								// root must be the same string prefix the child paths carry, or
								// this cut would be misaligned; e.g.
								// "/w/client-side/com/ex/WeatherService.java" with that root gives
								// "/com/ex/WeatherService".
								ret = contents[i].getPath().substring(root.length(), contents[i].getPath().lastIndexOf(".java"));
								if (!root.equals(contents[i].getPath())) {
									ret = ret.replace(File.separatorChar, (new String(".")).charAt(0));
									if (ret.startsWith(".")) {
										ret = ret.substring(1);
									}

								}
								// if pkg is not null, strip out the package name
								if (pkg != null && ret.lastIndexOf(".") != -1) {
									// e.g. ".com.ex.WeatherService" became "com.ex.WeatherService"
									// above; with pkg "com.ex" the next step leaves
									// "WeatherService".
									String tmp_pkg = ret.substring(0, ret.lastIndexOf("."));
									if (pkg.equals(tmp_pkg)) {
										// Names in another package keep their qualifier, so the
										// generated code refers to them by full name without an
										// import.
										ret = ret.substring(pkg.length() + 1);
									}
								}
							}
						}

					}

				}
			}
		}
		return ret;
	}

	// search a WSDL file for a particular value
	private String searchWSDL(String wsdl, String ns, String tag, String attribute) {
		// Returns the first value of the attribute on matching elements, qualified when the file's
		// namespace package differs from pkg, and otherwise searches the imported WSDL files.
		String ret = null;
		String tmp_pkg = null;
		String wsdlNS = "http://schemas.xmlsoap.org/wsdl/";

		try {
			String[] attributes = XMLEditor.getAttributes(wsdl, ns, tag, attribute);

			if (attributes != null && attributes.length > 0) {
				// Only the first matching element counts, so a WSDL with several services or port
				// types yields the first in document order.
				ret = attributes[0];
				// on bottom-up imports get the target namespace if the binding values are the same.
				// if different, then use the qualified name.
				XMLEditor xe = new XMLEditor(wsdl);
				Document doc = xe.getDocument();
				NodeList wscElements = doc.getElementsByTagNameNS("http://schemas.xmlsoap.org/wsdl/", "definitions");
				if (wscElements.getLength() <= 0) {
					throw new WSDKException(Messages.getString("ClientCreateMainClassTask.pkg_error"));
				}
				Element wscElement = (Element) wscElements.item(0);
				String namespace = wscElement.getAttribute("targetNamespace");
				tmp_pkg = WSDLUtils.namespaceURI2PackageName(namespace);
				if (!tmp_pkg.equals("")) {
					// (tmp_pkg + ".").lastIndexOf(".") equals tmp_pkg.length(), so this compares
					// pkg with all of tmp_pkg; e.g. pkg "com.ex" and tmp_pkg "com.other" give
					// "com.other.WeatherService".
					if (!pkg.equals(tmp_pkg.substring(0, (tmp_pkg + ".").lastIndexOf(".")))) {
						ret = tmp_pkg + "." + ret;
					}
				}
			}

			if (ret == null) {
				// Runs only when this file had no match; each wsdl:import location is searched in
				// turn until one yields a value.
				String[] importedWSDLs = XMLEditor.getAttributes(wsdl, wsdlNS, "import", "location");
				if (importedWSDLs != null && importedWSDLs.length > 0) {
					if (ret == null) {
						for (int i = 0; i < importedWSDLs.length && ret == null; i++) {
							// Locations are resolved against the directory of the importing file,
							// so relative paths like "types/a.wsdl" are looked up beside it.
							String importedWSDLPath = (new File(wsdl)).getParent() + File.separatorChar + importedWSDLs[i];
							ret = searchWSDL(importedWSDLPath, ns, tag, attribute);
						}
					}
				}
			}

		} catch (XMLParserException e) {}

		return ret;
	}

}
