/*
 * Builds the edit_defaults-mode JSP as one string: the shared header and title, then a one-field
 * form only when "edit_defaults" is among the modes chosen for any markup. Otherwise the page ends
 * after the title. The field shows the value stored under EDIT_DEFAULTS_KEY, and the form's names
 * come from the generated class's EDIT_DEFAULTS_TEXT and EDIT_DEFAULTS_SUBMIT constants.
 */
package com.ibm.etools.portlet.wizard.internal.basic.templates;

import com.ibm.etools.portlet.wizard.ibm.nls.WizardUI;
import com.ibm.etools.portlet.wizard.internal.newportlet.CommonPortletModeSupport;

import java.util.Arrays;

import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

/**
 * The edit_defaults-mode JSP: the form that sets an edit-defaults-mode preference (EDIT_DEFAULTS_KEY) of the portlet.
 */
public class BasicPortletEditDefaultsJSPTemplate extends BasicPortletJSPTemplate {
	public String generate(IDataModel model, boolean isSmartPhone) {
		String portlet = portletClass(model);
		StringBuilder sb = new StringBuilder(header(model));
		sb.append(title(WizardUI.JSPContent_EditDefault));
		CommonPortletModeSupport modes = (CommonPortletModeSupport) model.getProperty("IPortletAPIExtensionDataModelProperties.MODES"); //$NON-NLS-1$
		if (Arrays.asList(modes.getAllSupportedModes()).contains("edit_defaults")) //$NON-NLS-1$
			sb.append(form(portlet, WizardUI.JSPContent_NewValue, "renderRequest.getPreferences().getValue(" + portlet + ".EDIT_DEFAULTS_KEY, \"\")", //$NON-NLS-1$ //$NON-NLS-2$
					"EDIT_DEFAULTS_TEXT", "EDIT_DEFAULTS_SUBMIT")); //$NON-NLS-1$ //$NON-NLS-2$
		return sb.append(end()).toString();
	}
}
