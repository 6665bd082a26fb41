/* Stand-in for the data tools' compare item VirtualPropertyCompareItem
   (com.ibm.datatools.internal.compare), which can't be had here: a property shown as one but held
   in several references. */
package com.ibm.datatools.internal.compare;

import com.ibm.datatools.compare.CompareItem;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;

public class VirtualPropertyCompareItem extends CompareItem {
    private final EReference[] references;

    public VirtualPropertyCompareItem(String name, EObject left, EObject right, EReference[] references) {
        super(name, left, right);
        this.references = references;
    }

    public EReference[] getEReferences() {
        return references;
    }
}
