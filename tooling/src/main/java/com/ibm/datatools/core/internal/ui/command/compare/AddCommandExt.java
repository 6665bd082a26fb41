/*
 * Appends a value to a many-valued feature of an EMF object during a compare. Execute and undo
 * both flag the compare item's resource as modified, so either direction counts as an unsaved
 * change, and redo simply runs execute again.
 */
package com.ibm.datatools.core.internal.ui.command.compare;

import com.ibm.datatools.compare.CompareItem;
import com.ibm.datatools.core.internal.ui.command.DataToolsCommand;

import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;

/**
 * Adds a value to a many-valued feature of one side of a compare item, and marks the compared
 * models modified; undo takes it out again.
 */
public class AddCommandExt extends DataToolsCommand {
	private final CompareItem item;
	private final EObject owner;
	private final EStructuralFeature feature;
	private final Object value;

	public AddCommandExt(CompareItem item, String label, EObject owner, EStructuralFeature feature, Object value) {
		super(label);
		this.item = item;
		this.owner = owner;
		this.feature = feature;
		this.value = value;
	}

	@SuppressWarnings("unchecked")
	private List<Object> values() {
		// The feature must be many-valued: its value is cast to a list, and a single-valued
		// feature would fail here with a ClassCastException.
		return (List<Object>) owner.eGet(feature);
	}

	protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) {
		values().add(value);
		item.setResourceModified();
		return CommandResult.newOKCommandResult(value);
	}

	protected CommandResult doUndoWithResult(IProgressMonitor monitor, IAdaptable info) {
		// List.remove(Object) takes out the first element equal to value, so after adding c to [a,
		// b], undo gives back [a, b].
		values().remove(value);
		item.setResourceModified();
		return CommandResult.newOKCommandResult();
	}

	protected CommandResult doRedoWithResult(IProgressMonitor monitor, IAdaptable info) {
		return doExecuteWithResult(monitor, info);
	}
}
