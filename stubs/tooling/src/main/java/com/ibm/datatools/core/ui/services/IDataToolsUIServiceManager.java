/* Stand-in for the data tools' UI service manager, which can't be had here: hands out the services
   registered with it (none is registered here: null). */
package com.ibm.datatools.core.ui.services;

public final class IDataToolsUIServiceManager {
    public static final IDataToolsUIServiceManager INSTANCE = new IDataToolsUIServiceManager();
    private IDataToolsUIServiceManager() {
    }

    public IPhysicalDataModelService getPhysicalDataModelService() {
        return null;
    }

    public IDnDTransfer getDnDTransferService() {
        return null;
    }
}
