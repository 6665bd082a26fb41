/* Stand-in for the data tools' UI service manager, which can't be had here: hands out the services
   registered with it (null until one is). */
package com.ibm.datatools.core.ui.services;

public final class IDataToolsUIServiceManager {
    public static final IDataToolsUIServiceManager INSTANCE = new IDataToolsUIServiceManager();
    private IPhysicalDataModelService physicalDataModelService;
    private IDnDTransfer dndTransferService;

    private IDataToolsUIServiceManager() {
    }

    public IPhysicalDataModelService getPhysicalDataModelService() {
        return physicalDataModelService;
    }

    public void setPhysicalDataModelService(IPhysicalDataModelService service) {
        physicalDataModelService = service;
    }

    public IDnDTransfer getDnDTransferService() {
        return dndTransferService;
    }

    public void setDnDTransferService(IDnDTransfer service) {
        dndTransferService = service;
    }
}
