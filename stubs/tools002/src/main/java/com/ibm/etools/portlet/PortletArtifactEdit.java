/* Stand-in for the portal tools' portlet artifact edit, which can't be had here (it reads a web
   module's portlet.xml into the portal tools' EMF model, which is not here either): the portlets it
   hands out are the ones the model was given. */
package com.ibm.etools.portlet;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;

public class PortletArtifactEdit {
    /** the portlets of one web module's portlet deployment descriptor */
    public static class PortletAppModel {
        private final List<Object> portlets = new ArrayList<>();

        public Object[] getPortletObjects() {
            return portlets.toArray();
        }

        public void addPortletObject(Object portlet) {
            portlets.add(portlet);
        }
    }

    private final IVirtualComponent component;
    private final PortletAppModel model = new PortletAppModel();

    protected PortletArtifactEdit(IVirtualComponent component) {
        this.component = component;
    }

    public static PortletArtifactEdit getPortletArtifactEditForRead(IVirtualComponent component) {
        return new PortletArtifactEdit(component);
    }

    public IVirtualComponent getComponent() {
        return component;
    }

    public PortletAppModel getPortletAppModel() {
        return model;
    }

    public void dispose() {
    }
}
