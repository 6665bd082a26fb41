/* Stand-in for WTP's web module artifact edit (org.eclipse.jst.j2ee.web, which no registry serves):
   the folder of a web module's libraries. */
package org.eclipse.jst.j2ee.web.componentcore.util;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class WebArtifactEdit {
    public static final IPath WEBLIB = new Path("WEB-INF/lib");
}
