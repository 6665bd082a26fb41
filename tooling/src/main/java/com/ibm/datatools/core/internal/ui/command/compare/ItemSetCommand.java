/*
 * Sets one side of a CompareItem to a new element as an undoable command. A non-null value that is
 * not in any resource is attached by adding its top container to the resource of the root item's
 * element on the same side. A null value also detaches the item from its parent's children,
 * remembering the parent and index. Undo restores the old value and reinserts the item at that
 * index, and redo repeats both steps.
 */
package com.ibm.datatools.core.internal.ui.command.compare;

import com.ibm.datatools.compare.CompareItem;
import com.ibm.datatools.core.internal.ui.command.DataToolsCommand;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;

public class ItemSetCommand extends DataToolsCommand {
    private CompareItem item;
    private CompareItem parent;
    private EObject newValue;
    private EObject oldValue;
    private boolean isLeft;
    private boolean removeItem = false;
    private int index;
    
    public ItemSetCommand(String label, CompareItem item, EObject v, boolean isLeft) {
        super(label);
        this.item = item;
        this.newValue = v;
        this.isLeft = isLeft;
        // The old value is captured when the command is built, so undo restores the side as it was
        // then, not as it was at execution.
        oldValue = isLeft ? item.getLeft() : item.getRight();
    }
    
    /**
     * Parent and index are read before removal so that addItem can put the item back at the same
     * position.
     */
    private void removeItem() {
        removeItem = true;
        index = item.getParent().getChildren().indexOf(item);
        parent = item.getParent();
        parent.getChildren().remove(item);
        item.setParent(null);
        
    }
    
    private void addItem() {
        item.setParent(parent);
        parent.getChildren().add(index, item);

    }
    
    protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) {
        if (isLeft) {
            if (newValue != null) {
                item.setLeft(newValue);
                if (newValue.eResource() == null) {
                    EObject parent = newValue;
                    // Climbs to the top container so the whole detached tree is added to the
                    // resource, not just newValue.
                    while ( parent.eContainer() != null) {
                        parent = parent.eContainer();
                    }
                    CompareItem root = item;
                    while (root.getParent() != null) {
                        root = root.getParent();
                    }
                    // Attaches only when the root item's left element itself lives in a resource;
                    // otherwise the new value stays outside any resource.
                    if (root.getLeft().eResource() != null) {
                        root.getLeft().eResource().getContents().add(parent);
                    }
                }
            } else {
                // Detaching comes before clearing the side; both steps are reversed together by
                // undo.
                removeItem();
                item.setLeft(null);
            }
        
        } else {
            if (newValue != null) {
                item.setRight(newValue);
                if (newValue.eResource() == null) {
                    EObject parent = newValue;
                    while ( parent.eContainer() != null) {
                        parent = parent.eContainer();
                    }
                    CompareItem root = item;
                    while (root.getParent() != null) {
                        root = root.getParent();
                    }
                    if (root.getRight().eResource() != null) {
                        root.getRight().eResource().getContents().add(parent);
                    }
                }
            } else {
                removeItem();
                item.setRight(null);
            }
        }
        item.setResourceModified();
        return CommandResult.newOKCommandResult(item);
    }
    
    @Override
    protected CommandResult doUndoWithResult(IProgressMonitor monitor, IAdaptable info) {
        if (isLeft) {
            item.setLeft(oldValue);
        } else {
            item.setRight(oldValue);
        }
        if (removeItem) {
            // Reinserts the item at its old index under its old parent.
            addItem();
        }
        item.setResourceModified();
        return CommandResult.newOKCommandResult();
    }
        
    @Override
    protected CommandResult doRedoWithResult(IProgressMonitor monitor, IAdaptable info) {
        if (isLeft) {
            item.setLeft(newValue);
        } else {
            item.setRight(newValue);
        }
        if (removeItem) {
            // Redo detaches again and reads the index afresh.
            removeItem();
        }
        item.setResourceModified();
        return CommandResult.newOKCommandResult();
    }
}
