/* Stand-in for the data tools' compare item EReferenceCompareItem (com.ibm.datatools.internal.compare), which can't
   be had here: a reference whose targets differ between the two sides. */
package com.ibm.datatools.internal.compare;

import com.ibm.datatools.compare.CompareItem;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;

public class EReferenceCompareItem extends CompareItem {
    private final EReference value;

    public EReferenceCompareItem(String name, EObject left, EObject right, EReference value) {
        super(name, left, right);
        this.value = value;
    }

    public EReference getEReference() {
        return value;
    }
}
