/*
 * Creates an index on the table selected in the model explorer and fills in defaults.
 * selectionChanged enables the action for any base table, and for a view only when the database
 * definition supports view indexes. run executes an add-index command. Then, through the plugin
 * command manager, it marks the new index non-unique, adds the table's first column as its member,
 * renames the index from that column and calls the post action.
 */
package com.ibm.datatools.core.internal.ui.modelexplorer.actions.popup;

import com.ibm.datatools.core.DataToolsPlugin;
import com.ibm.datatools.core.internal.ui.command.IDataToolsCommand;
import com.ibm.datatools.core.internal.ui.util.CoreUIDebugOptions;
import com.ibm.datatools.core.internal.ui.util.logging.Logger;
import com.ibm.datatools.core.internal.ui.util.resources.ResourceLoader;
import com.ibm.datatools.core.preferences.PreferenceUtil;
import com.ibm.datatools.core.ui.icons.ImageDescription;
import com.ibm.datatools.internal.core.util.ModelHelper;

import java.util.ArrayList;

import org.eclipse.datatools.connectivity.sqm.core.definition.DatabaseDefinition;
import org.eclipse.datatools.modelbase.sql.constraints.Index;
import org.eclipse.datatools.modelbase.sql.constraints.IndexMember;
import org.eclipse.datatools.modelbase.sql.constraints.SQLConstraintsFactory;
import org.eclipse.datatools.modelbase.sql.schema.Database;
import org.eclipse.datatools.modelbase.sql.tables.BaseTable;
import org.eclipse.datatools.modelbase.sql.tables.Column;
import org.eclipse.datatools.modelbase.sql.tables.Table;
import org.eclipse.datatools.modelbase.sql.tables.ViewTable;
import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.SelectionChangedEvent;

public class AddTableIndexAction extends AbstractAction
{
	private static final String ADD_INDEX = ResourceLoader.DATATOOLS_CORE_UI_COMMAND_ADD_INDEX;
	private static final String TEXT = ResourceLoader.DATATOOLS_CORE_UI_NEW_TABLEINDEX;

	public void initialize()
	{
		ImageDescriptor descriptor = ImageDescription.getTableIndexDescriptor();
		initializeAction(descriptor, descriptor, TEXT, TEXT);
	}

	public void run()
	{
		try
		{
			final Table parentTable = (Table) getUniqueSelection(Table.class);
			final IDataToolsCommand cmd = commandFactory.createAddIndexCommand(ADD_INDEX, parentTable);
			execute(cmd);
			// The defaults are applied in a runnable handed to the command manager after execute,
			// so editing the created index is a separate step from the add command; reading the
			// affected objects inside the runnable depends on execute having run first.
			DataToolsPlugin.getDefault().getCommandManager().runCommand(new Runnable() {
				public void run()
				{
					if (cmd.getAffectedObjects().size() > 0)
					{
						Index index = (Index) cmd.getAffectedObjects().iterator().next();
						// Non-unique by default
						index.setUnique(false);

						// Add the first column of this table to the index by default
						EList columns = parentTable.getColumns();
						// A table with no columns keeps an index with no members and the name the
						// add command gave it; the post action still runs.
						if (!columns.isEmpty())
						{
							Column column = (Column) columns.get(0);
							IndexMember member = SQLConstraintsFactory.eINSTANCE.createIndexMember();
							member.setColumn(column);
							index.getMembers().add(member);
							// Reset the name based on the index column
							ArrayList colList = new ArrayList();
							// The column list holds only the first column, matching the single
							// member added above, so the preference-expanded name is built from
							// that column alone.
							colList.add(column);
							DatabaseDefinition def = DataToolsPlugin.getDefault().getDatabaseDefinitionRegistry().getDefinition(ModelHelper.getDatabase(parentTable.getSchema()));
							// Build a name unique among the table's existing indexes that
							// fits the database's maximum identifier length.
							int max = def.getMaximumIdentifierLength(index);
							String newName = commandFactory.createUniqueConstraintName(parentTable.getIndex(), 
							                                                           PreferenceUtil.getExpandedIndexString(parentTable, colList),
							                                                           max);
							index.setName(newName);
						}

						executePostAction(index);
					}
				}
			});
		}
		catch (Exception e)
		{
            Logger.log(this, e, CoreUIDebugOptions.LOG_ME);
		}
	}

	public void selectionChanged(SelectionChangedEvent event)
	{
		try
		{
			super.selectionChanged(event);

			boolean enabled = false;
			Table table = (Table) getUniqueSelection(Table.class);
			// A null selection leaves enabled false, and so does a table that is neither a base
			// table nor a view.
			if (table != null)
			{
				if (table instanceof BaseTable)
				{
					enabled = true;
				}
				else if (table instanceof ViewTable)
				{
					Database db = table.getSchema().getDatabase();
					// Unlike run, which resolves the definition from the schema through
					// ModelHelper, this looks it up by the database's vendor and version strings.
					DatabaseDefinition dbdef = DataToolsPlugin.getDefault().getDatabaseDefinitionRegistry().getDefinition(db.getVendor(), db.getVersion());
					if (dbdef.supportsViewIndex())
					{
						enabled = true;
					}
				}
			}
			setEnabled(enabled);
		}
		catch (Exception e)
		{
            Logger.log(this, e, CoreUIDebugOptions.LOG_ME);
		}
	}
}
