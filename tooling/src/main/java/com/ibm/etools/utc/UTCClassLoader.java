/*
 * Provides one shared class loader that sends every class and resource lookup to a delegate loader
 * when one is set, and to its parent otherwise. The loader is built on first request, with the
 * calling thread's context class loader as its parent. The delegate is either passed in through
 * setDelegate or built by setClasspath from a semicolon-separated classpath, and each call
 * replaces the previous delegate. generateStub asks the EJB container's JIT deployment utility,
 * found by reflection, for a stub's name and bytes, then defines the stub in this loader. Both
 * loadClass methods check findLoadedClass first, so they find that stub before delegating.
 */
package com.ibm.etools.utc;

import com.ibm.etools.utc.was.WASCompositeClassLoader;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Class loader that delegates to another class loader and defines dynamically
 * generated EJB stub classes.
 */
public class UTCClassLoader extends ClassLoader {

	/**
	 * Created lazily by getClassLoader and then shared; later changes to the context class loader
	 * do not change its parent.
	 */
	private static UTCClassLoader instance = null;
	
	// Delegate to another classloader if necessary
	protected ClassLoader delegateClassLoader = null;

	private UTCClassLoader(ClassLoader parent) {
		super(parent);
	}


	/**
	 * Synchronized so that concurrent first calls cannot create two instances; whichever thread
	 * gets here first fixes the parent.
	 */
	static public synchronized UTCClassLoader getClassLoader() {
		if ( instance == null ) {
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			UTC.log("Using context classloader: " + cl);
			instance = new UTCClassLoader(cl);
		}
		return instance;
	}

	public void setDelegate(ClassLoader dcl) {
		delegateClassLoader = dcl;
	}

	/**
	 * Only a WASCompositeClassLoader delegate can report resources per module; for any other
	 * delegate, or none, the caller gets a new empty table rather than null.
	 */
	public Hashtable getResourcesByModules(String name) {
		// If the delegate is a Composite loader then return the full table of URLs 
		if ( delegateClassLoader instanceof WASCompositeClassLoader ) {
			return ((WASCompositeClassLoader) delegateClassLoader).getResourcesByModules(name);
		}
		return  new Hashtable();
	}
	
	
	public void setClasspath(String classpath) throws Exception {
		// Create a fixed url classloader
		List list = new ArrayList();
		StringTokenizer st = new StringTokenizer(classpath, ";");
		while ( st.hasMoreTokens() ) {
			String token = st.nextToken();
			String url = "file://";	
			if ( token.endsWith(".jar") ) {
				url += token;
			}
			else {
				url += token;
				if ( !url.endsWith("/") )
					url += "/";
			}
			list.add(new java.net.URL(url));			
		}
		java.net.URL[] urls = new URL[list.size()];
		list.toArray(urls);
		// The new loader's parent is the loader that loaded this class, not the context loader
		// used as this loader's parent.
		delegateClassLoader = new FixedURLClassLoader(urls, this.getClass().getClassLoader());		
	}

	/**
	 * Finds the specified class.
	 */
	public Class findClass(String name) throws ClassNotFoundException {
		Class clazz = null;
		try {
			// Unlike loadClass, this does not call findLoadedClass, so it goes straight to the
			// delegate or the parent and does not return a stub defined by generateStub.
			if ( delegateClassLoader != null ) {
				clazz = delegateClassLoader.loadClass(name);	
			}
			else {
				clazz = this.getParent().loadClass(name);
			}
		}
		catch ( ClassNotFoundException  ex) {
			UTC.log("Error loading from delegate 1: " +  name + " " + ex.getMessage() + " " + delegateClassLoader); //$NON-NLS-1$
			throw ex;
		}

		return clazz;
	}
	
	/**
	 * Overrides the public entry point, so ClassLoader's default parent-first search is skipped. A
	 * class already defined here, such as a generated stub, comes first. After that only the
	 * delegate is asked when one is set, with no fallback to the parent.
	 */
	public Class loadClass(String name) throws  ClassNotFoundException {
		Class clazz = null;
		try {
			// Check if the class was previously loaded
			clazz = findLoadedClass(name);
			if ( clazz != null )
				return clazz;

			// Delegate if necessary
			if ( delegateClassLoader != null ) {
				clazz = delegateClassLoader.loadClass(name);	
			}
			else {
				clazz = this.getParent().loadClass(name);
			}
			return clazz;
		}
		catch ( ClassNotFoundException  ex) {
			throw  ex;
		}
	}
	
