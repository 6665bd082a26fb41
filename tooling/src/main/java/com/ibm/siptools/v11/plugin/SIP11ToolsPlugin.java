/*
 * Eclipse UI plugin activator for the SIP 1.1 tooling that also acts as an EMF ResourceLocator. On
 * start it registers the SIP resource factory, but only when the registry would otherwise hand
 * back the default "*" factory, and then registers the XSDs. The constructor sets a static
 * singleton that getDefault, getLocalLogger and the static message methods rely on. Image lookup
 * scans ICON_DIRS in order for key.gif and resolves the hit against a lazily cached bundle base
 * URL. String lookups strip a leading "%" before delegating to ResourceHandler, and the message
 * methods gate console output by trace options.
 */
package com.ibm.siptools.v11.plugin;

import com.ibm.siptools.common.plugin.Logger;
import com.ibm.siptools.common.plugin.ResourceHandler;
import com.ibm.siptools.common.plugin.SIPCommonConstants;
import com.ibm.siptools.v11.core.util.SIPResourceFactoryImpl;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.MissingResourceException;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jst.j2ee.internal.plugin.J2EEPluginResourceHandler;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.wst.common.componentcore.internal.impl.WTPResourceFactoryRegistry;
import org.osgi.framework.BundleContext;

/**
 * Plugin for SIP Tools
 */
public class SIP11ToolsPlugin extends AbstractUIPlugin implements ResourceLocator
{
	public final static String NATURE = "com.ibm.siptools.v11.SIPNature";
	public final static String PLUGIN_ID =  "com.ibm.siptools.v11";
	public final static String SIP11_ID =  "com.ibm.siptools.v11";
	/**
	 * The levels cascade: debug implies info, info implies warn, and warn implies error. For
	 * example, with only debug/info set to true, info, warn and error are true while debug stays
	 * false.
	 */
	public final static boolean isDebugging = "true".equalsIgnoreCase(Platform.getDebugOption("com.ibm.siptools.v11/debug"));
	public final static boolean debug = "true".equalsIgnoreCase(Platform.getDebugOption("com.ibm.siptools.v11/debug/debug"));
	public final static boolean info = "true".equalsIgnoreCase(Platform.getDebugOption("com.ibm.siptools.v11/debug/info")) || debug;
	public final static boolean warn = "true".equalsIgnoreCase(Platform.getDebugOption("com.ibm.siptools.v11/debug/warning")) || info;
	public final static boolean error = "true".equalsIgnoreCase(Platform.getDebugOption("com.ibm.siptools.v11/debug/error")) || warn;
	/**
	 * Assigned in the constructor, so getDefault returns null until the framework has instantiated
	 * the plugin.
	 */
	private static SIP11ToolsPlugin plugin;
	private Logger _logger;
    private URL pluginURL = null;
 
	public SIP11ToolsPlugin() {
		super();
		plugin = this;
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
		
		// Register the SIP resource factory only if no specific one is registered yet
		Resource.Factory sip = WTPResourceFactoryRegistry.INSTANCE.getFactory(SIPCommonConstants.SIPAPP_DD_URI_OBJ);
		Resource.Factory defaultFact = WTPResourceFactoryRegistry.INSTANCE.getFactory(URI.createURI("*"));
		// Identity comparison: when nothing specific is registered for the SIP deployment
		// descriptor URI, the registry returns the same instance as the "*" factory.
		if (sip == defaultFact) 
		{
            SIPResourceFactoryImpl.register(WTPResourceFactoryRegistry.INSTANCE);
        }
        
        // Runs on every start, whether or not the factory was registered above.
        SIPResourceFactoryImpl.registerXsds();
	}

	public void stop(BundleContext context) throws Exception {
		super.stop(context);
	}

	public static SIP11ToolsPlugin getDefault() {
		return plugin;
	}

	public static Logger getLocalLogger() {
     return getDefault().getCreateLogger();
	}

	/**
	 * Created on the first call and reused afterwards.
	 */
	private Logger getCreateLogger() {
		if (_logger == null) {
			_logger = new Logger(this);
		}
        return _logger;
	}
	
