/*
 * Turns the wizard's choices into files once it finishes. execute reads the entries and target
 * project through PortletDataModelUtil, which searches the related models for the owner of each
 * property. It then renders each entry's template against the model choices() returns, and writes
 * the text as UTF-8 after making its parent folders.
 */
package com.ibm.etools.portlet.wizard.internal.basic;

import com.ibm.etools.portlet.wizard.ibm.internal.CVUtil;
import com.ibm.etools.portlet.wizard.internal.PortletCreationResourceEntry;
import com.ibm.etools.portlet.wizard.internal.PortletDataModelUtil;
import com.ibm.etools.portlet.wizard.internal.ext.PortletTypeExtensionDataModelProvider;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.common.componentcore.ComponentCore;
import org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelOperation;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

/**
 * Creates the files of a new basic portlet: each resource entry's template writes its content into
 * the target project, Java sources under the project's source folder and JSPs under its web
 * content folder (missing folders are made); an existing file is kept.
 */
public class BasicPortletCreationDataModelOperation extends AbstractDataModelOperation {
	public BasicPortletCreationDataModelOperation(IDataModel model) {
		super(model);
	}

	/** the model holding the wizard's portlet choices: the outermost one nesting this model */
	private IDataModel choices() {
		IDataModel top = model;
		// Follows only the first nesting model at each level and stops at a model nested in none.
		// A model that nests in nothing returns itself.
		while (!top.getNestingModels().isEmpty())
			top = (IDataModel) top.getNestingModels().iterator().next();
		return top;
	}

	public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		PortletCreationResourceEntry[] entries = (PortletCreationResourceEntry[]) PortletDataModelUtil.getProperty(model,
				PortletTypeExtensionDataModelProvider.PORTLET_RESOURCE_ENTRIES);
		IProject project = PortletDataModelUtil.getTargetProject(model);
		// With no entries or no project name nothing is written, and the operation still reports
		// success.
		if (entries == null || project == null)
			return Status.OK_STATUS;
		IContainer webContent = ComponentCore.createComponent(project).getRootFolder().getUnderlyingFolder();
		IContainer sources = project.getFolder(CVUtil.getJavaSourceFolder(project));
		try {
			for (int i = 0; i < entries.length; i++) {
				IContainer root = entries[i].isJavaSource() ? sources : webContent;
				IFile file = root.getFile(new Path(entries[i].getTargetFilePath()));
				if (file.exists())
					continue;
				create(file.getParent());
				// A target path containing "_Devices", such as "Foo_Devices/View.jsp", makes the
				// template render with its flag set to true.
				boolean devices = entries[i].getTargetFilePath().indexOf("_Devices") >= 0; //$NON-NLS-1$
				String content = entries[i].getSourceContentTemplate().generate(choices(), devices);
				file.create(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), true, monitor);
			}
		} catch (CoreException e) {
			// The first failure ends the loop, and files written for earlier entries remain.
			throw new ExecutionException(e.getMessage(), e);
		}
		return Status.OK_STATUS;
	}

	private static void create(IContainer container) throws CoreException {
		// Ancestors are made outermost first: for a missing a/b, create(b) first calls create(a).
		// Recursion ends at a folder that exists or at a container that is not a folder, such as
		// the project.
		if (container instanceof IFolder && !container.exists()) {
			create(container.getParent());
			((IFolder) container).create(true, true, null);
		}
	}
}
