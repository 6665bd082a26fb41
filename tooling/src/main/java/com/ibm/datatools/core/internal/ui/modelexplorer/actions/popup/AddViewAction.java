/*
 * Adds a new view to the schema selected in the model explorer. run executes an add-view command
 * built from the shared command factory for that schema. When the command reports an affected
 * object, run casts the first one to a view and passes it to the post action; any exception is
 * logged.
 */
package com.ibm.datatools.core.internal.ui.modelexplorer.actions.popup;

import com.ibm.datatools.core.internal.ui.command.IDataToolsCommand;
import com.ibm.datatools.core.internal.ui.util.CoreUIDebugOptions;
import com.ibm.datatools.core.internal.ui.util.logging.Logger;
import com.ibm.datatools.core.internal.ui.util.resources.ResourceLoader;

import org.eclipse.datatools.connectivity.sqm.core.internal.ui.icons.ImageDescription;
import org.eclipse.datatools.modelbase.sql.schema.Schema;
import org.eclipse.datatools.modelbase.sql.tables.ViewTable;
import org.eclipse.jface.resource.ImageDescriptor;

public class AddViewAction extends AbstractAction 
{
	private static final String ADD_VIEW = ResourceLoader.DATATOOLS_CORE_UI_COMMAND_ADD_VIEW;
	private static final String TEXT = ResourceLoader.DATATOOLS_CORE_UI_NEW_VIEW;

	public void initialize()
	{
		ImageDescriptor descriptor = ImageDescription.getViewDescriptor();
		initializeAction(descriptor, descriptor, TEXT, TEXT);
	}
	
	public void run()
	{
		try
		{
			Schema schema = (Schema) getUniqueSelection(Schema.class);
			IDataToolsCommand cmd = commandFactory.createAddViewCommand(ADD_VIEW, schema);
			execute(cmd);
			// An empty affected-objects collection means no view was created, so the post action
			// is skipped.
			if (cmd.getAffectedObjects().size() > 0)
			{
				ViewTable view = (ViewTable) cmd.getAffectedObjects().iterator().next();
				super.executePostAction(view);
			}
		}
		catch (Exception e)
		{
            Logger.log(this, e, CoreUIDebugOptions.LOG_ME);
		}
	}
}