	public String getPluginID() {
		return PLUGIN_ID;
	}
    /**
     * Order matters because the first directory holding the image wins. The trailing "" entry
     * searches the bundle root.
     */
    public static final String[] ICON_DIRS = { "icons/full/obj16", "icons/full/cview16", "icons/full/ctool16", "icons/full/clcl16", 
                "icons/full/ovr16", "icons/full/extra", "icons/full/wizban", "icons", "" };
    public URL getBaseURL() {
        // The URL is cached only after a successful resolve. If an IOException leaves it null, the
        // next call tries again.
        if (pluginURL == null) {
            try {
                pluginURL = FileLocator.resolve(getBundle().getEntry("/"));
            } catch (IOException e) {
                getLocalLogger().error(ResourceHandler.getString("SIPToolsPlugin.2"), e); //$NON-NLS-1$
                ErrorMessage( ResourceHandler.getString("SIPToolsPlugin.2"), e); //$NON-NLS-1$ 
            }
        }
        return pluginURL;
    }
    
    public ImageDescriptor getImageDescriptor(String key) {
        URL url = (URL)getImage(key);

        return (url != null) ? ImageDescriptor.createFromURL(url) : 
            ImageDescriptor.getMissingImageDescriptor();
   }
   public Object getImage(String key) {
        // For example, key "sip" becomes "/sip.gif", and the first probe is
        // icons/full/obj16/sip.gif.
        String gif = "/" + key + ".gif"; //$NON-NLS-1$ //$NON-NLS-2$
        IPath path = null;
        for (int i = 0; i < ICON_DIRS.length; i++) {
            path = new Path(ICON_DIRS[i]).append(gif);
            if (Platform.find(getBundle(), path) != null) {
                try {
                    // The path is relative, so the URL is built against the resolved bundle root.
                    return new URL(getBaseURL(), path.toString());
                } catch (MalformedURLException exception) {
                    getLocalLogger().error(J2EEPluginResourceHandler.getString("Load_Image_Error_",new Object[] { key }), exception); //$NON-NLS-1$ 
                }
            }
        }
        // Returned when no directory contains the file; getImageDescriptor maps this to the
        // missing-image descriptor.
        return null;
   }
		
	public String getString(String key) {
		 try {
			 // For example, "%name" becomes "name". If the bundle has no entry, the stripped key
			 // itself is returned.
			 if (key.startsWith("%"))
			 	key = key.substring(1);
	         return ResourceHandler.getString(key);
	     } catch (MissingResourceException e) {
	         return key;
	     }
	 }
	 public String getString(String key, Object[] substitutions) {		 
		 if (key.startsWith("%"))
			 key = key.substring(1);
	     // Because the one-argument lookup falls back to the key, a missing key is still
	     // formatted, with its {0}-style placeholders filled.
	     return MessageFormat.format(getString(key), substitutions);
	 }
	 public String getString(String key, boolean translate) {
		 if (key.startsWith("%"))
			 	key = key.substring(1);
	     // The translate flag is not used. Unlike the one-argument form, this one lets
	     // MissingResourceException reach the caller.
	     return ResourceHandler.getString(key);	     
	 }
	 public String getString(String key, Object[] substitutions, boolean translate) {		 
		 if (key.startsWith("%"))
			 key = key.substring(1);
	     return getString(key, substitutions);
	 } 
	 public static void ErrorMessage(String msg, java.lang.Exception e) {
		// Console output depends only on the error level. The status below is logged whether or
		// not debugging is on.
		if (error) {
			System.out.println("(SIP-11)ERROR: "+msg);
			if (e != null && e.getCause() != null)
				System.out.println("(SIP-11)ERROR:... "+e.getCause().getMessage());
		}

		IStatus status = new Status(IStatus.ERROR, PLUGIN_ID, 0, "SIP-11: "+msg, e);
		DebugPlugin.getDefault().getLog().log(status);
	}
	public static void WarningMessage(String msg, java.lang.Exception e) {
		// Without the master debug option, warnings are neither printed nor logged.
		if (!isDebugging)
			return;
		if (warn)
			System.out.println("(SIP-11)WARN:  "+msg);
		IStatus status = new Status(IStatus.WARNING, PLUGIN_ID, 0, "SIP-11: "+msg, e);
		DebugPlugin.getDefault().getLog().log(status);
	}
	/**
	 * Info messages only ever go to the console, never to the log.
	 */
	public static void InfoMessage(String msg) {
		if (!isDebugging)
			return;
		if (info)
			System.out.println("(SIP-11)INFO:  "+msg);
	}
	public static void DebugMessage(String msg) {
		if (!isDebugging)
			return;
		// Debug output needs both the master option and the debug/debug option.
		if (debug)
			System.out.println("(SIP-11)DEBUG: "+msg);
	}
}
