/* Stand-in for WTP's command-environment file helpers (org.eclipse.wst.command.env, which no registry
   serves): writes a workspace file through the served environment plug-in's FileResourceUtils, unless
   the file exists and the resource context forbids overwriting (then the status handler is told). */
package org.eclipse.wst.command.internal.env.common;

import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.command.internal.env.core.context.ResourceContext;
import org.eclipse.wst.common.environment.IStatusHandler;

public final class FileResourceUtils {
    private FileResourceUtils() {
    }

    public static IFile createFile(ResourceContext context, IPath path, InputStream contents, IProgressMonitor monitor,
            IStatusHandler handler) throws CoreException {
        IFile existing = ResourcesPlugin.getWorkspace().getRoot().getFile(path);
        if (existing.exists() && context != null && !context.isOverwriteFilesEnabled()) {
            handler.reportError(new Status(IStatus.ERROR, "org.eclipse.wst.command.env", "File exists: " + path));
            return null;
        }
        return org.eclipse.wst.common.internal.environment.eclipse.FileResourceUtils.createFile(path, contents, handler);
    }
}
