package com.ibm.etools.portlet.wizard.internal.basic.jsr286;

import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

/**
 * Creates the files of a new basic JSR 286 portlet, as for the basic portlet.
 */
public class BasicPortletCreationDataModelOperation extends com.ibm.etools.portlet.wizard.internal.basic.BasicPortletCreationDataModelOperation {
	public BasicPortletCreationDataModelOperation(IDataModel model) {
		super(model);
	}
}
