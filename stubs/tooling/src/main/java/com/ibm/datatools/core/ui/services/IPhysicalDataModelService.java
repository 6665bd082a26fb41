/* Stand-in for the data tools' physical data model service, which can't be had here. */
package com.ibm.datatools.core.ui.services;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.datatools.connectivity.sqm.core.definition.DatabaseDefinition;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;

public interface IPhysicalDataModelService {
    Resource createPhysicalDataModel(ResourceSet resourceSet, IPath path, DatabaseDefinition definition, IProgressMonitor monitor)
            throws Exception;
}
