package com.ibm.etools.portlet.wizard.internal.ext;

/**
 * Data model properties every portlet API extension of the wizard shares; the templates read each
 * under this exact name.
 */
public interface IPortletAPIExtensionDataModelProperties {
	String CLASSPFX = "IPortletAPIExtensionDataModelProperties.CLASSPFX"; //$NON-NLS-1$
	String CLASSNAME = "IPortletAPIExtensionDataModelProperties.CLASSNAME"; //$NON-NLS-1$
	String PACKAGE = "IPortletAPIExtensionDataModelProperties.PACKAGE"; //$NON-NLS-1$
	String PORTLET_NAME = "IPortletAPIExtensionDataModelProperties.PORTLET_NAME"; //$NON-NLS-1$
	String MODES = "IPortletAPIExtensionDataModelProperties.MODES"; //$NON-NLS-1$
	String LOCAL = "IPortletAPIExtensionDataModelProperties.LOCAL"; //$NON-NLS-1$
	String BP_ENABLE = "IPortletAPIExtensionDataModelProperties.BP_ENABLE"; //$NON-NLS-1$
	String BP_TASK = "IPortletAPIExtensionDataModelProperties.BP_TASK"; //$NON-NLS-1$
	String BP_INIT = "IPortletAPIExtensionDataModelProperties.BP_INIT"; //$NON-NLS-1$
	String BP_TEMPLATE = "IPortletAPIExtensionDataModelProperties.BP_TEMPLATE"; //$NON-NLS-1$
}
