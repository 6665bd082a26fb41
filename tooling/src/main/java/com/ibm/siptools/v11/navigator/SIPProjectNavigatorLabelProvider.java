/*
 * Supplies the icons and labels for the nodes produced by the SIP navigator content provider,
 * choosing each by element type in an if/else chain where the first matching branch wins. Images
 * are created lazily, one per path, cached in a map, and freed together in dispose, so this
 * provider owns them. Category nodes take their text from static names. Model objects take their
 * text from their name fields, falling back to localized strings or class names.
 */
package com.ibm.siptools.v11.navigator;

import com.ibm.siptools.common.plugin.ResourceHandler;
import com.ibm.siptools.v11.core.SecurityConstraint;
import com.ibm.siptools.v11.core.ServletMapping;
import com.ibm.siptools.v11.core.SipApp;
import com.ibm.siptools.v11.plugin.SIP11ToolsPlugin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jst.javaee.core.DisplayName;
import org.eclipse.jst.javaee.core.EjbLocalRef;
import org.eclipse.jst.javaee.core.EjbRef;
import org.eclipse.jst.javaee.core.Listener;
import org.eclipse.jst.javaee.core.MessageDestinationRef;
import org.eclipse.jst.javaee.core.ResourceEnvRef;
import org.eclipse.jst.javaee.core.ResourceRef;
import org.eclipse.jst.javaee.core.SecurityRole;
import org.eclipse.jst.javaee.core.ServiceRef;
import org.eclipse.jst.javaee.web.Servlet;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.navigator.ICommonContentExtensionSite;
import org.eclipse.ui.navigator.ICommonLabelProvider;

/**
 * SIP Project Navigation Label provider
 */
public class SIPProjectNavigatorLabelProvider implements ICommonLabelProvider {

	/**
	 * Keyed by image path; holds every image this provider has created so that dispose can free
	 * them all.
	 */
	private final Map<String, Image> images = new HashMap<String, Image>();

	/**
	 * On the first request for a path, the plugin's image descriptor creates the image; later
	 * calls return the same instance, so callers must not dispose it.
	 */
	private Image getCachedImage(String path) {
		Image image = images.get(path);
		if (image == null) {
			image = SIP11ToolsPlugin.getDefault().getImageDescriptor(path).createImage();
			images.put(path, image);
		}
		return image;
	}

	public void initialize(String aViewerId) {
	}

	@Override
	public void addListener(ILabelProviderListener listener) {
	}

