package com.ibm.etools.portlet.wizard.internal.basic.templates;

import com.ibm.etools.portlet.wizard.internal.IPortletResourceTemplate;
import com.ibm.etools.portlet.wizard.internal.NamingConventions;

import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

/**
 * The portlet's session bean: what the portlet keeps per user session (the text last submitted
 * with the view form, and the start position of a listing).
 */
public class BasicPortletSessionBeanClassTemplate implements IPortletResourceTemplate {
	protected final String NL = System.getProperty("line.separator"); //$NON-NLS-1$

	public String generate(IDataModel model, boolean isSmartPhone) {
		String name = NamingConventions.getPortletSessionBeanName(model.getStringProperty("IPortletAPIExtensionDataModelProperties.CLASSPFX")); //$NON-NLS-1$
		return "package " + model.getStringProperty("IPortletAPIExtensionDataModelProperties.PACKAGE") + ";" + NL + NL //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ "/**" + NL + " * The portlet's data for one user session" + NL + " */" + NL //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ "public class " + name + " {" + NL + NL //$NON-NLS-1$ //$NON-NLS-2$
				+ "\tprivate String formText = \"\";" + NL //$NON-NLS-1$
				+ "\tprivate int startPosition = 0;" + NL + NL //$NON-NLS-1$
				+ "\tpublic void setFormText(String formText) {" + NL + "\t\tthis.formText = formText;" + NL + "\t}" + NL + NL //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ "\tpublic String getFormText() {" + NL + "\t\treturn this.formText;" + NL + "\t}" + NL + NL //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ "\tpublic void setStartPosition(int startPosition) {" + NL + "\t\tthis.startPosition = startPosition;" + NL + "\t}" + NL + NL //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ "\tpublic int getStartPosition() {" + NL + "\t\treturn this.startPosition;" + NL + "\t}" + NL //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ "}" + NL; //$NON-NLS-1$
	}
}
