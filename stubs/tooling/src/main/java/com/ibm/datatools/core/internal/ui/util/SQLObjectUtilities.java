/* Stand-in for the data tools' SQL object helpers, which can't be had here: the database an element
   belongs to (up its containers, through DTP's containment service), and its schema-qualified name. */
package com.ibm.datatools.core.internal.ui.util;

import org.eclipse.datatools.connectivity.sqm.core.containment.ContainmentServiceImpl;
import org.eclipse.datatools.modelbase.sql.schema.Database;
import org.eclipse.datatools.modelbase.sql.schema.SQLObject;
import org.eclipse.datatools.modelbase.sql.schema.Schema;
import org.eclipse.emf.ecore.EObject;

public final class SQLObjectUtilities {
    private SQLObjectUtilities() {
    }

    public static Database getDatabase(EObject element) {
        for (EObject e = element; e != null; e = ContainmentServiceImpl.INSTANCE.getContainer(e)) {
            if (e instanceof Database)
                return (Database) e;
            if (e instanceof Schema && ((Schema) e).getDatabase() != null)
                return ((Schema) e).getDatabase();
        }
        return null;
    }

    public static String getSchemaQualifiedName(SQLObject element) {
        for (EObject e = ContainmentServiceImpl.INSTANCE.getContainer(element); e != null; e = ContainmentServiceImpl.INSTANCE.getContainer(e))
            if (e instanceof Schema)
                return ((Schema) e).getName() + "." + element.getName();
        return element.getName();
    }
}
