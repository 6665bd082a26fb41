/* Stand-in for the data tools' model helper, which can't be had here: the database a schema
   belongs to, directly or through its catalog. */
package com.ibm.datatools.internal.core.util;

import org.eclipse.datatools.modelbase.sql.schema.Database;
import org.eclipse.datatools.modelbase.sql.schema.Schema;

public final class ModelHelper {
    private ModelHelper() {
    }

    public static Database getDatabase(Schema schema) {
        if (schema == null)
            return null;
        if (schema.getDatabase() != null)
            return schema.getDatabase();
        return schema.getCatalog() == null ? null : schema.getCatalog().getDatabase();
    }
}
