/* Stand-in for the portal tools' portlet artifact edit, which can't be had here (it reads a web
   module's portlet.xml into the portal tools' EMF model, which is not here either): no portlet.xml
   is read, so its model has no portlets. */
package com.ibm.etools.portlet;

import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;

public class PortletArtifactEdit {
    /** the portlets of one web module's portlet deployment descriptor */
    public static class PortletAppModel {
        public Object[] getPortletObjects() {
            return new Object[0];
        }
    }

    private final PortletAppModel model = new PortletAppModel();

    protected PortletArtifactEdit() {
    }

    public static PortletArtifactEdit getPortletArtifactEditForRead(IVirtualComponent component) {
        return new PortletArtifactEdit();
    }

    public PortletAppModel getPortletAppModel() {
        return model;
    }

    public void dispose() {
    }
}
