/* Stand-in for the data tools' mapping provider (contributed per element class), which can't be had
   here: maps source database instances to the target resource's. */
package com.ibm.datatools.core.ui.services;

import java.util.Map;

import org.eclipse.emf.ecore.resource.Resource;

public interface IMappingProvider {
    Map createTargetDatabaseMap(Resource targetResource, Map sourceDatabaseInstanceMap);
}