	/**
	 * Same order as the one-argument form; the resolve flag is not used, and a failure is logged
	 * before it is rethrown.
	 */
	protected Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
		Class clazz = null;
		try {
			// Check if the class was previously loaded
			clazz = findLoadedClass(name);
			if ( clazz != null )
				return clazz;

						
			// Delegate if necessary
			if ( delegateClassLoader != null ) {
				clazz = delegateClassLoader.loadClass(name);	
			}
			else {
				clazz = this.getParent().loadClass(name);
			}
			return clazz;
		}
		catch ( ClassNotFoundException ex) {
			UTC.log("Error loading from delegate 3: " +  name + " " + ex.getMessage() + " " + delegateClassLoader); //$NON-NLS-1$
			throw  ex;
		}
	}
	
	/**
	 * Resources, like classes, come from one source only: with a delegate set, the parent is not
	 * consulted even when the delegate returns null.
	 */
	protected URL findResource(String name)  {
		URL url = null;
		if ( delegateClassLoader != null ) {
			url = delegateClassLoader.getResource(name);
		}	
		else {
			url = this.getParent().getResource(name);
		}
		return url;
	}

	
	public URL getResource(String name) {
		URL url = null;
		if ( delegateClassLoader != null ) {
			url = delegateClassLoader.getResource(name);						
		}
		else {
			url = this.getParent().getResource(name);
		}
		return url;
	}

	
	/**
	 * Returns either the delegate's enumeration or the parent's, never a merge of the two.
	 */
	public java.util.Enumeration findResources(String name) throws java.io.IOException {
		Enumeration en = null;
			if ( delegateClassLoader != null ) {
				en = delegateClassLoader.getResources(name);
			}
			else {
				en = this.getParent().getResources(name);
			}
			return en;
	}

	public InputStream getResourceAsStream(String name) {
		InputStream is = null;
		if ( delegateClassLoader != null ) {
			is = delegateClassLoader.getResourceAsStream(name);
		}
		else {
			is = this.getParent().getResourceAsStream(name);
		}
		return is;
	}

	public String toString() {
		return "UTC ClassLoader ("+delegateClassLoader+")";
	}

	/**
	 * Any failure, including a missing JITDeploy class, is logged and swallowed, so the caller
	 * cannot tell from the call whether the stub now exists.
	 */
	public void generateStub(Class remoteInterface)  {
		try {
			Class stubUtilClass = null;
			String stubName = null;
			byte[] stubClassBytes = null;
			
			UTC.log("UTCClassLoader.generateStub - interface name:"+remoteInterface.getName());
			UTC.log("UTCClassLoader.generateStub - about to get the JITDeply");
			stubUtilClass = Class.forName("com.ibm.wsspi.ejbcontainer.JITDeploy");
			UTC.log("UTCClassLoader.generateStub - about to get the getStubClassName method");			
			// Both utility methods are looked up with a single Class parameter; classClass keeps
			// the Class object for java.lang.Class after the first lookup.
			Method methodGetStubName = stubUtilClass.getDeclaredMethod("getStubClassName",(classClass == null ? (classClass = classForName("java.lang.Class")) : classClass));
			methodGetStubName.setAccessible(true);
			UTC.log("UTCClassLoader.generateStub - about to get the generateStubBytes method");			
			Method methodGetStubClassBytes = stubUtilClass.getDeclaredMethod("generateStubBytes",(classClass == null ? (classClass = classForName("java.lang.Class")) : classClass));
			methodGetStubClassBytes.setAccessible(true);
			UTC.log("UTCClassLoader.generateStub - about to invoke getStubClassName method");
			stubName = (String) methodGetStubName.invoke(stubUtilClass, remoteInterface);

			// Checking and defining under this loader's lock keeps two threads from defining the
			// same stub name, which defineClass would reject with a LinkageError. The bytes are
			// generated only when the stub is absent.
			synchronized(this) {
				if (findLoadedClass(stubName)==null) {
					UTC.log("UTCClassLoader.generateStub - about to invoke generateStubBytes method");										
					stubClassBytes = (byte[])methodGetStubClassBytes.invoke(stubUtilClass, remoteInterface);
					UTC.log("UTCClassLoader.generateStub - about to call defineClass");										
					defineClass(stubName, stubClassBytes, 0, stubClassBytes.length );		
				}
				else {
					UTC.log("UTCClassLoader.generateStub - stub is loaded. don't load again");											
				}
			}
		} catch (Throwable e) {
			UTC.log("UTCClassLoader.generateStub - failed to generate stub for: "+remoteInterface.getName(),e);
		}
	}
	
	/**
	 * Filled on first use by generateStub; a race between threads only repeats the same lookup.
	 */
	static Class classClass;
	


	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with the
	 * original as its cause, so the call can sit inside an expression.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		}
		catch(ClassNotFoundException ex) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
		}
	}
}
