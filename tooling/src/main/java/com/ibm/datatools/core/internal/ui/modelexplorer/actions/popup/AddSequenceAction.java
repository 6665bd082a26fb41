/*
 * Adds a new sequence to the schema picked in the model explorer popup menu. initialize sets the
 * sequence icon and label. selectionChanged enables the action only when the first selected
 * element is a schema whose database definition supports sequences. run builds an add-sequence
 * command from the shared command factory, executes it and hands the created sequence to the
 * post-action step.
 */
package com.ibm.datatools.core.internal.ui.modelexplorer.actions.popup;

import com.ibm.datatools.core.internal.ui.command.IDataToolsCommand;
import com.ibm.datatools.core.internal.ui.util.CoreUIDebugOptions;
import com.ibm.datatools.core.internal.ui.util.logging.Logger;
import com.ibm.datatools.core.internal.ui.util.resources.ResourceLoader;
import com.ibm.datatools.core.ui.icons.ImageDescription;
import com.ibm.datatools.internal.core.util.ModelHelper;

import org.eclipse.datatools.modelbase.sql.schema.Database;
import org.eclipse.datatools.modelbase.sql.schema.Schema;
import org.eclipse.datatools.modelbase.sql.schema.Sequence;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

public class AddSequenceAction extends AbstractAction
{
	private static final String COMMAND = ResourceLoader.DATATOOLS_CORE_UI_COMMAND_ADD_SEQUENCE;
	private static final String TEXT = ResourceLoader.DATATOOLS_CORE_UI_NEW_SEQUENCE;

	public void initialize()
	{
		ImageDescriptor descriptor = ImageDescription.getSequenceDescriptor();
		initializeAction(descriptor, descriptor, TEXT, TEXT);
	}
	
	public void selectionChanged(SelectionChangedEvent event) 
	{
        super.selectionChanged(event);
        // super.selectionChanged runs first so the inherited selection state is updated before
        // enablement is worked out; a non-structured selection or a first element that is not a
        // schema leaves the action disabled.
        setEnabled(isSequenceFriendly(event.getSelection()));
	}	
	
	public void run()
	{
		try
		{
			Schema schema = (Schema) getUniqueSelection(Schema.class);

			IDataToolsCommand cmd = commandFactory.createAddSequenceCommand(COMMAND, schema);
			execute(cmd);
			// The command reports what it created through its affected objects, and when that
			// collection is empty no post action runs; any exception from the lookup, the cast or
			// the command is logged rather than thrown.
			if (cmd.getAffectedObjects().size() > 0)
			{
				Sequence sequence = (Sequence) cmd.getAffectedObjects().iterator().next();
				super.executePostAction(sequence);
			}
			
		}
		catch (Exception e)
		{
            Logger.log(this, e, CoreUIDebugOptions.LOG_ME);
		}
	}

	private boolean isSequenceFriendly(ISelection selection)
	{
		if (selection instanceof IStructuredSelection)
		{
			Object object = ((IStructuredSelection) selection).getFirstElement();
			if (object instanceof Schema)
			{
				Database database = ModelHelper.getDatabase((Schema) object);
                return plugin.getDatabaseDefinitionRegistry().getDefinition(database).supportsSequence();
			}
		}		
		
		return false;
	}
}
