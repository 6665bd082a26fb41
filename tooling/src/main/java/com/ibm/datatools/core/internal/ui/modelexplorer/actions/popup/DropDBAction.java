/*
 * Drops the SQL objects selected in the explorer after the user confirms, then refreshes the
 * parents of what was dropped. run passes the selection's SQLObject entries to dropDBObjects,
 * which takes one of two paths. If every object's EClass has a direct supertype listed under a
 * multipleDropProvider element of the DropSQLObjects extension point, one dialog confirms all of
 * them and DropMultipleObjects drops them together. Otherwise each object gets its own dialog and
 * its own DropObject. Both paths add parent nodes to a shared list, and each entry is refreshed
 * once after all drops finish.
 */
package com.ibm.datatools.core.internal.ui.modelexplorer.actions.popup;

import com.ibm.datatools.core.internal.ui.util.SchemaUtilities;
import com.ibm.datatools.core.internal.ui.util.resources.ResourceLoader;
import com.ibm.datatools.core.ui.dialogs.DBDropConfirmationDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.datatools.connectivity.sqm.core.connection.DatabaseConnectionRegistry;
import org.eclipse.datatools.connectivity.sqm.core.rte.ICatalogObject;
import org.eclipse.datatools.connectivity.sqm.core.ui.explorer.virtual.IVirtualNode;
import org.eclipse.datatools.connectivity.sqm.internal.core.connection.ConnectionInfo;
import org.eclipse.datatools.connectivity.sqm.server.internal.ui.services.IServerExplorerNavigationService;
import org.eclipse.datatools.connectivity.sqm.server.internal.ui.services.IServicesManager;
import org.eclipse.datatools.modelbase.sql.schema.Database;
import org.eclipse.datatools.modelbase.sql.schema.SQLObject;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.jface.dialogs.Dialog;

public class DropDBAction extends AbstractDBExplorerDropAction {
	
	/**
	 * Instance class names read from the type attribute of multipleDropProvider object elements.
	 * It stays null until isMultipleDropsAllowed first runs, is then shared by all instances, and
	 * is never reloaded.
	 */
	private static Vector<String> multipleDrops = null;


	/*
	 * @see Action#run()
	 */
	public void run() {
		// isRestricted is inherited; when it returns true, no dialog is shown and nothing is
		// dropped.
		if (isRestricted())
			return;
		dropDBObject();
	}
		
	/*
	 * Drop the selected SQL object
	 */
	private void dropDBObject() {
		
		//first build the list of SQLObjects that need to be dropped from selection
		ArrayList list = new ArrayList();
		ArrayList fileList = new ArrayList();
		
		for (Iterator iterSel = selection.iterator(); iterSel.hasNext();) {
			Object obj = iterSel.next();
			// Entries that are not SQLObject are skipped, so an empty array can reach
			// dropDBObjects.
			if (obj instanceof SQLObject)
				list.add((SQLObject)obj);

		}
		
		//now call the method to drop these objects
		this.dropDBObjects((SQLObject[])list.toArray(new SQLObject[list.size()]));
	}



	private void dropDBObjects(SQLObject[] sqlobjects) {
		ArrayList refreshSchemaList = new ArrayList();
		// An empty array passes this check, because the loop in isMultipleDropsAllowed finds no
		// object to reject.
		if (isMultipleDropsAllowed(sqlobjects))
			dropMultipleObjects(sqlobjects, refreshSchemaList);
		else
			dropSingleDBObject(sqlobjects, refreshSchemaList);

		// Each parent is refreshed once, because performDrop and performMultipleDrop check
		// contains before adding.
		for (Iterator itRefreshSchemas = refreshSchemaList.iterator(); itRefreshSchemas.hasNext();)
			IServicesManager.INSTANCE.getServerExplorerRefreshService().refresh(itRefreshSchemas.next());
	}

