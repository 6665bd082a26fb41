/* Stand-in for the data tools' drag-and-drop transfer service, which can't be had here: copies or
   moves model elements into a target model element. */
package com.ibm.datatools.core.ui.services;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

public interface IDnDTransfer {
    EObject[] transfer(EObject[] objectsToTransfer, EObject targetPhysicalModel, EStructuralFeature targetFeature,
            EStructuralFeature targetListFeature, int operation, IProgressMonitor monitor, boolean copyReferenceObjects,
            boolean eCommand, boolean isNewResource);
}
