package com.ibm.siptools.v11.navigator;

import com.ibm.siptools.common.plugin.ResourceHandler;
import com.ibm.siptools.v11.core.SipApp;
import com.ibm.siptools.v11.plugin.SIP11ToolsPlugin;

import org.eclipse.swt.graphics.Image;

/**
 * The siplet mappings of a SIP application's servlet selections, a node of the project navigator.
 */
public class SipMappingItem {
	private final SipApp parent;

	public SipMappingItem(SipApp parent) {
		this.parent = parent;
	}

	public SipApp getParent() {
		return parent;
	}

	public static String getName() {
		return ResourceHandler.getString("%SIPLET_MAPPINGS"); //$NON-NLS-1$
	}

	public static Image getImage() {
		return SIP11ToolsPlugin.getDefault().getImageDescriptor("full/obj16/sipmapping").createImage(); //$NON-NLS-1$
	}
}
