/* Stand-in for the data tools' icons, which can't be had here (the icon files are the plug-in's):
   each descriptor is JFace's missing-image descriptor. */
package com.ibm.datatools.core.ui.icons;

import org.eclipse.jface.resource.ImageDescriptor;

public final class ImageDescription {
    private ImageDescription() {
    }

    public static ImageDescriptor getSequenceDescriptor() {
        return ImageDescriptor.getMissingImageDescriptor();
    }

    public static ImageDescriptor getTableIndexDescriptor() {
        return ImageDescriptor.getMissingImageDescriptor();
    }

    public static ImageDescriptor getUniqueConstraintDescriptor() {
        return ImageDescriptor.getMissingImageDescriptor();
    }

    public static ImageDescriptor getDeleteDescriptor() {
        return ImageDescriptor.getMissingImageDescriptor();
    }
}
