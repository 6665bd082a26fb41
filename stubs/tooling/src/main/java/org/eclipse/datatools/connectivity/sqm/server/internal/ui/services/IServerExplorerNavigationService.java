/* Stand-in for DTP's server-explorer navigation service (org.eclipse.datatools.connectivity.sqm.server.ui,
   which no registry serves): the node under which an element is shown. */
package org.eclipse.datatools.connectivity.sqm.server.internal.ui.services;

public interface IServerExplorerNavigationService {
    Object getParent(Object element);
}
