package com.ibm.siptools.v11.navigator;

import com.ibm.siptools.common.plugin.ResourceHandler;
import com.ibm.siptools.v11.core.SipApp;
import com.ibm.siptools.v11.plugin.SIP11ToolsPlugin;

import org.eclipse.swt.graphics.Image;

/**
 * The references (EJB, resource, message destination, service) of a SIP application, a node of the project navigator.
 */
public class ReferencesItem {
	private final SipApp parent;

	public ReferencesItem(SipApp parent) {
		this.parent = parent;
	}

	public SipApp getParent() {
		return parent;
	}

	public static String getName() {
		return ResourceHandler.getString("%REFERENCES"); //$NON-NLS-1$
	}

	public static Image getImage() {
		return SIP11ToolsPlugin.getDefault().getImageDescriptor("full/obj16/reference").createImage(); //$NON-NLS-1$
	}
}
