package com.ibm.datatools.core.internal.ui.modelexplorer.actions.popup;

import com.ibm.datatools.core.internal.ui.util.QueryOutputHelper;
import com.ibm.datatools.core.internal.ui.util.SQLObjectUtilities;
import com.ibm.datatools.core.internal.ui.util.resources.ResourceLoader;
import com.ibm.datatools.core.ui.plugin.DMPlugin;
import com.ibm.datatools.internal.core.util.ModelHelper;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.IManagedConnection;
import org.eclipse.datatools.connectivity.sqm.core.definition.DatabaseDefinition;
import org.eclipse.datatools.connectivity.sqm.core.rte.DDLGenerator;
import org.eclipse.datatools.connectivity.sqm.core.rte.EngineeringOption;
import org.eclipse.datatools.connectivity.sqm.internal.core.RDBCorePlugin;
import org.eclipse.datatools.modelbase.sql.routines.Routine;
import org.eclipse.datatools.modelbase.sql.schema.Database;
import org.eclipse.datatools.modelbase.sql.schema.SQLObject;
import org.eclipse.datatools.modelbase.sql.schema.Schema;
import org.eclipse.datatools.sqltools.result.OperationCommand;
import org.eclipse.datatools.sqltools.result.ResultsViewAPI;

/**
 * Drops each object through a DropProvider extension registered for its exact class, or else by
 * running generated DROP DDL on the profile's JDBC connection. Progress goes to the SQL results
 * view.
 */
public class DropMultipleObjects {

	protected List<SQLObject> sqlObjs;
	protected List<OperationCommand> outItemList;
	protected OperationCommand groupOperationCommand;

	public DropMultipleObjects(List<SQLObject> theSQLObjs) {
		this.sqlObjs = theSQLObjs;
	}

	public boolean dropSQLObject(SQLObject sqlObject, String qualifiedName,
			IConnectionProfile profile) {
		boolean dropResult = true;

		OperationCommand op = null;

		try {
			// 5 is also the type given to the group command in getGroupOperationCommand.
			int opType = 5;

			String profileName = profile.getName();

			Database database = SQLObjectUtilities.getDatabase(sqlObject);

			String databaseName = database.getName();

			// Name shown in the results view. For example, routine P1 in schema S1 of database
			// SAMPLE gives "SAMPLE.S1.P1", while a table T1 gives "SAMPLE.T1" without the schema.
			StringBuffer displayName = new StringBuffer(databaseName);
			if (sqlObject instanceof Routine) {
				Schema sch = ((Routine) sqlObject).getSchema();
				if (sch != null) {
					displayName.append('.').append(sch.getName());
				}
			}

			displayName.append('.').append(sqlObject.getName());
			String displayNameStr = displayName.toString();

			op = createOperationCommand(opType, displayNameStr, null,
					profileName, databaseName);

			ResultsViewAPI outputView = ResultsViewAPI.getInstance();

			// This is set only when run() handles more than one object, so a single drop gets its
			// own top-level entry.
			if (groupOperationCommand != null) {
				outputView
						.createSubInstance(groupOperationCommand, op, null);

				showStatusMessage(groupOperationCommand, displayNameStr);
			} else
				outputView.createNewInstance(op, null);

			String message = MessageFormat.format(ResourceLoader.DATATOOLS_CORE_UI_DROP_STARTED,
					new Object[] {sqlObject.getName()});
			showStatusMessage(op, message);

			DatabaseDefinition databaseDefinition = RDBCorePlugin.getDefault()
					.getDatabaseDefinitionRegistry().getDefinition(
							database.getVendor(), database.getVersion());

			DDLGenerator ddlProvider = databaseDefinition.getDDLGenerator();
			SQLObject[] elements = { sqlObject };
			ddlProvider.getOptions(elements);
			EngineeringOption[] options = ddlProvider.getOptions(elements);
			// Original flag values are saved by index. A null option stores a null placeholder so
			// later indexes still line up. add(i, ...) works because the list size equals i at
			// each step.
			ArrayList<Boolean> optionsSettings = new ArrayList<Boolean>(options.length);
			for (int i = 0; i < options.length; i++) {
				EngineeringOption option = options[i];
				if (option != null) {
					optionsSettings.add(i, new Boolean(option.getBoolean()));
					// Every option is forced on while the DROP statements are generated. The saved
					// values are put back below so the shared generator settings are left as they
					// were found.
					option.setBoolean(true);
				} else {
					optionsSettings.add(null);
				}
			}

			String[] dropObjects;
			try {
				dropObjects = generateDropStatements(ddlProvider, elements);
			} finally {
				// now reset the flags to original setting
				for (int i = 0; i < options.length; i++) {
					EngineeringOption option = options[i];
					if (option != null) {
						option.setBoolean(optionsSettings.get(i).booleanValue());
					}
				}
			}

			IManagedConnection managedConnection = profile
					.getManagedConnection("java.sql.Connection");
			Connection jdbcConnection = (Connection) managedConnection
					.getConnection().getRawConnection();

			// With no statements there is nothing to execute, so false is returned.
			if (dropObjects.length == 0) {
				dropResult = false;
			} else {
				QueryOutputHelper helper = new QueryOutputHelper(op,
						jdbcConnection);
				for (int i = 0; i < dropObjects.length; i++) {
					// Statements run in generator order. An exception from any of them skips the
					// rest and is reported in the catch block.
					helper.executeQuery(dropObjects[i]);
				}

				String successMessage = MessageFormat.format(ResourceLoader.DATATOOLS_CORE_UI_DROP_COMPLETED,
						new Object[] {sqlObject.getName()});
				showStatusMessage(op, successMessage);

				// Operation completed successfully, now, set status to OK
				updateStatus(op, OperationCommand.STATUS_SUCCEEDED);
			}

		} catch (Exception ex) {
			// op is still null if the failure came before the results entry was created, and then
			// the failure is only written to the log.
			if (op != null) {
				String errorMessage = MessageFormat.format(ResourceLoader.DATATOOLS_CORE_UI_DROP_FAILED,
						new Object[] {sqlObject.getName()});

				errorMessage += " " + ex.getMessage();
				showStatusMessage(op, errorMessage);
				// run() treats any status other than STATUS_SUCCEEDED as a failure of the whole group.
				updateStatus(op, OperationCommand.STATUS_FAILED);
			} else {
				DMPlugin.getDefault().writeLog(IStatus.ERROR, IStatus.OK, ex.getMessage(), ex);
			}

			dropResult = false;
		}

		return dropResult;
	}

