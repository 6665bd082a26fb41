/* Stand-in for the data tools' naming preferences, which can't be had here: the default name of an
   index, the table's name and its columns' names joined by '_' after "IX_". */
package com.ibm.datatools.core.preferences;

import java.util.List;

import org.eclipse.datatools.modelbase.sql.tables.Column;
import org.eclipse.datatools.modelbase.sql.tables.Table;

public final class PreferenceUtil {
    private PreferenceUtil() {
    }

    public static String getExpandedIndexString(Table table, List columns) {
        StringBuilder sb = new StringBuilder("IX_").append(table.getName());
        for (Object c : columns)
            sb.append('_').append(((Column) c).getName());
        return sb.toString();
    }
}
