package com.ibm.etools.portlet.wizard.internal.basic.templates;

import com.ibm.etools.portlet.wizard.internal.IPortletResourceTemplate;

import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

/**
 * The portlet's preferences validator: a preference whose value is blank fails validation, and the
 * keys that failed are reported to the portlet.
 */
public class BasicPortletPrefValidatorClassTemplate implements IPortletResourceTemplate {
	protected final String NL = System.getProperty("line.separator"); //$NON-NLS-1$

	public String generate(IDataModel model, boolean isSmartPhone) {
		String name = model.getStringProperty("IPortletAPIExtensionDataModelProperties.CLASSPFX") + "PreferenceValidator"; //$NON-NLS-1$ //$NON-NLS-2$
		return "package " + model.getStringProperty("IPortletAPIExtensionDataModelProperties.PACKAGE") + ";" + NL + NL //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ "import java.util.*;" + NL + "import javax.portlet.*;" + NL + NL //$NON-NLS-1$ //$NON-NLS-2$
				+ "/**" + NL + " * Checks the portlet's preferences before they are stored: no value may be blank." + NL + " */" + NL //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ "public class " + name + " implements PreferencesValidator {" + NL + NL //$NON-NLS-1$ //$NON-NLS-2$
				+ "\tpublic void validate(PortletPreferences preferences) throws ValidatorException {" + NL //$NON-NLS-1$
				+ "\t\tList<String> failedKeys = new ArrayList<String>();" + NL //$NON-NLS-1$
				+ "\t\tfor (Enumeration<String> names = preferences.getNames(); names.hasMoreElements();) {" + NL //$NON-NLS-1$
				+ "\t\t\tString key = names.nextElement();" + NL //$NON-NLS-1$
				+ "\t\t\tString value = preferences.getValue(key, null);" + NL //$NON-NLS-1$
				+ "\t\t\tif (value == null || value.trim().length() == 0)" + NL + "\t\t\t\tfailedKeys.add(key);" + NL //$NON-NLS-1$ //$NON-NLS-2$
				+ "\t\t}" + NL //$NON-NLS-1$
				+ "\t\tif (!failedKeys.isEmpty())" + NL //$NON-NLS-1$
				+ "\t\t\tthrow new ValidatorException(\"A preference value is blank\", failedKeys);" + NL //$NON-NLS-1$
				+ "\t}" + NL + "}" + NL; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
