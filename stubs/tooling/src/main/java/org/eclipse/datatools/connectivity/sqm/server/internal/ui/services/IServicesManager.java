/* Stand-in for DTP's server-explorer services (org.eclipse.datatools.connectivity.sqm.server.ui, which
   no registry serves): outside the IDE there is no explorer, so the navigation service knows no
   parents and refreshing has nothing to redraw. */
package org.eclipse.datatools.connectivity.sqm.server.internal.ui.services;

public interface IServicesManager {
    IServicesManager INSTANCE = new IServicesManager() {
        public IServerExplorerNavigationService getServerExplorerNavigationService() {
            return element -> null;
        }

        public IServerExplorerRefreshService getServerExplorerRefreshService() {
            return element -> {
            };
        }
    };

    IServerExplorerNavigationService getServerExplorerNavigationService();

    IServerExplorerRefreshService getServerExplorerRefreshService();
}
