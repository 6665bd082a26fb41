/* Stand-in for the data tools' model comparator (com.ibm.datatools.compare), which can't be had
   here: compares two model elements of one class. Attributes whose values differ become
   EAttributeCompareItems; the elements each contains (DTP's logical containment, which the SQL
   model keeps in plain references) are paired by class and name, and a pair that differs, or an
   element on one side only, becomes an EClassCompareItem. No difference gives null. */
package com.ibm.datatools.compare;

import com.ibm.datatools.internal.compare.EAttributeCompareItem;
import com.ibm.datatools.internal.compare.EClassCompareItem;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.eclipse.datatools.connectivity.sqm.core.containment.ContainmentServiceImpl;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

public final class DataModelComparator {
    private static final DataModelComparator INSTANCE = new DataModelComparator();

    private DataModelComparator() {
    }

    public static DataModelComparator getInstance() {
        return INSTANCE;
    }

    /** options: not used by this comparator */
    public CompareItem compare(EObject left, EObject right, Object options) {
        CompareItem item = new EClassCompareItem(name(left != null ? left : right), left, right);
        if (left == null || right == null)
            return item;
        for (EAttribute attribute : left.eClass().getEAllAttributes()) {
            if (attribute.isDerived() || attribute.isTransient())
                continue;
            if (!Objects.equals(left.eGet(attribute), right.eGet(attribute)))
                item.addChild(new EAttributeCompareItem(attribute.getName(), left, right, attribute));
        }
        Map<String, EObject> rights = new LinkedHashMap<>();
        for (Object o : ContainmentServiceImpl.INSTANCE.getContainedElements(right))
            rights.put(key((EObject) o), (EObject) o);
        for (Object o : ContainmentServiceImpl.INSTANCE.getContainedElements(left)) {
            CompareItem child = compare((EObject) o, rights.remove(key((EObject) o)), options);
            if (child != null)
                item.addChild(child);
        }
        for (EObject onlyRight : rights.values())
            item.addChild(new EClassCompareItem(name(onlyRight), null, onlyRight));
        return item.getChildren().isEmpty() ? null : item;
    }

    private static String key(EObject e) {
        return e.eClass().getName() + ":" + name(e);
    }

    private static String name(EObject e) {
        EStructuralFeature name = e.eClass().getEStructuralFeature("name");
        return name == null ? e.eClass().getName() : String.valueOf(e.eGet(name));
    }
}
