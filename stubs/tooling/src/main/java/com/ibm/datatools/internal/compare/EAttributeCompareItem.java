/* Stand-in for the data tools' compare item EAttributeCompareItem (com.ibm.datatools.internal.compare), which can't
   be had here: an attribute whose values differ between the two sides. */
package com.ibm.datatools.internal.compare;

import com.ibm.datatools.compare.CompareItem;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EAttribute;

public class EAttributeCompareItem extends CompareItem {
    private final EAttribute value;

    public EAttributeCompareItem(String name, EObject left, EObject right, EAttribute value) {
        super(name, left, right);
        this.value = value;
    }

    public EAttribute getEAttribute() {
        return value;
    }
}
