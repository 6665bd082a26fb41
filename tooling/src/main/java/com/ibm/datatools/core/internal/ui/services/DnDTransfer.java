/*
 * Implements the drag-and-drop transfer service. It asks TransferFactory for a transfer object
 * suited to the sources, target and target features, then runs it with the remaining flags.
 */
package com.ibm.datatools.core.internal.ui.services;

import com.ibm.datatools.core.internal.ui.modelexplorer.providers.dnd.transfer.TransferFactory;
import com.ibm.datatools.core.ui.services.IDnDTransfer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

public class DnDTransfer implements IDnDTransfer {

	/**
	 * the default constructor
	 */
	public DnDTransfer() {
		super();
	}

	/**
	 * @see com.ibm.datatools.core.ui.services.IDnDTransfer#transfer(org.eclipse.emf.ecore.EObject[], org.eclipse.emf.ecore.EObject, org.eclipse.emf.ecore.EStructuralFeature, org.eclipse.emf.ecore.EStructuralFeature, int, org.eclipse.core.runtime.IProgressMonitor, boolean, boolean, boolean)
	 */
	public EObject[] transfer(EObject[] objectsToTransfer,EObject targetPhysicalModel, EStructuralFeature targetFeature, EStructuralFeature targetListFeature, 
				int operation, IProgressMonitor monitor, boolean copyReferenceObjects, boolean eCommand, boolean isNewResource)
	{
		// The factory chooses the transfer from the first four arguments, and the chosen
		// transfer's result array is returned as is.
		return TransferFactory
			.getTransferFactory(objectsToTransfer, targetPhysicalModel, targetFeature, targetListFeature)
			.transfer(operation, monitor, copyReferenceObjects, eCommand, isNewResource);
	}

}