	@Override
	public void dispose() {
		for (Image image : images.values()) {
			if (image != null) {
				image.dispose();
			}
		}
		// Clearing the map after disposal means a later request recreates the image rather than
		// returning a disposed one.
		images.clear();
	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		// No property change ever triggers a relabel of an element.
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {
	}

	public void restoreState(IMemento aMemento) {
	}

	public void saveState(IMemento aMemento) {
	}

	@Override
	public Image getImage(Object element) {
		Image retImage = null;

		if (element instanceof SipApp) { // top level SIP project root node
			// Each image is created once per path and held until this provider is disposed.
			retImage = getCachedImage("full/obj16/SIPEditor_11");
		} else if (element instanceof SipletItem) {
			retImage = getCachedImage("full/obj16/siplet");
		} else if (element instanceof SipMappingItem) {
			retImage = getCachedImage("full/obj16/sipmapping");
		} else if (element instanceof SipMainServletItem) {
			retImage = getCachedImage("full/obj16/mainsiplet");
		} else if (element instanceof ReferencesItem || element instanceof ResourceRef) {
			retImage = getCachedImage("full/obj16/reference");
		} else if (element instanceof SecurityItem) {
			retImage = getCachedImage("full/obj16/security");
		} else if (element instanceof ListenersItem || element instanceof Listener) {
			retImage = getCachedImage("full/obj16/listener");
		} else if (element instanceof Servlet) {
			retImage = getCachedImage("full/obj16/siplet");
		} else if (element instanceof ServletMapping) {
			retImage = getCachedImage("full/obj16/sipmapping");
		} else if (element instanceof SecurityConstraint) {
			retImage = getCachedImage("full/obj16/SipSecurityConstraint");
		} else if (element instanceof EjbLocalRef) {
			retImage = getCachedImage("full/obj16/ejb_local_ref");
		} else if (element instanceof EjbRef) {
			retImage = getCachedImage("full/obj16/ejb_ref");
		} else if (element instanceof ResourceEnvRef) {
			retImage = getCachedImage("full/obj16/env_ref");
		} else if (element instanceof MessageDestinationRef) {
			retImage = getCachedImage("full/obj16/message_ref");
		} else if (element instanceof ServiceRef) {
			retImage = getCachedImage("full/obj16/service_ref");
		} else if (element instanceof SecurityRole) {
			retImage = getCachedImage("full/obj16/security");
		}
		return retImage;
	}

	@Override
	public void init(ICommonContentExtensionSite aConfig) {
	}

	@Override
	public String getText(Object element) {
		String retVal = "";

		// This default label is kept for any element that no branch matches. For example, a
		// servlet init parameter shows "(1.1Nav)" followed by its fully qualified class name.
		retVal = new StringBuilder("(1.1Nav)").append(element.getClass().getName()).toString();

		if (element instanceof SipApp) { 
			// top level SIP project root node
			retVal = ResourceHandler.getString("%SIP_DESCRIPTOR_TITLE");
		} else if (element instanceof SipletItem) {
			// Category nodes take their labels from a static getName on their own class, not from
			// the instance.
			retVal = SipletItem.getName();
		} else if (element instanceof SipMappingItem) {
			retVal = SipMappingItem.getName();
		} else if (element instanceof SipMainServletItem) {
			retVal = SipMainServletItem.getName();
		} else if (element instanceof ReferencesItem) {
			retVal = ReferencesItem.getName();
		} else if (element instanceof SecurityItem) {
			retVal = SecurityItem.getName();
		} else if (element instanceof ListenersItem) {
			retVal = ListenersItem.getName();
		}
		else if (element instanceof Servlet) { // siplet
			retVal = ((Servlet) element).getServletName();

			// A servlet with a null or empty name falls back to its class name.
			if (retVal == null || retVal.length() < 1) {
				retVal = ((Servlet) element).getServletClass();
			}

		} else if (element instanceof ServletMapping) {
			retVal = ((ServletMapping) element).getServletName();
		} else if (element instanceof SecurityConstraint) {
			// Uses the first display name; with none, the label is the simple class name
			// "SecurityConstraint".
			EList<DisplayName> displayNames = ((SecurityConstraint) element)
					.getDisplayName();
			if (displayNames == null || displayNames.isEmpty()) {
				retVal = SecurityConstraint.class.getSimpleName();
			} else {
				retVal = (displayNames.get(0)).getValue();
			}
		} else if (element instanceof ResourceRef) {
			ResourceRef rr = (ResourceRef) element;
			// Only a null reference name falls back to the localized string; an empty name is
			// shown as an empty label, unlike the servlet case.
			retVal = rr.getResRefName() == null ? ResourceHandler
					.getString("%RESOURCE_REFERENCE") : rr.getResRefName();

		} else if (element instanceof EjbRef) {
			EjbRef er = (EjbRef) element;
			retVal = er.getEjbRefName() == null ? ResourceHandler
					.getString("%EJB_REFERENCE") : er.getEjbRefName();
			System.out.println(er);
		} else if (element instanceof EjbLocalRef) {
			EjbLocalRef elr = (EjbLocalRef) element;
			retVal = elr.getEjbRefName() == null ? ResourceHandler
					.getString("%EJB_LOCAL_REFERENCE") : elr.getEjbRefName();
		} else if (element instanceof Listener) {
			Listener l = (Listener) element;
			List<DisplayName> list = l.getDisplayNames();
			// Uses the first display name; with none, the label is "Listener".
			retVal = list == null || list.isEmpty() ? Listener.class
					.getSimpleName() : list.get(0).getValue();

		} else if (element instanceof SecurityRole) {
			SecurityRole sr = (SecurityRole) element;
			// A null role name falls back to the localized security-role string.
			retVal = sr.getRoleName() == null ? ResourceHandler
					.getString("%SECURITY_ROLE") : sr.getRoleName(); //$NON-NLS-1$

		} else if (element instanceof ResourceEnvRef) {
			ResourceEnvRef rr = (ResourceEnvRef) element;
			retVal = rr.getResourceEnvRefName() == null ? ResourceHandler
					.getString("%RESOURCE_ENV_REFERENCE") : rr
					.getResourceEnvRefName();

		} else if (element instanceof MessageDestinationRef) {
			MessageDestinationRef mdr = (MessageDestinationRef) element;
			retVal = mdr.getMessageDestinationRefName() == null ? ResourceHandler
					.getString("%MESSAGE_DESTINATION_REFERENCE") : mdr
					.getMessageDestinationRefName();

		} else if (element instanceof ServiceRef) {
			ServiceRef sr = (ServiceRef) element;
			retVal = sr.getServiceRefName() == null ? ResourceHandler
					.getString("%SERVICE_REFERENCE_NAME") : sr
					.getServiceRefName();

		}

		return retVal;

	}

	/**
	 * Only workspace resources get a description: their full path without the leading separator,
	 * so /proj/WebContent becomes proj/WebContent. All other elements return null.
	 */
	public String getDescription(Object anElement) {
		String retVal = null;
		if (anElement instanceof IResource) {
			retVal = ((IResource) anElement).getFullPath().makeRelative()
					.toString();
		}

		return retVal;

	}

}
