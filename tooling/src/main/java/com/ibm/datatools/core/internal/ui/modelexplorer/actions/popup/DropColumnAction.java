/*
 * Drops a column through a live database connection. dropSQLObject accepts only catalog objects
 * and finds the connection registered for the object's catalog database. It then hands the object,
 * its name and that connection's profile to a DropDBColumn worker.
 */
package com.ibm.datatools.core.internal.ui.modelexplorer.actions.popup;

import org.eclipse.datatools.connectivity.sqm.core.connection.ConnectionInfo;
import org.eclipse.datatools.connectivity.sqm.core.connection.DatabaseConnectionRegistry;
import org.eclipse.datatools.connectivity.sqm.core.rte.ICatalogObject;
import org.eclipse.datatools.modelbase.sql.schema.Database;
import org.eclipse.datatools.modelbase.sql.schema.SQLObject;

/**
 * Action implementation to drop a column.
 */
public class DropColumnAction implements IDropSQLObject 
{
  /**
   * Constructor.
   */
  public DropColumnAction()
  {
  }
  
  public void dropSQLObject(SQLObject sqlObject)
  {
	// Null objects and objects that are not catalog-backed are ignored without a message, since
	// only a catalog object yields the database used to look up a connection.
	if (sqlObject!=null && sqlObject instanceof ICatalogObject) 
		{
		ICatalogObject catalogObject = (ICatalogObject) sqlObject;
		Database database = catalogObject.getCatalogDatabase();
		ConnectionInfo connectionInfo= DatabaseConnectionRegistry.getConnectionForDatabase(database);
		dropColumnObject(sqlObject, getSchemaQualifiedName(sqlObject), connectionInfo);
		}
  }
  
  protected static String getSchemaQualifiedName(SQLObject sqlObj)
	  {
	        StringBuffer sb = new StringBuffer();
	        
	        // The returned string is just the object's name, with no schema prefix added.
	        sb.append(sqlObj.getName());
	        return sb.toString();
    }

	/**
     * Drop the given SQL object through the given connection
     * @param sqlObject
     * @param qualifiedName
     * @param conInfo
     */
	public static boolean  dropColumnObject(SQLObject sqlObject, String qualifiedName, ConnectionInfo conInfo)
	{														
		DropDBColumn dropper = new DropDBColumn(sqlObject );
		
		return dropper.dropSQLObject(sqlObject, qualifiedName, conInfo.getConnectionProfile());
	}
}
