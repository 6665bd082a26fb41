package com.ibm.etools.portlet.wizard.internal.basic.templates;

import com.ibm.etools.portlet.wizard.ibm.nls.WizardUI;

import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

/**
 * The help-mode JSP: a page for the portlet's help text.
 */
public class BasicPortletHelpJSPTemplate extends BasicPortletJSPTemplate {
	public String generate(IDataModel model, boolean isSmartPhone) {
		return header(model) + title(WizardUI.JSPContent_HelpMode) + "<p>" + WizardUI.Place_content_here + "</p>" + NL + end(); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
