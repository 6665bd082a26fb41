/* Stand-in for WTP's JavaEEProjectUtilities (org.eclipse.jst.j2ee, a release newer than those on Maven
   Central): whether a project has a facet, read from the faceted-project core. */
package org.eclipse.jst.j2ee.project;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

public final class JavaEEProjectUtilities {
    private JavaEEProjectUtilities() {
    }

    public static boolean isProjectOfType(IProject project, String typeId) {
        try {
            IFacetedProject faceted = ProjectFacetsManager.create(project);
            if (faceted == null)
                return false;
            for (IProjectFacetVersion version : faceted.getProjectFacets())
                if (version.getProjectFacet().getId().equals(typeId))
                    return true;
        } catch (CoreException e) {
            return false;
        }
        return false;
    }
}
