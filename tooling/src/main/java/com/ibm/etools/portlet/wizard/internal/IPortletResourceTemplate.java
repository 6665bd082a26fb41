package com.ibm.etools.portlet.wizard.internal;

import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

/**
 * A template that writes the text of one file of a new portlet from the wizard's data model.
 */
public interface IPortletResourceTemplate {
	String generate(IDataModel model, boolean isSmartPhone);
}
