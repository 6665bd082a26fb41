package com.ibm.wsdk.tools.tasks.console;

import com.ibm.wsdk.resources.Messages;
import com.ibm.wsdk.tools.datamodel.KeyToolsDataModel;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * Hands the client's EAR to the application server: it is placed in the server's installableApps
 * folder (under wsdk.app.server.home), which the server installs from. True when it was not there
 * yet (deployed), false when it replaced an earlier copy (updated).
 */
public class DeployEarTask {
	private final KeyToolsDataModel model;

	public DeployEarTask(KeyToolsDataModel model) {
		this.model = model;
	}

	public boolean execute() {
		Path ear = Paths.get(model.getJavaEntity().getEarFileName().getFile());
		Path target = Paths.get(System.getProperty("wsdk.app.server.home"), "installableApps", ear.getFileName().toString()); //$NON-NLS-1$ //$NON-NLS-2$
		boolean deployed = !Files.exists(target);
		try {
			Files.createDirectories(target.getParent());
			Files.copy(ear, target, StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new WSDKException(Messages.getFormattedString("DeployEarTask.deploy_error", new Object[] { ear + File.pathSeparator + target }) + e); //$NON-NLS-1$
		}
		return deployed;
	}
}
