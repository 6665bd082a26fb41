/*
 * When the cache flag in the data model is set, adds the cache jar to the target project's web
 * library folder. The jar is copied from the plugin bundle's lib folder only if the project does
 * not already have it. Read failures and workspace failures become an ExecutionException with one
 * shared message. Otherwise the result is an OK status with an empty message.
 */
package com.ibm.etools.portlet.wizard.ibm.internal;

import com.ibm.etools.portlet.wizard.ibm.IBMPortletWizardPlugin;
import com.ibm.etools.portlet.wizard.ibm.nls.WizardMsg;
import com.ibm.etools.portlet.wizard.internal.PortletDataModelUtil;

import java.io.FileInputStream;
import java.io.IOException;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jst.j2ee.web.componentcore.util.WebArtifactEdit;
import org.eclipse.wst.common.componentcore.ComponentCore;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelOperation;

public class CacheJARImportOperation extends AbstractDataModelOperation {

	private final static String CACHE_JAR = "portlet-cache.jar";
	
	public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		
		if (PortletDataModelUtil.getBooleanProperty(model, "IPortletAPIExtensionDataModelProperties.CACHE_ENABLE")){
			IVirtualComponent component = ComponentCore.createComponent(PortletDataModelUtil.getTargetProject(model));
			IFile targetFile = component.getRootFolder().getUnderlyingFolder().getFolder(WebArtifactEdit.WEBLIB).getFile(CACHE_JAR);
			// Skipping an existing file lets the operation run again without overwriting the jar
			// the project already has.
			if (!targetFile.exists()){
				try {
					String sourcePath =	FileLocator.toFileURL(FileLocator.find(IBMPortletWizardPlugin.getDefault().getBundle(), new Path("lib/" + CACHE_JAR), null)).getPath();
					// force=true lets the create go ahead even when the workspace and the file
					// system are out of sync.
					targetFile.create(new FileInputStream(sourcePath), true, monitor);
				} catch (IOException e) {
					throw new ExecutionException(WizardMsg.CacheJARImportOpeation_Error, e);
				} catch (CoreException e) {
					throw new ExecutionException(WizardMsg.CacheJARImportOpeation_Error, e);
				}
			}
		}
		return new Status(IStatus.OK, IBMPortletWizardPlugin.PLUGIN_ID, -1, "", null);
	}

}
