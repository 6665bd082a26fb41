/*
 * Builds the config-mode JSP as one string: the shared header and title, then a one-field form
 * only when "config" is among the modes chosen for any markup. Otherwise the page ends after the
 * title. The form's field and button take the names in the generated class's CONFIG_TEXT and
 * CONFIG_SUBMIT constants.
 */
package com.ibm.etools.portlet.wizard.internal.basic.templates;

import com.ibm.etools.portlet.wizard.ibm.nls.WizardUI;
import com.ibm.etools.portlet.wizard.internal.newportlet.CommonPortletModeSupport;

import java.util.Arrays;

import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

/**
 * The config-mode JSP: the form that sets a configure-mode preference (CONFIG_KEY) of the portlet.
 */
public class BasicPortletConfigJSPTemplate extends BasicPortletJSPTemplate {
	public String generate(IDataModel model, boolean isSmartPhone) {
		String portlet = portletClass(model);
		StringBuilder sb = new StringBuilder(header(model));
		sb.append(title(WizardUI.JSPContent_ConfigMode));
		CommonPortletModeSupport modes = (CommonPortletModeSupport) model.getProperty("IPortletAPIExtensionDataModelProperties.MODES"); //$NON-NLS-1$
		if (Arrays.asList(modes.getAllSupportedModes()).contains("config")) //$NON-NLS-1$
			sb.append(form(portlet, WizardUI.JSPContent_NewValue, "renderRequest.getPreferences().getValue(" + portlet + ".CONFIG_KEY, \"\")", //$NON-NLS-1$ //$NON-NLS-2$
					"CONFIG_TEXT", "CONFIG_SUBMIT")); //$NON-NLS-1$ //$NON-NLS-2$
		return sb.append(end()).toString();
	}
}
