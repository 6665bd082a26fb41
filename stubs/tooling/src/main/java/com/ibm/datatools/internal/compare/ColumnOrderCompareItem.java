/* Stand-in for the data tools' compare item ColumnOrderCompareItem (com.ibm.datatools.internal.compare), which can't
   be had here: a pair of tables whose columns are ordered differently */
package com.ibm.datatools.internal.compare;

import com.ibm.datatools.compare.CompareItem;

import org.eclipse.emf.ecore.EObject;

public class ColumnOrderCompareItem extends CompareItem {
    public ColumnOrderCompareItem(String name, EObject left, EObject right) {
        super(name, left, right);
    }
}
