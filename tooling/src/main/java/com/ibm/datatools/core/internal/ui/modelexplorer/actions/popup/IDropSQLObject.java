package com.ibm.datatools.core.internal.ui.modelexplorer.actions.popup;

import org.eclipse.datatools.modelbase.sql.schema.SQLObject;

/**
 * Drops one kind of database object; contributed as a DropProvider of the extension point
 * com.ibm.datatools.core.ui.DropSQLObjects for the object's class.
 */
public interface IDropSQLObject {
	void dropSQLObject(SQLObject sqlObject);
}
