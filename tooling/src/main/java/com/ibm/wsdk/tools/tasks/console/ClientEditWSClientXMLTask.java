package com.ibm.wsdk.tools.tasks.console;

import com.ibm.wsdk.tools.datamodel.JavaEntity;
import com.ibm.wsdk.tools.datamodel.KeyToolsDataModel;

import java.io.File;

/**
 * EditWSClientXMLTask for the EAR stage, where the entity's working directory is the client-side
 * folder itself: the descriptor is its META-INF/webservicesclient.xml.
 */
public class ClientEditWSClientXMLTask extends EditWSClientXMLTask {
	public ClientEditWSClientXMLTask(KeyToolsDataModel model, String clientEJBName) {
		super(model, clientEJBName);
	}

	protected File descriptor(JavaEntity je) {
		return new File(je.getWorkingDirectory() + File.separator + "META-INF" + File.separator + "webservicesclient.xml"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
