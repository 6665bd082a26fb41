package com.ibm.siptools.v11.navigator;

import com.ibm.siptools.common.plugin.ResourceHandler;
import com.ibm.siptools.v11.core.SipApp;
import com.ibm.siptools.v11.plugin.SIP11ToolsPlugin;

import org.eclipse.swt.graphics.Image;

/**
 * The listeners of a SIP application, a node of the project navigator.
 */
public class ListenersItem {
	private final SipApp parent;

	public ListenersItem(SipApp parent) {
		this.parent = parent;
	}

	public SipApp getParent() {
		return parent;
	}

	public static String getName() {
		return ResourceHandler.getString("%LISTENERS"); //$NON-NLS-1$
	}

	public static Image getImage() {
		return SIP11ToolsPlugin.getDefault().getImageDescriptor("full/obj16/listener").createImage(); //$NON-NLS-1$
	}
}
