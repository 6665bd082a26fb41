/* Stand-in for the schemas folder node of DTP's server explorer (org.eclipse.datatools.connectivity.sqm.core.ui,
   which no registry serves). */
package org.eclipse.datatools.connectivity.sqm.core.internal.ui.explorer.virtual;

import org.eclipse.datatools.connectivity.sqm.core.ui.explorer.virtual.IVirtualNode;

public interface ISchemaNode extends IVirtualNode {
}
