/* Stand-in for Fireclipse's map between served URLs and workspace files, which can't be had here:
   a file is served under http://localhost/<project>/<path in project>, and such a URL maps back to
   the workspace file. */
package com.ibm.etools.webtools.debug;

import java.net.URI;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

public class UrlsToFileTree {
    private static final String BASE = "http://localhost/";

    public String getUrlForIFile(IFile file) {
        return BASE + file.getFullPath().makeRelative().toString();
    }

    public IFile getIFileForUrl(String href) throws CoreException {
        try {
            String path = URI.create(href).getPath();
            return path == null || path.length() < 2 ? null
                    : ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(path));
        } catch (IllegalArgumentException e) {
            throw new CoreException(new Status(IStatus.ERROR, "com.ibm.etools.webtools.debug", href, e));
        }
    }
}
