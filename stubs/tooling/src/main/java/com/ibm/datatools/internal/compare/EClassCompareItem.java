/* Stand-in for the data tools' compare item EClassCompareItem (com.ibm.datatools.internal.compare), which can't
   be had here: a pair of model elements of one class, whose children are their differences */
package com.ibm.datatools.internal.compare;

import com.ibm.datatools.compare.CompareItem;

import org.eclipse.emf.ecore.EObject;

public class EClassCompareItem extends CompareItem {
    public EClassCompareItem(String name, EObject left, EObject right) {
        super(name, left, right);
    }
}
