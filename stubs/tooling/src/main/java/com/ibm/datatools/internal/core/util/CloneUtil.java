/* Stand-in for the data tools' clone utility (com.ibm.datatools.internal.core.util), which can't
   be had here: copies an element with all it contains into the target (under the feature that
   holds it in its own container: DTP's logical containment, else EMF's), records each original and its copy in the element map, and points
   the copies' references at the copies of their targets where the map has one. */
package com.ibm.datatools.internal.core.util;

import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.datatools.connectivity.sqm.core.containment.ContainmentServiceImpl;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;

public final class CloneUtil {
    private CloneUtil() {
    }

    public static EObject findMappedElement(EObject element, Map elementMap) {
        return (EObject) elementMap.get(element);
    }

    public static EObject[] cloneWithElementMap(EObject target, EObject source, Map elementMap, boolean cloneCrossModelReference,
            boolean keepIds, boolean mapReferences) {
        return cloneWithElementMap(target, source, elementMap, cloneCrossModelReference);
    }

    @SuppressWarnings("unchecked")
    public static EObject[] cloneWithElementMap(EObject target, EObject source, Map elementMap, boolean cloneCrossModelReference) {
        EcoreUtil.Copier copier = new EcoreUtil.Copier();
        EObject copy = copier.copy(source);
        copier.copyReferences();
        elementMap.putAll(copier);
        for (EObject original : copier.keySet()) {
            EObject copied = copier.get(original);
            for (EReference ref : copied.eClass().getEAllReferences()) {
                if (ref.isContainment() || ref.isContainer() || ref.isDerived() || !ref.isChangeable())
                    continue;
                if (ref.isMany()) {
                    List<Object> values = (List<Object>) copied.eGet(ref);
                    for (int i = 0; i < values.size(); i++)
                        if (elementMap.containsKey(values.get(i)))
                            values.set(i, elementMap.get(values.get(i)));
                } else if (elementMap.containsKey(copied.eGet(ref))) {
                    copied.eSet(ref, elementMap.get(copied.eGet(ref)));
                }
            }
        }
        EStructuralFeature held = ContainmentServiceImpl.INSTANCE.getContainmentFeature(source);
        if (held == null)
            held = source.eContainmentFeature();
        EStructuralFeature feature = target.eClass().getEStructuralFeature(held.getName());
        if (feature.isMany())
            ((List<Object>) target.eGet(feature)).add(copy);
        else
            target.eSet(feature, copy);
        return copier.values().toArray(new EObject[0]);
    }
}
