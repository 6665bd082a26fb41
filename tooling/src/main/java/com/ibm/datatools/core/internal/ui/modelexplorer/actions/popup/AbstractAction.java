package com.ibm.datatools.core.internal.ui.modelexplorer.actions.popup;

import com.ibm.datatools.core.DataToolsPlugin;
import com.ibm.datatools.core.ui.command.CommandFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.datatools.connectivity.sqm.core.containment.ContainmentService;
import org.eclipse.datatools.connectivity.sqm.core.containment.ContainmentServiceImpl;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.runtime.common.core.command.ICommand;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Base of the model explorer's popup actions: follows the explorer's selection, runs the action's
 * model command through the command manager, and selects what the command made.
 */
public abstract class AbstractAction extends Action implements ISelectionChangedListener {
	protected final CommandFactory commandFactory = CommandFactory.INSTANCE;
	protected final ContainmentService containmentService = ContainmentServiceImpl.INSTANCE;
	protected final DataToolsPlugin plugin = DataToolsPlugin.getDefault();
	protected ISelectionProvider selectionProvider;
	protected IStructuredSelection selection = StructuredSelection.EMPTY;
	protected Object m_selobj;

	public AbstractAction() {
		initialize();
	}

	/**
	 * Sets the action's image and texts; each action calls initializeAction here.
	 */
	public abstract void initialize();

	protected void initializeAction(ImageDescriptor image, ImageDescriptor disabledImage, String text, String toolTip) {
		setImageDescriptor(image);
		setDisabledImageDescriptor(disabledImage);
		setText(text);
		setToolTipText(toolTip);
	}

	public void selectionChanged(SelectionChangedEvent event) {
		selectionProvider = event.getSelectionProvider();
		ISelection s = event.getSelection();
		selection = s instanceof IStructuredSelection ? (IStructuredSelection) s : StructuredSelection.EMPTY;
		m_selobj = selection.getFirstElement();
	}

	/**
	 * The one selected element when exactly one is selected and it is of the given type, else null.
	 */
	protected Object getUniqueSelection(Class type) {
		return selection.size() == 1 && type.isInstance(m_selobj) ? m_selobj : null;
	}

	/**
	 * The selected elements of the given type, in selection order.
	 */
	protected List getMultipleSelection(Class type) {
		List list = new ArrayList();
		for (Iterator it = selection.iterator(); it.hasNext();) {
			Object o = it.next();
			if (type.isInstance(o))
				list.add(o);
		}
		return list;
	}

	protected void execute(final ICommand command) {
		plugin.getCommandManager().runCommand(new Runnable() {
			public void run() {
				try {
					command.execute(null, null);
				} catch (ExecutionException e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}

	/**
	 * Selects the element a command made, so the explorer shows it.
	 */
	protected void executePostAction(EObject element) {
		selectPostAction(element);
	}

	protected void selectPostAction(EObject element) {
		if (selectionProvider != null)
			selectionProvider.setSelection(new StructuredSelection(element));
	}

	public void dispose() {
		selectionProvider = null;
		selection = StructuredSelection.EMPTY;
		m_selobj = null;
	}
}