	protected String[] generateDropStatements(DDLGenerator ddlProvider,
			SQLObject[] elements) {

		String[] dropObjects = ddlProvider.dropSQLObjects(elements, true, true,
				new NullProgressMonitor());
		return dropObjects;

	}
	
	public void run(IConnectionProfile profile){
		ResultsViewAPI resultsViewAPI = ResultsViewAPI.getInstance();
		String dbName = null;
		// A group entry is created only for more than one object. Each drop then nests under it as
		// a sub-result.
		if (sqlObjs.size() > 1) {
			dbName = SQLObjectUtilities.getDatabase(sqlObjs.get(0)).getName();
			OperationCommand groupCmd = getGroupOperationCommand(profile,
					dbName);
			resultsViewAPI.createNewInstance(groupCmd, null);
			resultsViewAPI.getResultInstance(groupCmd).setMayHaveSubResults(
					true);
		}
		for (SQLObject myObj : sqlObjs) {
			dropObject(profile,myObj);
		}
		if (sqlObjs.size() > 1) {
			OperationCommand groupCmd = getGroupOperationCommand(profile,
					dbName);
			boolean noError = true;
			OperationCommand currentItemCommand;
			// Sub-results are matched to objects by index. The loop stops at the first status
			// other than STATUS_SUCCEEDED. Missing sub-commands are skipped, such as for objects handled by a
			// DropProvider extension, which creates none here.
			for (int i = 0; i < sqlObjs.size()
					&& noError; i++) {
				currentItemCommand = resultsViewAPI.getSubOperationCommand(
						groupCmd, i);
				if (currentItemCommand != null){
					noError = noError		
							&& resultsViewAPI.getResultInstance(
							currentItemCommand)
							.calculateStatus() == OperationCommand.STATUS_SUCCEEDED;
				}
			}

			if (noError) {
				ResultsViewAPI.getInstance().updateStatus(groupCmd,
						OperationCommand.STATUS_SUCCEEDED);
			} else {
				ResultsViewAPI.getInstance().updateStatus(groupCmd,
						OperationCommand.STATUS_FAILED);
			}
		}
	}
	
