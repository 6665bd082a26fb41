/*
 * Deletes the objects selected in the model explorer, asking the user about each one.
 * selectionChanged enables the action only when every selected element is an EObject that the
 * containment service can place in a container. run works under a busy cursor: it composes one
 * delete command per confirmed object into a single composite command, executes it, and then
 * selects a remembered container.
 */
package com.ibm.datatools.core.internal.ui.modelexplorer.actions.popup;

import com.ibm.datatools.core.internal.ui.command.DataToolsCompositeCommand;
import com.ibm.datatools.core.internal.ui.util.CoreUIDebugOptions;
import com.ibm.datatools.core.internal.ui.util.logging.Logger;
import com.ibm.datatools.core.internal.ui.util.resources.ResourceLoader;
import com.ibm.datatools.core.ui.command.CommandFactory;
import com.ibm.datatools.core.ui.icons.ImageDescription;
import com.ibm.datatools.core.ui.plugin.DMPlugin;

import java.text.MessageFormat;
import java.util.Iterator;

import org.eclipse.datatools.modelbase.sql.schema.Comment;
import org.eclipse.datatools.modelbase.sql.schema.SQLObject;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;

public class DeleteAction extends AbstractAction
{
	private static final String DELETE_LABEL = ResourceLoader.DATATOOLS_CORE_UI_COMMAND_DELETE;
	private static final String DELETE = ResourceLoader.DATATOOLS_CORE_UI_DELETE;
	private static final String EMPTY_STRING = ""; //$NON-NLS-1$

	/**
	 * An empty structured selection passes the loop and returns true; the first element that is
	 * not an EObject, or has no container, fails the whole selection.
	 */
	private boolean isSelectionOK(ISelection selection)
	{
        if(selection instanceof IStructuredSelection)
        {
        	Iterator iterator = ((IStructuredSelection) selection).iterator();
        	while (iterator.hasNext())
        	{
        		Object current = iterator.next();
        		if (current instanceof EObject)
        		{
        			EObject container = containmentService.getContainer((EObject)current);
        			if (container == null)
        			{
        				return false;
        			}
        		}
        		else
        			return false;
        	}
        	//return true only if all are ok
        	return true;
        }
        else
        {
            return false;
        }
	}
	
	public void initialize()
	{		
		ImageDescriptor descriptor = ImageDescription.getDeleteDescriptor();
		initializeAction(descriptor, descriptor, DELETE, DELETE);
	}
	
	public void selectionChanged(SelectionChangedEvent event)
	{
		setEnabled(isSelectionOK(event.getSelection()));
        super.selectionChanged(event);
	}	

	public void run()
	{
		// Show a busy cursor while the delete runs
		BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
			public void run()
			{
				try
				{
					EObject parent = null;
					
					DataToolsCompositeCommand cmd = new DataToolsCompositeCommand(DELETE_LABEL);
					Iterator i = getMultipleSelection(EObject.class).iterator();
					while (i.hasNext())
					{
						EObject object = (EObject) i.next();
						// Remember a container to select once the objects are deleted
						if (parent == null || object.equals(parent))
						{
							parent = containmentService.getContainer(object);
						}
						 	
						// Each confirmation is its own dialog, asked in selection order; if every
						// one is declined, the empty composite is still executed and the container
						// is still selected.
						if( object != null && confirmDelete(object) )
						{ 
							cmd.compose(CommandFactory.INSTANCE.createDeleteCommand(DELETE_LABEL, object));
						}
					}
					
					execute(cmd);
					if (parent != null)
					{
						// super is qualified with the outer class because this call runs inside
						// the anonymous Runnable.
						DeleteAction.super.selectPostAction(parent);
					}
				}
				catch (Exception e)
				{
                    Logger.log(this, e, CoreUIDebugOptions.LOG_ME);
				}
			}
		});
	}
	
	protected boolean confirmDelete(EObject item) 
	{
        boolean confirm = false;
        if (item!=null)
        {
			String obj = null;
            // Only SQL objects and comments raise the dialog; any other item returns false without
            // asking, so it is never deleted.
            if (item instanceof SQLObject || item instanceof Comment)
            {                                
                obj = getDeleteObjectLabel(item);
                String message = MessageFormat.format(ResourceLoader.DATATOOLS_CORE_UI_DELETE_CONFIRM_MESSAGE, obj); 
                confirm =  MessageDialog.openQuestion(DMPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(),
                        ResourceLoader.DATATOOLS_CORE_UI_DELETE_CONFIRM_TITLE, message);
            }             
        }
        
        return confirm;
    }
	
	protected String getDeleteObjectLabel(EObject obj)
	{
		// Comments are labelled by their description and SQL objects by their name, and this text
		// fills the placeholder in the confirmation message.
		if( obj instanceof Comment)
			return ((Comment) obj).getDescription();
		else if(obj instanceof SQLObject)
			return ((SQLObject) obj).getName();
		else
			return EMPTY_STRING;
	}
	
}
