package com.ibm.datatools.core.internal.ui.modelexplorer.actions.popup;

import java.util.Collections;

import org.eclipse.datatools.modelbase.sql.schema.SQLObject;

/**
 * Drops a column from its table in the database, with the drop statements the database's DDL
 * generator makes for it.
 */
public class DropDBColumn extends DropMultipleObjects {
	public DropDBColumn(SQLObject column) {
		super(Collections.singletonList(column));
	}
}
