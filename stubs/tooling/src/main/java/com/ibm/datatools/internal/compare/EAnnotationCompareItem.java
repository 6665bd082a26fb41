/* Stand-in for the data tools' compare item EAnnotationCompareItem (com.ibm.datatools.internal.compare), which can't
   be had here: a detail key of an annotation whose values differ. */
package com.ibm.datatools.internal.compare;

import com.ibm.datatools.compare.CompareItem;

import org.eclipse.emf.ecore.EObject;


public class EAnnotationCompareItem extends CompareItem {
    private final String value;

    public EAnnotationCompareItem(String name, EObject left, EObject right, String value) {
        super(name, left, right);
        this.value = value;
    }

    public String getKey() {
        return value;
    }
}