	private void dropSingleDBObject(SQLObject[] sqlobjects, ArrayList refreshSchemaList) {
		boolean confirm;
		for (SQLObject sqlObj:sqlobjects) {
			// Declining one object skips only that object, and the loop goes on to the next.
			confirm = openConfirmDialog(sqlObj);
			if (confirm){
				performDrop(sqlObj, refreshSchemaList);
			}

		}
		
	}



	private boolean openConfirmDialog(SQLObject selectedObject) {
		DBDropConfirmationDialog dialog = new DBDropConfirmationDialog(selectedObject );
		// create is called before open so that getShell returns the built shell, whose title is
		// set on the next line.
		dialog.create();
		dialog.getShell().setText(ResourceLoader.DATATOOLS_CORE_UI_DROP_DIALOG_TITLE);
		String objectName = SchemaUtilities.GetFullyQualifiedName(selectedObject);
		dialog.setTitle(ResourceLoader.DATATOOLS_CORE_UI_DROP_DIALOG_HEADING + objectName);
		dialog.setMessage(ResourceLoader.DATATOOLS_CORE_UI_DROP_DIALOG_TEXT);
		dialog.open();
		// Any return code other than OK, such as Cancel or closing the window, counts as a
		// refusal.
		if (dialog.getReturnCode() == Dialog.OK)
			return true;
		else
			return false;
	}



	private void dropMultipleObjects(SQLObject[] sqlobjects, ArrayList refreshSchemaList) {
		// One dialog covers the whole array, and its heading carries no object name, unlike the
		// single-object overload.
		boolean confirm = openConfirmDialog(sqlobjects);
		if (confirm){
			// Arrays.asList gives a fixed-size list view backed by the array.
			List<SQLObject> myList = Arrays.asList(sqlobjects);
			this.performMultipleDrop(myList, refreshSchemaList);
		}
		
	}



	private boolean openConfirmDialog(SQLObject[] selectedObject) {
		DBDropConfirmationDialog dialog = new DBDropConfirmationDialog(selectedObject );
		dialog.create();
		dialog.getShell().setText(ResourceLoader.DATATOOLS_CORE_UI_DROP_DIALOG_TITLE);
		dialog.setTitle(ResourceLoader.DATATOOLS_CORE_UI_DROP_DIALOG_HEADING);
		dialog.setMessage(ResourceLoader.DATATOOLS_CORE_UI_DROP_DIALOG_TEXT);
		dialog.open();
		if (dialog.getReturnCode() == Dialog.OK)
			return true;
		else
			return false;

	}



	private boolean isMultipleDropsAllowed(SQLObject[] objects) {
		// The extension registry is scanned only on the first call; contributions added later are
		// not read.
		if (multipleDrops == null){
			multipleDrops = new Vector<String> ();
			IConfigurationElement[] configElements;
			IExtensionRegistry pluginRegistry = Platform.getExtensionRegistry();
			IExtensionPoint extensionPoint = pluginRegistry.getExtensionPoint("com.ibm.datatools.core.ui", "DropSQLObjects"); //$NON-NLS-1$ //$NON-NLS-2$
			IExtension[] extensions = extensionPoint.getExtensions();
			for (int i = 0; i < extensions.length; i++) {
				configElements = extensions[i].getConfigurationElements();
				for (int j = 0; j < configElements.length; j++) {
					if (configElements[j].getName().equals("multipleDropProvider")) {
						IConfigurationElement[] configElementsObjectType = configElements[j].getChildren("object");
						for (int k=0;k<configElementsObjectType.length;k++){
							// The value is compared in isEnabledMultipleDrop against
							// EClass.getInstanceClassName, so it must be a fully qualified Java
							// interface or class name.
							multipleDrops.add(configElementsObjectType[k].getAttribute("type"));
						}
					}
				}
			}
		}
		
		// Every object must qualify, so one unregistered type sends the whole selection down the
		// one-by-one path. For example, with two objects where only the first is registered, the
		// loop returns false at the second.
		for (SQLObject sqlObj:objects){
			if (!this.isEnabledMultipleDrop(sqlObj))
				return false;
		}
		return true;
	}

