/* Stand-in for a virtual node of DTP's server explorer (org.eclipse.datatools.connectivity.sqm.core.ui,
   which no registry serves): a folder node ("Tables", "Views") under a model element. */
package org.eclipse.datatools.connectivity.sqm.core.ui.explorer.virtual;

public interface IVirtualNode {
    Object getParent();

    String getName();
}
