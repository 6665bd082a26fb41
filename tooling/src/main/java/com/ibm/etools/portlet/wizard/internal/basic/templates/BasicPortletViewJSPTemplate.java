package com.ibm.etools.portlet.wizard.internal.basic.templates;

import com.ibm.etools.portlet.wizard.ibm.nls.WizardUI;
import com.ibm.etools.portlet.wizard.internal.NamingConventions;

import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

/**
 * The view-mode JSP: a welcome, and with the form sample the text last submitted (kept by the
 * portlet session bean) and the form to submit another.
 */
public class BasicPortletViewJSPTemplate extends BasicPortletJSPTemplate {
	public String generate(IDataModel model, boolean isSmartPhone) {
		String portlet = portletClass(model);
		StringBuilder sb = new StringBuilder(header(model));
		sb.append(title(WizardUI.JSPContent_Welcome));
		sb.append("<p>").append(WizardUI.Place_content_here).append("</p>").append(NL); //$NON-NLS-1$ //$NON-NLS-2$
		if (model.getBooleanProperty("IBasicJSRPortletCreationDataModelProperties.REQ_HANDLER") //$NON-NLS-1$
				&& model.getBooleanProperty("IBasicJSRPortletCreationDataModelProperties.FORM_SAMPLE")) { //$NON-NLS-1$
			String bean = NamingConventions.getPortletSessionBeanName(portlet);
			sb.append("<% ").append(bean).append(" sessionBean = (").append(bean).append(")renderRequest.getPortletSession().getAttribute(") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					.append(portlet).append(".SESSION_BEAN); %>").append(NL); //$NON-NLS-1$
			sb.append(form(portlet, WizardUI.JSPContent_Sample_Form2, "sessionBean == null ? \"\" : sessionBean.getFormText()", //$NON-NLS-1$
					"FORM_TEXT", "FORM_SUBMIT")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return sb.append(end()).toString();
	}
}
