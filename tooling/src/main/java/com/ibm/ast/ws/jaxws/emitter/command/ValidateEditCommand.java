/*
 * Callers pass the target files through setFileList, possibly after converting them from workspace
 * paths; execute keeps only the files that already exist and hands those to the workspace's
 * validateEdit.
 */
package com.ibm.ast.ws.jaxws.emitter.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelOperation;

/**
 * Asks the workspace (and its team provider) whether the existing files among those to be
 * overwritten may be edited, before any is written.
 */
public class ValidateEditCommand extends AbstractDataModelOperation {
	/**
	 * Empty until setFileList is called, so execute returns OK when no list was given.
	 */
	private IFile[] files = new IFile[0];

	public void setFileList(IFile[] files) {
		this.files = files;
	}

	public static IFile[] convertIPathToIFileArray(Vector<IPath> paths) {
		IFile[] result = new IFile[paths.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = ResourcesPlugin.getWorkspace().getRoot().getFile(paths.get(i));
		return result;
	}

	public IStatus execute(IProgressMonitor monitor, IAdaptable info) {
		List<IFile> existing = new ArrayList<IFile>();
		for (IFile file : files)
			if (file.exists())
				existing.add(file);
		// When none of the files exists there is nothing to check out, so validateEdit is not
		// called.
		if (existing.isEmpty())
			return Status.OK_STATUS;
		return ResourcesPlugin.getWorkspace().validateEdit(existing.toArray(new IFile[0]), null);
	}
}
