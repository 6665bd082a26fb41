/* Stand-in for DTP's server-explorer refresh service (org.eclipse.datatools.connectivity.sqm.server.ui,
   which no registry serves). */
package org.eclipse.datatools.connectivity.sqm.server.internal.ui.services;

public interface IServerExplorerRefreshService {
    void refresh(Object element);
}
