/* Stand-in for the data tools' schema helpers, which can't be had here: an element's name qualified
   by its containers' names (up to, not including, the database). */
package com.ibm.datatools.core.internal.ui.util;

import org.eclipse.datatools.connectivity.sqm.core.containment.ContainmentServiceImpl;
import org.eclipse.datatools.modelbase.sql.schema.Database;
import org.eclipse.datatools.modelbase.sql.schema.SQLObject;
import org.eclipse.emf.ecore.EObject;

public final class SchemaUtilities {
    private SchemaUtilities() {
    }

    public static String GetFullyQualifiedName(SQLObject element) {
        StringBuilder name = new StringBuilder(element.getName());
        for (EObject e = ContainmentServiceImpl.INSTANCE.getContainer(element); e instanceof SQLObject && !(e instanceof Database);
                e = ContainmentServiceImpl.INSTANCE.getContainer(e))
            name.insert(0, ((SQLObject) e).getName() + ".");
        return name.toString();
    }
}
