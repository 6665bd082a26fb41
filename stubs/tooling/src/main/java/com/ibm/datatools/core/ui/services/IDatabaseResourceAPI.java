/* Stand-in for the data tools' database resource API, which can't be had here: makes a physical data
   model resource from database objects. */
package com.ibm.datatools.core.ui.services;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.datatools.modelbase.sql.schema.SQLObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;

public interface IDatabaseResourceAPI {
    Resource makeDatabaseResource(SQLObject[] list, ResourceSet resourceSet, IPath path, IProgressMonitor monitor) throws Exception;
}
