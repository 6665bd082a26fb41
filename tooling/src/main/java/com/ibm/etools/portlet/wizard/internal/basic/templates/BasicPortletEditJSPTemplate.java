package com.ibm.etools.portlet.wizard.internal.basic.templates;

import com.ibm.etools.portlet.wizard.ibm.nls.WizardUI;
import com.ibm.etools.portlet.wizard.internal.newportlet.CommonPortletModeSupport;

import java.util.Arrays;

import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

/**
 * The edit-mode JSP: the form that sets an edit-mode preference (EDIT_KEY) of the portlet.
 */
public class BasicPortletEditJSPTemplate extends BasicPortletJSPTemplate {
	public String generate(IDataModel model, boolean isSmartPhone) {
		String portlet = portletClass(model);
		StringBuilder sb = new StringBuilder(header(model));
		sb.append(title(WizardUI.JSPContent_EditMode));
		CommonPortletModeSupport modes = (CommonPortletModeSupport) model.getProperty("IPortletAPIExtensionDataModelProperties.MODES"); //$NON-NLS-1$
		if (Arrays.asList(modes.getAllSupportedModes()).contains("edit")) //$NON-NLS-1$
			sb.append(form(portlet, WizardUI.JSPContent_NewValue, "renderRequest.getPreferences().getValue(" + portlet + ".EDIT_KEY, \"\")", //$NON-NLS-1$ //$NON-NLS-2$
					"EDIT_TEXT", "EDIT_SUBMIT")); //$NON-NLS-1$ //$NON-NLS-2$
		if (model.getBooleanProperty("IBasicJSRPortletCreationDataModelProperties.PREF_HANDLER")) { //$NON-NLS-1$
			// any preference by name, with the validation error the portlet hands back
			sb.append("<% String error = renderRequest.getParameter(").append(portlet).append(".ERROR_MESSAGE); if (error != null) { %>") //$NON-NLS-1$ //$NON-NLS-2$
					.append("<p>").append(WizardUI.JSPContent_Error).append(": <%=error.replace(\"&\", \"&amp;\").replace(\"<\", \"&lt;\").replace(\">\", \"&gt;\").replace(\"\\\"\", \"&quot;\").replace(\"'\", \"&#39;\")%></p><% } %>").append(NL); //$NON-NLS-1$ //$NON-NLS-2$
			sb.append("<form method=\"POST\" action=\"<portlet:actionURL/>\">").append(NL); //$NON-NLS-1$
			sb.append("\t").append(WizardUI.JSPContent_Pref).append(" <input name=\"<%=").append(portlet).append(".PREF_NAME%>\" type=\"text\"/>").append(NL); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			sb.append("\t").append(WizardUI.JSPContent_NewValue).append(" <input name=\"<%=").append(portlet).append(".PREF_VALUE%>\" type=\"text\"/>").append(NL); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			sb.append("\t<input name=\"<%=").append(portlet).append(".PREF_SET%>\" type=\"submit\" value=\"").append(WizardUI.JSPContent_Set).append("\"/>").append(NL); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			sb.append("\t<input name=\"<%=").append(portlet).append(".PREF_RESET%>\" type=\"submit\" value=\"").append(WizardUI.JSPContent_Reset).append("\"/>").append(NL); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			sb.append("</form>").append(NL); //$NON-NLS-1$
		}
		return sb.append(end()).toString();
	}
}
