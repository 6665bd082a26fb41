package com.ibm.etools.portlet.wizard.internal.basic;

/**
 * Data model properties of the basic JSR portlet: the templates read each under this exact name.
 */
public interface IBasicJSRPortletCreationDataModelProperties {
	String REQ_HANDLER = "IBasicJSRPortletCreationDataModelProperties.REQ_HANDLER"; //$NON-NLS-1$
	String FORM_SAMPLE = "IBasicJSRPortletCreationDataModelProperties.FORM_SAMPLE"; //$NON-NLS-1$
	String PREF_HANDLER = "IBasicJSRPortletCreationDataModelProperties.PREF_HANDLER"; //$NON-NLS-1$
	String PREF_VAL = "IBasicJSRPortletCreationDataModelProperties.PREF_VAL"; //$NON-NLS-1$
}
