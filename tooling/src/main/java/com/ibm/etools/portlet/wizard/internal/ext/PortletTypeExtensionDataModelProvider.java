package com.ibm.etools.portlet.wizard.internal.ext;

import com.ibm.etools.portlet.wizard.internal.PortletCreationResourceEntry;
import com.ibm.etools.portlet.wizard.internal.PortletDataModelUtil;
import com.ibm.etools.portlet.wizard.internal.newportlet.CommonPortletModeSupport;

import java.util.Arrays;
import java.util.Set;

import org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelProvider;

/**
 * Base of the data-model providers of one portlet type (basic, faces, struts...): whether a
 * portlet class is generated and its superclass, and the files the type creates, which the
 * creation operation reads from PORTLET_RESOURCE_ENTRIES.
 */
public abstract class PortletTypeExtensionDataModelProvider extends AbstractDataModelProvider {
	public static final String GENERATECUST = "IPortletTypeExtensionDataModelProperties.GENERATECUST"; //$NON-NLS-1$
	public static final String SUPERCLASS = "IPortletTypeExtensionDataModelProperties.SUPERCLASS"; //$NON-NLS-1$
	public static final String PORTLET_RESOURCE_ENTRIES = "IPortletTypeExtensionDataModelProperties.PORTLET_RESOURCE_ENTRIES"; //$NON-NLS-1$

	public Set getPropertyNames() {
		Set names = super.getPropertyNames();
		names.add(GENERATECUST);
		names.add(SUPERCLASS);
		names.add(PORTLET_RESOURCE_ENTRIES);
		return names;
	}

	public Object getDefaultProperty(String propertyName) {
		if (GENERATECUST.equals(propertyName))
			return Boolean.valueOf(isGenerateCustomPortletClassByDefault());
		if (SUPERCLASS.equals(propertyName))
			return getDefaultPortletSuperClass();
		if (PORTLET_RESOURCE_ENTRIES.equals(propertyName))
			return getPortletResourceEntries();
		return super.getDefaultProperty(propertyName);
	}

	/**
	 * The files the portlet type creates, from the wizard's current choices.
	 */
	protected abstract PortletCreationResourceEntry[] getPortletResourceEntries();

	protected boolean isGenerateCustomPortletClassByDefault() {
		return false;
	}

	protected String getDefaultPortletSuperClass() {
		return null;
	}

	/**
	 * True when the edit mode is among the portlet's chosen modes.
	 */
	protected boolean shouldAddEditMode() {
		Object modes = PortletDataModelUtil.getProperty(model, "IPortletAPIExtensionDataModelProperties.MODES"); //$NON-NLS-1$
		return modes instanceof CommonPortletModeSupport
				&& Arrays.asList(((CommonPortletModeSupport) modes).getAllSupportedModes()).contains("edit"); //$NON-NLS-1$
	}
}
