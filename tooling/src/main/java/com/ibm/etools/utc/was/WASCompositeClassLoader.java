/*
 * A class loader that tries each module's own loader in list order before its parent, so when
 * several modules can supply the same class or resource, the one earliest in the list wins.
 * Modules whose getClassLoader returns null are skipped in every lookup. Nothing is cached: each
 * call walks the list again. The list object is held rather than copied, so later changes to it
 * affect later lookups.
 */
package com.ibm.etools.utc.was;

import com.ibm.etools.utc.UTC;

import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class WASCompositeClassLoader extends ClassLoader {

	protected List modules;
	
	public WASCompositeClassLoader(ClassLoader parent, List modules) {
		super(parent);
		UTC.log("WAS Composite classloader parent=" + parent);
		this.modules = modules;
	}

	/**
	 * Routes the one-argument form through the overridden two-argument one, so module-first order
	 * applies to both.
	 */
	public Class loadClass(String name)throws ClassNotFoundException{
		return loadClass(name, false);
	}	
	
	/**
	 * Reverses the usual parent-first delegation. A ClassNotFoundException from one module is
	 * logged and the next module is tried, while any other exception escapes. If no module loads
	 * the name, the parent is asked and its ClassNotFoundException propagates.
	 */
	public Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
		Iterator iterator = modules.iterator();
		while(iterator.hasNext()){
			Module module = (Module)iterator.next();
			ClassLoader cl = null;
			try{
				cl = module.getClassLoader();
				UTC.log("module/classloader " + module + "/" + cl);
				if(cl == null)
					continue;
				Class c = cl.loadClass(name);
				if(c == null)
					continue;
				UTC.log("Load WAS class >>" + name + "<< successfully using module/classloader " + module + "/" + cl);
				return c;
			}
			catch(ClassNotFoundException ex){
				UTC.log("Could not load WAS class >>" + name + "<< using the classloader of module: " + module, ex);
			}
		}
		return getParent().loadClass(name);
	}

	/**
	 * Same search as loadClass, minus the success log line.
	 */
	public Class findClass(String name) throws ClassNotFoundException {
		Iterator iterator = modules.iterator();
		while(iterator.hasNext()){
			Module module = (Module)iterator.next();
			ClassLoader cl = null;
			try{
				cl = module.getClassLoader();
				UTC.log("module/classloader " + module + "/" + cl);
				if(cl == null)
					continue;
				Class c = cl.loadClass(name);
				if(c == null)
					continue;
				return c;
			}
			catch(ClassNotFoundException ex){
				UTC.log("Could not find WAS class", ex);
			}
		}
		return getParent().loadClass(name);
	}
	
	/**
	 * Goes through getResource, so module order applies here too.
	 */
	protected URL findResource(String name) {
		return getResource(name);
	}

	/**
	 * Collects matches from every module and then from the parent without removing duplicates, so
	 * a URL visible to two loaders appears twice. A failure on one loader is logged and skipped.
	 */
	protected Enumeration findResources(String name){
		Vector resources = new Vector();
		Iterator iterator = modules.iterator();
		while(iterator.hasNext()){
			Module module = (Module)iterator.next();
			ClassLoader cl = module.getClassLoader();
			if(cl != null){
				try{
					Enumeration e = cl.getResources(name);
					while(e.hasMoreElements()){
						resources.add((URL)e.nextElement());
					}
				}
				catch(Exception ex){
					UTC.log("Unable to execute .getResources(" + name + ") on ModuleClassLoader:" + module);
				}
			}
		}
		
		try{
			Enumeration e = getParent().getResources(name);
			while(e.hasMoreElements()){
				resources.add((URL)e.nextElement());
			}
		}
		catch(Exception ex){
			UTC.log("Unable to execute .getResources(" + name + ") on Parent");
		}

		return resources.elements();
	}
	
	/**
	 * Maps each module to an Enumeration of only those URLs whose path isPathOwner accepts.
	 * Modules with no such URL are left out, so an empty table means no module owns a match. Each
	 * Enumeration can be walked only once.
	 */
	public Hashtable getResourcesByModules(String name){
		Hashtable resourcesByModules = new Hashtable();
		Iterator iterator = modules.iterator();
		while(iterator.hasNext()){
			Module module = (Module)iterator.next();
			Vector resources = new Vector();
			ClassLoader cl = module.getClassLoader();
			if(cl != null){
				try{
					Enumeration enumeration = cl.getResources(name);
					while(enumeration.hasMoreElements()){
						URL url = (URL)enumeration.nextElement();
						if(module.isPathOwner(url.getPath()))
							resources.add(url);
					}
				}
				catch(Exception ex){
					UTC.log("Unable to execute .getResources(" + name + ") on ModuleClassLoader:" + module);
				}
			}
			if(! resources.isEmpty())
				resourcesByModules.put(module, resources.elements());
		}
		return resourcesByModules;		
	}
	
	/**
	 * Returns the first non-null URL from the modules in order, otherwise the parent's answer,
	 * which may be null.
	 */
	public URL getResource(String name) {
		Iterator iterator = modules.iterator();
		Module module;
		while(iterator.hasNext()){
			module = (Module)iterator.next();
			ClassLoader cl = module.getClassLoader();
			if(cl == null)
				continue;
			URL url = cl.getResource(name);
			if(url != null)
				return url;
		}
		return getParent().getResource(name);		
	}
	
	/**
	 * Same order as getResource. The caller must close the returned stream.
	 */
	public InputStream getResourceAsStream(String name) {
		Iterator iterator = modules.iterator();
		Module module;
		while(iterator.hasNext()){
			module = (Module)iterator.next();
			ClassLoader cl = module.getClassLoader();
			if(cl == null)
				continue;
			InputStream in = cl.getResourceAsStream(name);
			if(in != null)
				return in;
		}
		return getParent().getResourceAsStream(name);		
	}
}
