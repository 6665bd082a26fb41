/* Stand-in for the data tools' compare item SupplementCompareItem (com.ibm.datatools.internal.compare), which can't
   be had here: a pair of elements whose order in their container differs */
package com.ibm.datatools.internal.compare;

import com.ibm.datatools.compare.CompareItem;

import org.eclipse.emf.ecore.EObject;

public class SupplementCompareItem extends CompareItem {
    public SupplementCompareItem(String name, EObject left, EObject right) {
        super(name, left, right);
    }
}