	public void dropObject(IConnectionProfile profile, SQLObject sqlObject){
		IConfigurationElement[] configElements;
		IDropSQLObject dropSQLObject = null;
		IExtensionRegistry pluginRegistry = Platform.getExtensionRegistry();
		// The registry is scanned again on every call.
		IExtensionPoint extensionPoint = pluginRegistry.getExtensionPoint("com.ibm.datatools.core.ui", "DropSQLObjects"); //$NON-NLS-1$ //$NON-NLS-2$
		IExtension[] extensions = extensionPoint.getExtensions();
		//we have to go through the existing extension points to check whether an extension point was defined
		//for the sqlobject that needs to be dropped
		extensionLoop:
		for (int i = 0; i < extensions.length; i++) {
			configElements = extensions[i].getConfigurationElements();
			for (int j = 0; j < configElements.length; j++) {
				if (configElements[j].getName().equals("DropProvider")) {
					//if the attribute objectClassname of this extension matches our object to be dropped
					String objectType = configElements[j].getAttribute("objectClassname");
					// This compares the exact runtime implementation class name, so subclasses and
					// interface names never match.
					if (objectType.equals(sqlObject.getClass().getName())){
						try {
							//get the drop class
							dropSQLObject = (IDropSQLObject) configElements[j].createExecutableExtension("class");
							if (dropSQLObject != null){
								// The first provider that instantiates wins. A failed
								// instantiation is logged and the search goes on.
								break extensionLoop;
							}
						} catch (CoreException e) {
							DMPlugin.getDefault().writeLog(IStatus.ERROR, IStatus.OK, e.getMessage(), e);
						}
						
					}
				}
			}
		}
		
		// No usable provider was found, so the drop falls back to generated DROP DDL.
		if (dropSQLObject == null){
			dropSQLObject(sqlObject,SQLObjectUtilities.getSchemaQualifiedName(sqlObjs.get(0)), profile);
		}
		else{
			dropSQLObject.dropSQLObject(sqlObject);
		}

	}

	/**
	 * Get the Database instance that the <code>schema</code> belongs to
	 * @param schema Schema whose database is looked up
	 * @return <code>Database</code> that the <code>schema</code> belongs to
	 * 
	 */
	public static Database getDatabase(Schema schema) {
		// A schema without a catalog is resolved through ModelHelper instead.
		return (schema.getCatalog() == null) 
					? ModelHelper.getDatabase(schema)
					: schema.getCatalog().getDatabase();
		
	}

	/**
	 * create an operation command for use by the output viewer
	 * 
	 * @param operationType
	 *            type of the operation
	 * @param displayName
	 *            name shown in the output viewer
	 * @param consumerName
	 *            consumer of the operation
	 * @param profileName
	 *            profile used by the operation
	 * @param databaseName
	 *            database used by the operation
	 * 
	 * @return non null OperationCommand instance
	 */

	protected OperationCommand createOperationCommand(int operationType,
			String displayName, String consumerName, String profileName,
			String databaseName) {
		OperationCommand opCommand = new OperationCommand(operationType,
				displayName, consumerName, profileName, databaseName);

		return opCommand;
	}

	private void showStatusMessage(OperationCommand command, String messageText) {
		ResultsViewAPI.getInstance().appendStatusMessage(command, messageText);
	}


	protected void displayMessage(OperationCommand opcmd, String aMessage) {
		// Locking on the command serializes appends made for the same command.
		synchronized (opcmd) {
			ResultsViewAPI.getInstance().appendStatusMessage(opcmd, aMessage);
		}
	}

	private void updateStatus(OperationCommand command, int newStatus) {
		ResultsViewAPI.getInstance().updateStatus(command, newStatus);
	}
	
	public OperationCommand getGroupOperationCommand(
			IConnectionProfile profile, String dbName) {
		// Created once and reused, so both calls in run() return the same instance. The profile
		// and database name from the first call stick.
		if (groupOperationCommand != null)
			return groupOperationCommand;

		groupOperationCommand = new OperationCommand(
				5, "Drop " + profile.getName() //$NON-NLS-1$
						+ " Objects", null, profile.getName(), dbName);//$NON-NLS-1$

		return groupOperationCommand;
	}	
	

}
