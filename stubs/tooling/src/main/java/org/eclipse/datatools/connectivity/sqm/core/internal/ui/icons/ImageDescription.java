/* Stand-in for the icons of DTP's SQL model UI (org.eclipse.datatools.connectivity.sqm.core.ui,
   which no registry serves): the descriptor is JFace's missing-image descriptor. */
package org.eclipse.datatools.connectivity.sqm.core.internal.ui.icons;

import org.eclipse.jface.resource.ImageDescriptor;

public final class ImageDescription {
    private ImageDescription() {
    }

    public static ImageDescriptor getViewDescriptor() {
        return ImageDescriptor.getMissingImageDescriptor();
    }
}
