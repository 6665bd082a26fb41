package com.ibm.etools.jsf.util.internal;

import com.ibm.etools.jsf.util.Debug;
import com.ibm.etools.jsf.util.internal.jsfinfo.JsfinfoFactory;
import com.ibm.etools.jsf.util.internal.jsfinfo.JsfinfoType;

import java.net.URL;
import java.util.Iterator;
import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.jst.jsf.facesconfig.emf.FacesConfigFactory;
import org.eclipse.wst.common.componentcore.ComponentCore;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.osgi.framework.Bundle;
import org.w3c.dom.Document;

/**
 * Factory and utility methods to create, load and manipulate the JsfInfoCache.
 */
public class JsfInfoCacheFactory {
	
	/**
	 * Holds only static methods, so it is never instantiated.
	 */
	private JsfInfoCacheFactory() {
		super();
	}

	static final String JSF_IMPL_INFO_PATH = "/model/jsf-impl_jsfinfo.xml"; //$NON-NLS-1$


	/**
	 * Creates a JsfInfoCache for the given project and preloads it with the
	 * RI defaults and the info files registered for the project's configured wizards.
	 * @param context
	 * @return
	 */
	public static JsfInfoCache createInfoCache(IProject context)
	{
		JsfInfoCache cache = new JsfInfoCache(context);
		JsfinfoType info = JsfinfoFactory.eINSTANCE.createJsfinfoType();
		// The info root is set before preloading, and preloading swallows its own failures, so the
		// returned cache always has one even when nothing loads.
		cache.setJsfinfo(info);
		loadCachedTLDData(cache, context);
		return cache;
	}

    private static void loadCachedTLDData(JsfInfoCache cache, IProject project)
    {
        // One catch covers the whole preload. Any Throwable stops all remaining files, including
        // other wizards' files, while entries already filled stay in the cache.
        try {
            URL cacheUrl;
            Document doc;
            Debug.trace("[cache] preloading RI defaults: " + JSF_IMPL_INFO_PATH, "cache") ; //$NON-NLS-1$ //$NON-NLS-2$
            Bundle utilPlugin = Platform.getBundle("com.ibm.etools.jsf.util"); //$NON-NLS-1$
            cacheUrl = FileLocator.find(utilPlugin, new Path(JSF_IMPL_INFO_PATH), null);
            // FileLocator.find gives null when the bundle lacks the file. The RI defaults are then
            // skipped and the wizard files still load.
            if (cacheUrl!=null)
            {
                //just resolve the URL directly.  don't need to check for JARs
            	cacheUrl = FileLocator.toFileURL(cacheUrl);
                doc = JsfInfoCacheLoader.getDocument(cacheUrl);
                // A null document skips only this file.
                if (doc != null)
                    JsfInfoCacheLoader.fillCache(cache, doc);
            }

            
            JsfInfoRegistry registry = JsfInfoRegistry.getRegistry();
            IVirtualComponent c = ComponentCore.createComponent(project);
            Properties props = c.getMetaProperties();
            Iterator wizardIdIterator = registry.getInfoFileWizardIds();
            wiz_loop:
            while (wizardIdIterator.hasNext()) {
            	String wizardId = (String)wizardIdIterator.next();
            	// only wizards configured on the project with a non-empty value contribute info files
            	if (!props.containsKey(wizardId)) continue wiz_loop;
            	String impl = props.getProperty(wizardId);
            	if (impl == null || "".equals(impl)) continue wiz_loop; //$NON-NLS-1$
            	URL [] urls = registry.getInfoFilePaths(wizardId);
            	// A wizard with an empty path array contributes nothing. Each file is filled in
            	// turn, after the RI defaults.
            	for (int idx = 0; idx < urls.length; idx ++) {
            		cacheUrl = urls[idx];
	                Debug.trace("[cache] preloading cache from '" + cacheUrl.getPath() + "'", "cache") ; //$NON-NLS-1$ //$NON-NLS-2$
	                doc = JsfInfoCacheLoader.getDocument(cacheUrl);
	                if (doc != null)
	                    JsfInfoCacheLoader.fillCache(cache, doc);
            	}
            }
        } catch (Throwable t) {
            Debug.trace("[cache]  problem preloading infocache: " + t.getMessage()) ; //$NON-NLS-1$
        }
    }
    
	/**
	 * Loads the faces-config information registered for the project's configured wizards into the given cache.
	 * @param cache
	 * @param project
	 */
	static void loadCachedFacesConfigData(JsfInfoCache cache, IProject project)
	{
	    EPackage facesConfigEPackage = FacesConfigFactory.eINSTANCE.getFacesConfigPackage();
	    // Registers the faces-config model under its namespace in the global EMF registry before
	    // any file is parsed. It runs on every call and replaces the entry for that key. It sits
	    // outside the try, so a failure here reaches the caller.
	    EPackage.Registry.INSTANCE.put("http://java.sun.com/JSF/Configuration", facesConfigEPackage); //$NON-NLS-1$
		try { 
			JsfInfoRegistry registry = JsfInfoRegistry.getRegistry();
			IVirtualComponent c = ComponentCore.createComponent(project);
			Properties props = c.getMetaProperties();
			Iterator wizardIdIterator = registry.getFacesConfigWizardIds();
			wiz_loop:
            while (wizardIdIterator.hasNext()) {
            	String wizardId = (String)wizardIdIterator.next();
            	// Same filter as the info-file loop: the wizard must be a project property with a
            	// non-empty value.
            	if (!props.containsKey(wizardId)) continue wiz_loop;
            	String impl = props.getProperty(wizardId);
            	if (impl == null || "".equals(impl)) continue wiz_loop; //$NON-NLS-1$
            	URL [] urls = registry.getFacesConfigFilePaths(wizardId);
            	for (int idx = 0; idx < urls.length; idx ++) {
            		URL u = urls[idx];
	                Debug.trace("[cache] preloading faces-config from '" + u.toString() + "'", "cache") ; //$NON-NLS-1$ //$NON-NLS-2$
	                Document doc = JsfInfoCacheLoader.getFacesConfigDocument(u);
	                if (doc != null)
	                    FacesConfigUtil.loadFacesConfig(cache, doc, 2, new Path(u.getPath()), false);
	            }
            }
		} catch (Throwable t) {
		    Debug.trace("[cache]  problem preloading infocache: " + t.getMessage()) ; //$NON-NLS-1$
		}
	}

	/**
	 * Generate the cache xml data from the given input jar data.
	 * Writes the output to the given xml file location.
	 * @param project
	 * @param jarResource
	 * @param xmlFileLocation
	 */
	public final static void generateCacheXml(IProject project, IResource jarResource, String xmlFileLocation)
	{
		JsfInfoCacheLoader.generateCacheXml(project, jarResource, xmlFileLocation);
	}
}
