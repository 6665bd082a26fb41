package com.ibm.datatools.core.internal.ui.modelexplorer.actions.popup;

import java.util.Collections;

import org.eclipse.datatools.modelbase.sql.schema.SQLObject;

/**
 * Drops one database object, the way DropMultipleObjects drops several.
 */
public class DropObject extends DropMultipleObjects {
	public DropObject(SQLObject sqlObject) {
		super(Collections.singletonList(sqlObject));
	}
}
