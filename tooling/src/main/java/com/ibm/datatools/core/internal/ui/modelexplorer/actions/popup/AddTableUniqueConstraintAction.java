/*
 * Adds a unique constraint to the base table chosen in the model explorer, using the table's first
 * column as its default member. run executes the add-unique-constraint command from the shared
 * factory and reads the created constraint from the command's affected objects. It adds the column
 * directly to the constraint's members and passes the constraint to the post action; failures are
 * logged.
 */
package com.ibm.datatools.core.internal.ui.modelexplorer.actions.popup;

import com.ibm.datatools.core.internal.ui.command.IDataToolsCommand;
import com.ibm.datatools.core.internal.ui.util.CoreUIDebugOptions;
import com.ibm.datatools.core.internal.ui.util.logging.Logger;
import com.ibm.datatools.core.internal.ui.util.resources.ResourceLoader;
import com.ibm.datatools.core.ui.icons.ImageDescription;

import org.eclipse.datatools.modelbase.sql.constraints.UniqueConstraint;
import org.eclipse.datatools.modelbase.sql.tables.BaseTable;
import org.eclipse.datatools.modelbase.sql.tables.Column;
import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.resource.ImageDescriptor;

public class AddTableUniqueConstraintAction  extends AbstractAction 
{
    private static final String ADD_UNIQUE_CONSTRAINT = ResourceLoader.DATATOOLS_CORE_UI_COMMAND_ADD_UNIQUE_CONSTRAINT;
    private static final String TEXT = ResourceLoader.DATATOOLS_CORE_UI_NEW_UNIQUECONSTRAINT;

	// Initialize
	public void initialize()
	{
		ImageDescriptor descriptor = ImageDescription.getUniqueConstraintDescriptor();
		initializeAction(descriptor, descriptor, TEXT, TEXT);
	}

	// Operation
	public void run()
	{
		try
		{
			BaseTable table = (BaseTable)getUniqueSelection(BaseTable.class);
			
			// create command
			IDataToolsCommand cmd;
			// The command is assigned inside the execute call so it can be read afterwards; here
			// the member is added straight after execute, not through a command manager runnable
			// as in the index action.
			execute(cmd = commandFactory.createAddUniqueConstraintCommand(ADD_UNIQUE_CONSTRAINT, table));
			// Add the first column of this table as a member, by default
			if (cmd.getAffectedObjects().size() > 0)
			{
                UniqueConstraint cc = (UniqueConstraint) cmd.getAffectedObjects().iterator().next();
				EList columns = table.getColumns();
				if (!columns.isEmpty())
				{
					Column column = (Column) columns.get(0);
					cc.getMembers().add(column);
				}
                
                super.executePostAction(cc);
			}
		}
		catch (Exception e)
		{
            Logger.log(this, e, CoreUIDebugOptions.LOG_ME);
		}
	}
	
}