	/*
	 * True if one of the object's supertypes is registered for multiple drops
	 */
	private boolean isEnabledMultipleDrop(SQLObject sqlObj){
		EClass clazz;
		String className;
		// Only the direct supertypes of the object's EClass are checked; the EClass itself and
		// supertypes further up are not.
		for(Iterator it = sqlObj.eClass().getESuperTypes().iterator();it.hasNext();){
			clazz = (EClass)it.next();
			className = clazz.getInstanceClassName();
			if (multipleDrops.contains(className))
				return true;
		}
		return false;
	}


	private void performDrop(SQLObject sqlObj,ArrayList refreshSchemaList) {
		DropObject dropObj = new DropObject(sqlObj);
		ConnectionInfo conInfo = null;

		// The connection and parent nodes are looked up only for catalog objects, through the
		// database the object belongs to.
		if (sqlObj instanceof ICatalogObject) {
			ICatalogObject catalogObject = (ICatalogObject) sqlObj;
			Database database = catalogObject.getCatalogDatabase();
			conInfo = (ConnectionInfo) DatabaseConnectionRegistry
					.getConnectionForDatabase(database);
			IServerExplorerNavigationService svr = IServicesManager.INSTANCE
					.getServerExplorerNavigationService();

			if (svr != null) {
				Object parent = svr.getParent(sqlObj);
				if (parent != null) {
					// When the parent is a virtual node, that node's own parent is queued instead.
					// A parent that is itself a catalog object is queued directly.
					if (parent instanceof IVirtualNode) {
						Object schema = ((IVirtualNode) parent).getParent();
						if (schema != null
								&& (!refreshSchemaList.contains(schema)))
							refreshSchemaList.add(schema);
					}

					if (parent instanceof ICatalogObject
							&& !refreshSchemaList.contains(parent))
						refreshSchemaList.add(parent);
				}
			}

		}

		// DropObject receives the object at construction and the connection profile here, and it
		// runs the drop.
		dropObj.run(conInfo.getConnectionProfile());
	}



	/**
	 * Drops a list of SQL objects received as argument
	 * @param sqlObjs List of SQLObjects that need to be dropped
	 * @param refreshSchemaList collects the parents to refresh after the drop
	 */
	private void performMultipleDrop(List<SQLObject> sqlObjs, ArrayList refreshSchemaList) {
		DropMultipleObjects dropObj = new DropMultipleObjects(sqlObjs);
		ICatalogObject catalogObject;
		ConnectionInfo conInfo = null;
		IServerExplorerNavigationService svr;

		// The connection and the parent to refresh are taken from the first object alone, and
		// every object in the list is dropped over that one profile.
		if (!sqlObjs.isEmpty() && sqlObjs.get(0) instanceof ICatalogObject) {
			catalogObject = (ICatalogObject) sqlObjs.get(0);
			Database database = catalogObject.getCatalogDatabase();
			conInfo = (ConnectionInfo) DatabaseConnectionRegistry
					.getConnectionForDatabase(database);
			svr = IServicesManager.INSTANCE
					.getServerExplorerNavigationService();

			if (svr != null) {
				Object parent = svr.getParent(sqlObjs.get(0));
				if (parent != null) {
					if (parent instanceof IVirtualNode) {
						Object schema = ((IVirtualNode) parent).getParent();
						if (schema != null
								&& (!refreshSchemaList.contains(schema)))
							refreshSchemaList.add(schema);
					}

					if (parent instanceof ICatalogObject
							&& !refreshSchemaList.contains(parent))
						refreshSchemaList.add(parent);
				}
			}

		}

		// When more than one object is given, DropMultipleObjects.run creates a group entry in the
		// results view. It drops each object through a matching DropProvider extension or through
		// generated DROP statements. It then marks the group as failed if any sub-result did not
		// succeed.
		dropObj.run(conInfo.getConnectionProfile());
	}


}
