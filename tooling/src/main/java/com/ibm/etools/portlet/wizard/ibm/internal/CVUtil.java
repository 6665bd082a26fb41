/*
 * getJSPFiles turns the wizard's planned resource entries into JSP file entries tagged with "edit"
 * or "config" mode. It matches file names built from the given prefix by the naming conventions.
 * getJavaSourceFolder reports the name of the project's first source folder, with "src" as the
 * fallback.
 */
package com.ibm.etools.portlet.wizard.ibm.internal;

import com.ibm.etools.portlet.credentialvault.model.IPortletJSPFileEntry;
import com.ibm.etools.portlet.wizard.internal.NamingConventions;
import com.ibm.etools.portlet.wizard.internal.PortletCreationResourceEntry;
import com.ibm.etools.portlet.wizard.internal.PortletDataModelUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jst.j2ee.internal.project.J2EEProjectUtilities;
import org.eclipse.wst.common.componentcore.ComponentCore;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

@SuppressWarnings("nls")
public class CVUtil {

	public static IPortletJSPFileEntry[] getJSPFiles(IDataModel model, String prefix){
		PortletCreationResourceEntry[] entries = (PortletCreationResourceEntry[]) PortletDataModelUtil.getProperty(model, "IPortletTypeExtensionDataModelProperties.PORTLET_RESOURCE_ENTRIES");
		// Returns null when the model has no resource entries, and an empty array when entries
		// exist but none match.
		if (entries != null){
			IProject project = PortletDataModelUtil.getTargetProject(model);
			IVirtualComponent module = ComponentCore.createComponent(project);
			// The cast assumes the component root is backed by a folder. JSP target paths are
			// resolved relative to it.
			IFolder folder = (IFolder) module.getRootFolder().getUnderlyingFolder();
			String editModeJSPName = NamingConventions.getEditJSPName(prefix) + ".jsp";
			String configModeJSPName = NamingConventions.getConfigJSPName(prefix) + ".jsp";
			List ret = new ArrayList();
			for (int i = 0 ; i < entries.length; i++){
				// Java sources and paths not ending in .jsp are skipped. Only file handles are
				// built, so the JSPs need not exist yet.
				if (!entries[i].isJavaSource() && entries[i].getTargetFilePath().endsWith(".jsp")){
					IFile jspFile = folder.getFile(new Path(entries[i].getTargetFilePath()));
					String mode = null;
					// Matching is by path suffix, and config is checked before edit, so a path
					// ending with both names is tagged config. A JSP that matches neither name is
					// left out.
					if (entries[i].getTargetFilePath().endsWith(configModeJSPName)){
						mode = "config";
					}else if(entries[i].getTargetFilePath().endsWith(editModeJSPName)){
						mode = "edit";
					}
					if (mode != null){
						IPortletJSPFileEntry entry = new CredentialVaultJSPFileEntry(jspFile, mode);
						ret.add(entry);
					}
				}
			}
			return (IPortletJSPFileEntry[]) ret.toArray(new IPortletJSPFileEntry[ret.size()]);			
		}
		return null;
	}
	
	/**
	 * Returns the name of the project's first source container, or "src" if the Java model cannot
	 * be read or there is no source folder.
	 */
	public static String getJavaSourceFolder(IProject project){
		IContainer targetRootFolder = null;
		try {
			IPackageFragmentRoot[] roots = J2EEProjectUtilities.getSourceContainers(project);
			// An empty container list, or a first root not backed by a folder, falls back to
			// "src". Only the first root is ever considered.
			if (roots.length == 0 || !(roots[0].getUnderlyingResource() instanceof IFolder)) {
				return "src";
			}
			targetRootFolder = (IFolder)roots[0].getUnderlyingResource();
		} catch (JavaModelException e) {
			return "src";
		}
		return targetRootFolder.getName();
	}
}
