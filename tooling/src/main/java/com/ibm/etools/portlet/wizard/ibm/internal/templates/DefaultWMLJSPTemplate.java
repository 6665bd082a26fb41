/*
 * Writes a fixed WML view JSP whose two paragraphs hold the localized welcome and placeholder
 * texts.
 */
package com.ibm.etools.portlet.wizard.ibm.internal.templates;

import com.ibm.etools.portlet.wizard.ibm.nls.WizardUI;
import com.ibm.etools.portlet.wizard.internal.IPortletResourceTemplate;

import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

/**
 * The view-mode JSP for WML devices.
 */
public class DefaultWMLJSPTemplate implements IPortletResourceTemplate {
	protected final String NL = System.getProperty("line.separator"); //$NON-NLS-1$

	public String generate(IDataModel model, boolean isSmartPhone) {
		// session="false" keeps the page from creating an HTTP session, and the content type marks
		// the response as WML. Each line ends with this platform's line separator.
		return "<%@page session=\"false\" contentType=\"text/vnd.wap.wml\" pageEncoding=\"UTF-8\" %>" + NL //$NON-NLS-1$
				+ "<p>" + WizardUI.JSPContent_Welcome + "</p>" + NL //$NON-NLS-1$ //$NON-NLS-2$
				+ "<p>" + WizardUI.Place_content_here + "</p>" + NL; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
