package com.ibm.etools.spellcheck.internal;

import com.ibm.etools.spellcheck.SpellCheckPlugin;

import java.net.URL;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * This class is a central point for creating all the image descriptor for the
 * SpellCheck plugin.
 */
public class ImageDescriptorUtil {
	
	// The names of frequenty used folders.
	
	private static final String ICONS_FOLDER = "icons"; //$NON-NLS-1$
	
	private static final String FULL_FOLDER = "full"; //$NON-NLS-1$
	
	private static final String CTOOL16_FOLDER = "ctool16"; //$NON-NLS-1$
	
	private static final String DTOOL16_FOLDER = "dtool16"; //$NON-NLS-1$
	
	private static final String ETOOL16_FOLDER = "etool16"; //$NON-NLS-1$	
	
	/**
	 * This method constructs the an image descriptor for a "full/ctool16" icon
	 * image identified by the given filename.
	 */
	public static ImageDescriptor createFullCTool16ImageDescriptor(String filename) {
		// Builds "icons/full/ctool16/<filename>" relative to the bundle root. The two sibling
		// methods differ only in the last folder.
		IPath path = new Path(ICONS_FOLDER).addTrailingSeparator(); 
		path = path.append(FULL_FOLDER).append(CTOOL16_FOLDER).append(filename); 
		return createImageDescriptor(path);
	}
	
	/**
	 * This method constructs the an image descriptor for a "full/dtool16" icon
	 * image identified by the given filename.
	 */
	public static ImageDescriptor createFullDTool16ImageDescriptor(String filename) {
		IPath path = new Path(ICONS_FOLDER).addTrailingSeparator(); 
		path = path.append(FULL_FOLDER).append(DTOOL16_FOLDER).append(filename); 
		return createImageDescriptor(path);
	}
	
	/**
	 * This method constructs the an image descriptor for a "full/etool16" icon
	 * image identified by the given filename.
	 */
	public static ImageDescriptor createFullETool16ImageDescriptor(String filename) {
		IPath path = new Path(ICONS_FOLDER).addTrailingSeparator(); 
		path = path.append(FULL_FOLDER).append(ETOOL16_FOLDER).append(filename); 
		return createImageDescriptor(path);
	}		
	
	/**
	 * This method constructs the an image descriptor for an icon image given
	 * the full path to that icon image.
	 */
	private static ImageDescriptor createImageDescriptor(IPath path) {
		// Needs a created plugin instance. getEntry looks the path up inside the bundle, not on
		// the file system, and returns null when no such entry exists.
		URL url = SpellCheckPlugin.getDefault().getBundle().getEntry(path.toString());
		return ImageDescriptor.createFromURL(url);
	}
	
}
