/*
 * Overwrites one attribute of an EMF object with a given value and keeps the prior value so undo
 * can put it back. Execute and undo both flag the compare item's resource as modified.
 */
package com.ibm.datatools.core.internal.ui.command.compare;

import com.ibm.datatools.compare.CompareItem;
import com.ibm.datatools.core.internal.ui.command.DataToolsCommand;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;

/**
 * Sets an attribute of one side of a compare item to the other side's value, and marks the
 * compared models modified; undo sets the former value back.
 */
public class SetCommandExt extends DataToolsCommand {
	private final CompareItem item;
	private final EObject owner;
	private final EAttribute attribute;
	private final Object value;
	private Object oldValue;

	public SetCommandExt(CompareItem item, String label, EObject owner, EAttribute attribute, Object value) {
		super(label);
		this.item = item;
		this.owner = owner;
		this.attribute = attribute;
		this.value = value;
	}

	protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) {
		// The prior value is read on every execute, redo included, so undo after a redo restores
		// what stood just before that redo.
		oldValue = owner.eGet(attribute);
		owner.eSet(attribute, value);
		item.setResourceModified();
		// The result carries the changed object, not the value that was set.
		return CommandResult.newOKCommandResult(owner);
	}

	protected CommandResult doUndoWithResult(IProgressMonitor monitor, IAdaptable info) {
		owner.eSet(attribute, oldValue);
		item.setResourceModified();
		return CommandResult.newOKCommandResult();
	}

	protected CommandResult doRedoWithResult(IProgressMonitor monitor, IAdaptable info) {
		return doExecuteWithResult(monitor, info);
	}
}
