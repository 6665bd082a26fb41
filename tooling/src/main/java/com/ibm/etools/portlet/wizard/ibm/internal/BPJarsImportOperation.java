/*
 * Copies the jars that the chosen portlet API needs into the target project's web library folder
 * when the data model enables BP. JSR168 and JSR286 get one jar. WP4 gets a different jar, plus
 * pbportlet.jar when the BP task flag is also set. Each copy reads its source from the plugin
 * bundle's lib folder and skips a jar that already exists in the project. A failed lookup or a
 * failed create becomes an ExecutionException.
 */
package com.ibm.etools.portlet.wizard.ibm.internal;

import com.ibm.etools.portlet.wizard.ibm.IBMPortletWizardPlugin;
import com.ibm.etools.portlet.wizard.ibm.nls.WizardMsg;
import com.ibm.etools.portlet.wizard.internal.PortletDataModelUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.logging.Level;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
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

public class BPJarsImportOperation extends AbstractDataModelOperation {

	private static final String LEGACY_BP_JAR = "wp-portlet-bp.jar"; //$NON-NLS-1$
	private static final String JSR_BP_JAR = "portlet-bp.jar"; //$NON-NLS-1$
	private static final String PBPORTLET_JAR = "pbportlet.jar"; //$NON-NLS-1$
	
	@Override
	public IStatus execute(IProgressMonitor monitor, IAdaptable info)
			throws ExecutionException {
		// When this flag is false nothing is imported, and the method still returns an OK status.
		boolean bpEnabled = PortletDataModelUtil.getBooleanProperty(model, "IPortletAPIExtensionDataModelProperties.BP_ENABLE"); //$NON-NLS-1$
		if (bpEnabled){
			String api = PortletDataModelUtil.getStringProperty(model, "IPortletCreationDataModelProperties.SELECTED_PORTLET_API"); //$NON-NLS-1$
			// api is dereferenced directly, so the model must hold a non-null API string whenever
			// BP is enabled. Any value other than the three listed imports nothing.
			if (api.equals("JSR168") || api.equals("JSR286")){ //$NON-NLS-1$ //$NON-NLS-2$
				importBPJar(monitor, JSR_BP_JAR);
			}else if (api.equals("WP4")){ //$NON-NLS-1$
				importBPJar(monitor, LEGACY_BP_JAR);
				// Only WP4 can add the extra jar. For example, WP4 with the task flag set imports
				// two jars, while JSR286 imports one.
				if (PortletDataModelUtil.getBooleanProperty(model, "IPortletAPIExtensionDataModelProperties.BP_TASK")){ //$NON-NLS-1$
					importPBJar(monitor);
				}
			}
		}
		return new Status(IStatus.OK, IBMPortletWizardPlugin.PLUGIN_ID, -1, WizardMsg.BPJarsImportOperation_0, null);
	}

	/**
	 * Copies jarName into the project unless a file of that name is already there, so repeated
	 * runs leave an existing jar untouched. A null source location, a missing source file and a
	 * failed workspace create each surface as an ExecutionException with its own message.
	 */
	private void importBPJar(IProgressMonitor monitor, String jarName) throws ExecutionException {
		IFile bpJar = getTargetFile(jarName);
		if (!bpJar.exists()){
			String source = getSourceLocation(jarName);
			if (source == null){
				throw new ExecutionException(WizardMsg.BPJarsImportOperation_1);
			}
			FileInputStream input = null;
			try{
				input = new FileInputStream(source);
				// The force argument true lets the create go ahead even if the workspace and the
				// file system are out of sync.
				bpJar.create(input, true, monitor);
 			} catch (FileNotFoundException e) {
				throw new ExecutionException(WizardMsg.BPJarsImportOperation_1, e);
			} catch (CoreException e) {
				throw new ExecutionException(WizardMsg.BPJarsImportOperation_2, e);
			}
		}
	}
	
	/**
	 * Follows the same copy rule as importBPJar for the fixed pbportlet jar. It differs only in
	 * the messages used for failures.
	 */
	private void importPBJar(IProgressMonitor monitor) throws ExecutionException {
		IFile bpJar = getTargetFile(PBPORTLET_JAR);
		if (!bpJar.exists()){
			String source = getSourceLocation(PBPORTLET_JAR);
			if (source == null){
				throw new ExecutionException(WizardMsg.BPJarsImportOperation_3);
			}
			FileInputStream input = null;
			try{
				input = new FileInputStream(source);
				bpJar.create(input, true, monitor);
 			} catch (FileNotFoundException e) {
				throw new ExecutionException(WizardMsg.BPJarsImportOperation_3, e);
			} catch (CoreException e) {
				throw new ExecutionException(WizardMsg.BPJarsImportOperation_4, e);
			}
		}		
	}
	
	/**
	 * Builds a handle under the target project's virtual component root, in its web library
	 * folder. The file may not exist yet.
	 */
	private IFile getTargetFile(String jarName) {
		IVirtualComponent module = ComponentCore.createComponent(PortletDataModelUtil.getTargetProject(model));
		IContainer rootFolder = module.getRootFolder().getUnderlyingFolder();
		IFolder libFolder = rootFolder.getFolder(WebArtifactEdit.WEBLIB);
		return libFolder.getFile(jarName);
	}

	@Override
	public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		return null;
	}

	@Override
	public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		return null;
	}

	/**
	 * Resolves the file system location of the given jar in the plugin's lib folder.
	 */

	private String getSourceLocation(String jarName) {
		try {
			// find locates lib/<jarName> inside the bundle, and toFileURL gives a local URL whose
			// path is opened as a file. An IOException is logged as SEVERE and turned into null,
			// which callers report as a failure.
			return FileLocator.toFileURL(FileLocator.find(IBMPortletWizardPlugin.getDefault().getBundle(), new Path("lib/" + jarName), null)).getPath(); //$NON-NLS-1$
		} catch (IOException e) {
			IBMPortletWizardPlugin.getLogger().log(Level.SEVERE, e.toString());
			return null;
		}
	}

}
