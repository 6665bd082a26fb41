/*
 * Option keys looked up in compare and transform Properties; the first two decide whether cloned
 * columns are moved into their source position.
 */
package com.ibm.datatools.core.internal.ui.command.compare;

public class CompareConstants {
    public static final String TRANSFORM_TO_PHYSICAL_APPEND_NEW_COLUMNS = "com.ibm.datatools.transform.ui.appendNewColumns";  //$NON-NLS-1$
    public static final String TRANSFORM_TO_PHYSICAL_KEY_COLUMN_ORDER = "com.ibm.datatools.transform.ui.keyColumnOrder";  //$NON-NLS-1$
    public static final String FILTER_OUT_NON_LOGICAL_STUFF = "com.ibm.datatools.compare.ui.filterOutNonLogical";
}
