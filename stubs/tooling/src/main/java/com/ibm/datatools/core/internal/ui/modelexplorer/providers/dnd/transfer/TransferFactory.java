/* Stand-in for the data tools' drag-and-drop transfer factory, which can't be had here: copies the
   elements (with what they contain) into the target, under the given list feature, else under the
   feature that holds each in its own container (DTP's containment service). A move (operation 2)
   also takes the originals out. */
package com.ibm.datatools.core.internal.ui.modelexplorer.providers.dnd.transfer;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.datatools.connectivity.sqm.core.containment.ContainmentServiceImpl;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;

public final class TransferFactory {
    private final EObject[] objects;
    private final EObject target;
    private final EStructuralFeature listFeature;

    private TransferFactory(EObject[] objects, EObject target, EStructuralFeature listFeature) {
        this.objects = objects;
        this.target = target;
        this.listFeature = listFeature;
    }

    public static TransferFactory getTransferFactory(EObject[] objects, EObject target, EStructuralFeature targetFeature,
            EStructuralFeature targetListFeature) {
        return new TransferFactory(objects, target, targetListFeature != null ? targetListFeature : targetFeature);
    }

    @SuppressWarnings("unchecked")
    public EObject[] transfer(int operation, IProgressMonitor monitor, boolean copyReferenceObjects, boolean eCommand, boolean isNewResource) {
        EObject[] copies = new EObject[objects.length];
        for (int i = 0; i < objects.length; i++) {
            EStructuralFeature feature = listFeature;
            if (feature == null) {
                EStructuralFeature held = ContainmentServiceImpl.INSTANCE.getContainmentFeature(objects[i]);
                feature = held == null ? null : target.eClass().getEStructuralFeature(held.getName());
            }
            if (feature == null)
                continue;
            copies[i] = EcoreUtil.copy(objects[i]);
            if (feature.isMany())
                ((List<Object>) target.eGet(feature)).add(copies[i]);
            else
                target.eSet(feature, copies[i]);
            if (operation == 2)
                EcoreUtil.remove(objects[i]);
        }
        return copies;
    }
}
