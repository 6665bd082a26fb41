/*
 * Copies one reference from a source EMF object to its target counterpart, translating each
 * referenced element through the element map. A many-valued reference is rebuilt as a list, and a
 * single one is set directly. Execute stores the target's prior value in oldValue, which undo
 * writes back, and both flag the compare item's resource as modified. Redo reruns execute, so it
 * records the prior value anew.
 */
package com.ibm.datatools.core.internal.ui.command.compare;

import com.ibm.datatools.compare.CompareItem;
import com.ibm.datatools.core.internal.ui.command.DataToolsCommand;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;

/**
 * Makes a reference of the target side point where the source side's does: each referenced
 * element is taken through the element map (source element to its target counterpart); one the map
 * lacks is kept as is when cross-model references are cloned, else left out. Undo restores the
 * former value.
 */
public class ReferenceItemCloneCommand extends DataToolsCommand {
	private final CompareItem item;
	private final EObject source;
	private final EObject target;
	private final EReference reference;
	private final Map elementMap;
	private final boolean cloneCrossModelReference;
	private boolean leftToRight = true;
	private CompareItem rootItem;
	private Object oldValue;

	public ReferenceItemCloneCommand(String label, CompareItem item, EObject source, EObject target, EReference reference,
			Map elementMap, Map unpairedMap, boolean cloneCrossModelReference) {
		super(label);
		this.item = item;
		this.source = source;
		this.target = target;
		this.reference = reference;
		this.elementMap = elementMap;
		this.cloneCrossModelReference = cloneCrossModelReference;
	}

	public void setLeftToRight(boolean leftToRight) {
		this.leftToRight = leftToRight;
	}

	public void setRootItem(CompareItem rootItem) {
		this.rootItem = rootItem;
	}

	/**
	 * Translates one referenced element: null stays null, a mapped element becomes its map value,
	 * and an unmapped one is kept only when cross-model references are cloned. With the map
	 * {a→a'}, a gives a', and an unmapped x gives x or null.
	 */
	private Object mapped(Object value) {
		if (value == null || elementMap.containsKey(value))
			return value == null ? null : elementMap.get(value);
		return cloneCrossModelReference ? value : null;
	}

	@SuppressWarnings("unchecked")
	protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) {
		Object value = source.eGet(reference);
		if (reference.isMany()) {
			List<Object> targetValues = (List<Object>) target.eGet(reference);
			// The prior list is copied because the live list is cleared below, and undo needs its
			// former contents.
			oldValue = new ArrayList<Object>(targetValues);
			List<Object> newValues = new ArrayList<Object>();
			for (Object v : (List<Object>) value) {
				Object m = mapped(v);
				// Elements that translate to null are left out, so sources [a, x], with only a
				// mapped and no cross-model cloning, give targets [a'].
				if (m != null)
					newValues.add(m);
			}
			targetValues.clear();
			targetValues.addAll(newValues);
		} else {
			oldValue = target.eGet(reference);
			target.eSet(reference, mapped(value));
		}
		item.setResourceModified();
		return CommandResult.newOKCommandResult(target);
	}

	@SuppressWarnings("unchecked")
	protected CommandResult doUndoWithResult(IProgressMonitor monitor, IAdaptable info) {
		if (reference.isMany()) {
			List<Object> targetValues = (List<Object>) target.eGet(reference);
			targetValues.clear();
			targetValues.addAll((List<Object>) oldValue);
		} else {
			target.eSet(reference, oldValue);
		}
		item.setResourceModified();
		return CommandResult.newOKCommandResult();
	}

	protected CommandResult doRedoWithResult(IProgressMonitor monitor, IAdaptable info) {
		return doExecuteWithResult(monitor, info);
	}
}
