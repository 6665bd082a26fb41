package com.ibm.etools.portlet.wizard.internal.basic.templates;

import com.ibm.etools.portlet.wizard.ibm.nls.WizardUI;
import com.ibm.etools.portlet.wizard.internal.IPortletResourceTemplate;

import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

/**
 * What the basic portlet's JSP templates share: the page header (content type, the portlet tag
 * library of the chosen portlet API, the portlet's package imported) and a one-field form whose
 * names are the constants the generated portlet class declares.
 */
public abstract class BasicPortletJSPTemplate implements IPortletResourceTemplate {
	protected final String NL = System.getProperty("line.separator"); //$NON-NLS-1$

	protected String header(IDataModel model) {
		String api = model.getStringProperty("IPortletCreationDataModelProperties.SELECTED_PORTLET_API"); //$NON-NLS-1$
		String taglib = "JSR168".equals(api) ? "http://java.sun.com/portlet" : "http://java.sun.com/portlet_2_0"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return "<%@page session=\"false\" contentType=\"text/html\" pageEncoding=\"UTF-8\" import=\"java.util.*,javax.portlet.*," //$NON-NLS-1$
				+ model.getStringProperty("IPortletAPIExtensionDataModelProperties.PACKAGE") + ".*\" %>" + NL //$NON-NLS-1$ //$NON-NLS-2$
				+ "<%@taglib uri=\"" + taglib + "\" prefix=\"portlet\" %>" + NL //$NON-NLS-1$ //$NON-NLS-2$
				+ "<portlet:defineObjects/>" + NL; //$NON-NLS-1$
	}

	/**
	 * A form posting to the portlet's action: a label, the current value, a text field and a
	 * submit button, named by the portlet class's constants textConstant and submitConstant.
	 */
	protected String form(String portletClass, String label, String currentValue, String textConstant, String submitConstant) {
		return "<form method=\"POST\" action=\"<portlet:actionURL/>\">" + NL //$NON-NLS-1$
				+ "\t<label for=\"<%=renderResponse.getNamespace()%>" + textConstant + "\">" + label + "</label>" + NL //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ "\t<input id=\"<%=renderResponse.getNamespace()%>" + textConstant + "\" name=\"<%=" + portletClass + "." + textConstant //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ "%>\" type=\"text\" value=\"<%=String.valueOf(" + currentValue + ").replace(\"&\", \"&amp;\").replace(\"\\\"\", \"&quot;\").replace(\"<\", \"&lt;\").replace(\">\", \"&gt;\")%>\"/>" + NL //$NON-NLS-1$ //$NON-NLS-2$
				+ "\t<input name=\"<%=" + portletClass + "." + submitConstant + "%>\" type=\"submit\" value=\"" + WizardUI.JSPContent_Submit + "\"/>" + NL //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ "</form>" + NL; //$NON-NLS-1$
	}

	protected String portletClass(IDataModel model) {
		return model.getStringProperty("IPortletAPIExtensionDataModelProperties.CLASSPFX"); //$NON-NLS-1$
	}

	protected String title(String text) {
		return "<div style=\"margin: 6px\">" + NL + "<h3 style=\"margin-bottom: 3px\">" + text + "</h3>" + NL; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	protected String end() {
		return "</div>" + NL; //$NON-NLS-1$
	}
}
