package com.ibm.wsdk.delegate;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.jar.JarFile;

/**
 * This is a driver for any Java class that can be invoked from the command line and that
 * is contained in a collection of jar files. The caller passes the file that contains
 * the classpath and then a fully qualified name of a class that should be invoked.
 */
public class DelegateClass {

	/**
	 * args[0] is the classpath file and args[1] is the delegate class. Fewer than two arguments
	 * throws ArrayIndexOutOfBoundsException. WSAD_DIR is optional, but wsdk.app.server.home and
	 * WSDK_HOME must be set, or replace() throws NullPointerException.
	 */
	public static void main(String[] args) {
		int length = args.length;

		// get path to the file containing the classpath
		String classPathFileName = args[0];

		// get name of the delegate class
		String delegateClassName = args[1];

		String WSAD_dir = System.getProperty("WSAD_DIR");

		if (WSAD_dir != null) {
			// Backslashes become the platform separator so that paths joined later with
			// File.separatorChar stay consistent.
			WSAD_dir = System.getProperty("WSAD_DIR").replace('\\',
					File.separatorChar);
		}
		String WAS_HOME = System.getProperty("wsdk.app.server.home").replace(
				'\\', File.separatorChar);
		String WSDK_HOME = System.getProperty("WSDK_HOME").replace('\\',
				File.separatorChar);

		File classPathFile = new File(classPathFileName);
		Vector jarClasspath = new Vector();

		// determine the target server from the server home directory
		String appType = "";
		String endPath = "com.ibm.etools.webservice.was.creation.core_6.1.0"
				+ File.separatorChar + "classpath" + File.separatorChar
				+ "ws_cmdlineCP.txt";

		classPathFileName.endsWith(endPath);
		// Only these three stub suffixes are accepted. The check itself runs later because its
		// message needs the bundle loaded through the jar loader.
		if (WAS_HOME.endsWith("base_v6_stub")) {
			appType = "v6";
		} else if (WAS_HOME.endsWith("base_v61_stub")) {
			appType = "v61";
		} else if (WAS_HOME.endsWith("base_v7_stub")) {
			appType = "v7";
		}

		FileReader reader = null;
		BufferedReader bufReader = null;

		try {
			reader = new FileReader(classPathFile);
			bufReader = new BufferedReader(reader);
			for (String line = bufReader.readLine(); line != null; line = bufReader
					.readLine()) {
				ClassPathJarProperties jarProps = new ClassPathJarProperties(
						line, WSAD_dir, WAS_HOME, WSDK_HOME);

				/*
				 * The classpath read from the classpath file should only be added
				 * to the delegate classpath if the entry is an eclipse plugin or
				 * a runtime jar
				 */
				if (jarProps.isEclipsePlugin() || jarProps.isRuntimeJar()) {
					jarClasspath.add(jarProps.getJarFile());
				}
			}

		} catch (IOException e) {
			// An unreadable classpath file ends the run before any delegate is loaded.
			e.printStackTrace();
			return;

		} finally {
			try {
				if (bufReader != null) {
					bufReader.close();
				}
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {

			}

			bufReader = null;
			reader = null;
			classPathFileName = null;
			classPathFile = null;
		}

		// Starts from the current class path and appends only jars that exist. A separator is
		// added only when the buffer is non-empty.
		StringBuffer classpathBuf = new StringBuffer(System
				.getProperty("java.class.path"));
		ArrayList fileURLList = new ArrayList();
		Vector jarFiles = new Vector();

		String classpathSeparator = System.getProperty("path.separator");

		for (int index = 0; index < jarClasspath.size(); index++) {
			File file = (File) jarClasspath.elementAt(index);

			if (file != null && file.exists()) {
				try {
					// The URL is added before the jar is opened. A file that fails to open as a
					// jar (a folder, say) therefore stays in the URL list but not in jarFiles or
					// the class path string.
					fileURLList.add(file.toURL());
					JarFile jarFile = new JarFile(file);
					jarFiles.add(jarFile);

					if (classpathBuf.length() > 0) {
						classpathBuf.append(classpathSeparator);
					}

					classpathBuf.append(file.getAbsolutePath());
				} catch (Exception exc) {
					if (!file.isDirectory())
						exc.printStackTrace();
				}
			}
		}

		// Delegates that read java.class.path see the added jars.
		System.setProperty("java.class.path", classpathBuf.toString());
		URL[] urlList = new URL[fileURLList.size()];
		fileURLList.toArray(urlList);

		JarClassLoader jarClassLoader = new JarClassLoader(urlList, classpathBuf.toString(), jarFiles);				

		// The bundle is found through the jar loader. It must be in a listed jar or on the startup
		// class path; otherwise getBundle throws MissingResourceException, which is not caught.
		ResourceBundle messages = ResourceBundle.getBundle("com.ibm.wsdk.resources.WSDKResources",
						Locale.getDefault(), jarClassLoader);
        
        try {
			// determine whether target server is acceptable
			if (!appType.equals("v6") && !appType.equals("v61") && !appType.equals("v7")) {
				throw new Exception(MessageFormat.format(
						messages.getString("DelegateClass.invalid_server"), WAS_HOME));
			}
			// determine whether target server is installed in the default/specified location
			File washomeDir = new File(WAS_HOME);
            if (!washomeDir.exists()) {
                throw new Exception(MessageFormat.format(
						messages.getString("DelegateClass.no_server"),
								washomeDir.getAbsolutePath()));
            }
		} catch (Exception err) {
			System.out.println(err.getMessage());
			return;
		}
			
		try  {			 
			 Class stringArrayClass = new String[0].getClass();
			 Class classDef = Class.forName(delegateClassName, true, jarClassLoader);
			 
			 Method mainMethod = classDef.getMethod("main", stringArrayClass);
			 int mod = mainMethod.getModifiers();
			 stringArrayClass = null;
			 
			 // invoke passes a null target, so main must be static.
			 if (!Modifier.isStatic(mod) || !Modifier.isPublic(mod)) {
				 // main is not public static
				 throw new Exception(MessageFormat.format(
					messages.getString("DelegateClass.main_error"), delegateClassName));
			 }
			 
			 // call the delegate main with the remaining arguments
			 String[] newArgs=stripArgs(args);
			 // Wrapping newArgs in an Object[] passes the array as the single String[] parameter
			 // instead of spreading it as varargs. Exceptions thrown by the delegate arrive
			 // wrapped and reach the generic handler.
			 mainMethod.invoke(null, new Object[] {newArgs});
			 
		} catch (ClassNotFoundException cnfe) {					
			System.out.println(MessageFormat.format(
						messages.getString("DelegateClass.no_class"), delegateClassName));
			return;
		} catch (NoSuchMethodException nsme) {		
				System.out.println(MessageFormat.format(
						messages.getString("DelegateClass.no_method"), delegateClassName));
				return;

		} catch (Exception e) {
			System.out.println(MessageFormat.format(
					messages.getString("DelegateClass.call_main"), delegateClassName));
			e.printStackTrace();
		}
	}

	private static String[] stripArgs(String[] args) {
		// Drops the two driver arguments. With exactly two arguments, the delegate gets an empty
		// array.
		String[] newArgs=new String[args.length-2];
		for (int i=2;i<args.length;i++) {
			newArgs[i-2]=args[i];
		}
		return newArgs;
	}
}
