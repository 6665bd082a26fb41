/*
 * Synchronizes one compare item from one side to the other as an undoable command, recording every
 * sub-command it runs in nestedCommands. When both sides exist, it compares them and delegates to
 * SynchronizationCommandFactory. When the source side is missing, it deletes the target element
 * and clears that side of the item through ItemSetCommand. Otherwise it clones the source under
 * the opposite parent, registers the clones with ReverseDeleteCommand, fills unpaired items and
 * may move the clone into position. elementMap, unpairedMap and rootItem are cleared after
 * execution; undo replays nestedCommands backwards and redo replays them forwards.
 */
package com.ibm.datatools.core.internal.ui.command.compare;

import com.ibm.datatools.compare.CompareItem;
import com.ibm.datatools.compare.DataModelComparator;
import com.ibm.datatools.core.DataToolsPlugin;
import com.ibm.datatools.core.internal.ui.command.DataToolsCommand;
import com.ibm.datatools.core.internal.ui.command.ReverseDeleteCommand;
import com.ibm.datatools.core.ui.command.CommandFactory;
import com.ibm.datatools.internal.core.util.CloneUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.datatools.connectivity.sqm.core.containment.ContainmentServiceImpl;
import org.eclipse.datatools.modelbase.sql.tables.Column;
import org.eclipse.datatools.modelbase.sql.tables.SQLTablesPackage;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.common.core.command.ICommand;

public class ElementItemCloneCommand extends DataToolsCommand{

    private boolean leftToRight;
    private CompareItem item;
    /**
     * Pairs source elements with their counterparts on the other side; it is passed to CloneUtil
     * when cloning and read again by addClonedItemSetCommands.
     */
    private Map elementMap;
    /**
     * Maps an element to the CompareItem that holds it without a partner; entries whose key
     * appears in elementMap get their empty side filled.
     */
    private Map unpairedMap;
    /**
     * Sub-commands in execution order; each is added only after it ran, and undo and redo replay
     * exactly this list.
     */
    private List nestedCommands = new LinkedList();
    private boolean cloneCrossModelReference;
    private Properties options;
    /**
     * When set, execution rebuilds both maps from a SynchronizationInfo instead of using the maps
     * passed to the constructor.
     */
    private CompareItem rootItem; 
              
    public ElementItemCloneCommand(String label, CompareItem item, boolean leftToRight, Map elementMap, Map unpairedMap, boolean cloneCrossModelReference) {
        super(label);
        this.leftToRight = leftToRight;
        this.item = item;
        this.elementMap = elementMap;
        this.unpairedMap = unpairedMap;
        this.cloneCrossModelReference = cloneCrossModelReference;
    }
    
    public ElementItemCloneCommand(String label, CompareItem item, boolean leftToRight, Map elementMap, Map unpairedMap, boolean cloneCrossModelReference, Properties options) {
        this( label,  item,  leftToRight,  elementMap,  unpairedMap,  cloneCrossModelReference);
        this.options = options;
    }
    public void setRootItem(CompareItem rootItem) {
        this.rootItem = rootItem;
    }
    
    
    /**
     * Decides whether a left-to-right clone should be moved to its source index. Without options,
     * or when the append-new-columns option is not true, the answer is true. With append on,
     * non-column elements are still moved, while columns are moved only if the key-column-order
     * option is true and the column is in the primary key. For example, append=true,
     * keyOrder=false and a Column give false. Option values present under these keys must be
     * Boolean objects, or the cast throws.
     */
    public static boolean isMoveItemNeeded(CompareItem item, Properties options) {
        boolean isMoveNeeded = true;
        
        // 1. check the transform options
        if (options != null) {
            Object appendNewColumns = options.get(CompareConstants.TRANSFORM_TO_PHYSICAL_APPEND_NEW_COLUMNS);
            Object keyColumnOrder = options.get(CompareConstants.TRANSFORM_TO_PHYSICAL_KEY_COLUMN_ORDER);
            EObject leftObj = item.getLeft();       
            if (appendNewColumns  != null && ((Boolean)appendNewColumns).booleanValue()) {
                if (keyColumnOrder != null && ((Boolean)keyColumnOrder).booleanValue()) {                
                    // 2. check for primary key only for move
                    if (leftObj != null && SQLTablesPackage.eINSTANCE.getColumn().isSuperTypeOf(leftObj.eClass())) {
                        Column col = (Column)leftObj;
                        if (col.isPartOfPrimaryKey()) { 
                            isMoveNeeded = true;
                        } else {
                            isMoveNeeded = false;
                        }
                            
                    } else {
                        isMoveNeeded = true;
                    }
                } else {
                    if ( leftObj != null && SQLTablesPackage.eINSTANCE.getColumn().isSuperTypeOf(leftObj.eClass())) {
                        isMoveNeeded = false;
                    } else {
                        isMoveNeeded = true;
                    }              
                }
            }            
        }
        
        return isMoveNeeded;
        
    }

    protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) {
        if (monitor.isCanceled()) {
            return CommandResult.newCancelledCommandResult();
        }
        // The item name only labels the progress monitor.
        monitor.setTaskName("Clone "+item.getName()); //$NON-NLS-1$
        try {
            // A fresh SynchronizationInfo supplies both maps, and the model root of the source
            // side is paired with the target side's root before any cloning.
            if (rootItem != null) {
                SynchronizationCommandFactory.SynchronizationInfo syncInfo = new SynchronizationCommandFactory.SynchronizationInfo(rootItem, item, leftToRight, cloneCrossModelReference);
                elementMap = syncInfo.getElementMap();
                unpairedMap = syncInfo.getUnpairedMap();
                CompareItem root = item.getRootItem();
                
                EObject src = leftToRight ? root.getLeft() : root.getRight();
                EObject tgt = leftToRight ? root.getRight() : root.getLeft();
                EObject srcRoot = ContainmentServiceImpl.INSTANCE.getRootElement(src);
                EObject tgtRoot = ContainmentServiceImpl.INSTANCE.getRootElement(tgt);
                elementMap.put(srcRoot, tgtRoot);
            }
            // Both sides present: the differences inside the pair come from a new comparison and
            // are synced by one nested command. No difference, or no command for it, means there
            // is nothing to do.
            if (item.getLeft() != null && item.getRight() !=null) {
                CompareItem difference = DataModelComparator.getInstance().compare(item.getLeft(), item.getRight(), null);
                if (difference == null) {
                    return CommandResult.newOKCommandResult();
                }
                ICommand cmd = SynchronizationCommandFactory.createSynchronizationCommand(difference, elementMap, unpairedMap, leftToRight, cloneCrossModelReference, options);
                if (cmd == null) {
                    return CommandResult.newOKCommandResult();
                }
                try {
                    cmd.execute(monitor, info);
                    // Recorded only after a successful execute, so undo never reverses a command
                    // that did not run.
                    nestedCommands.add(cmd);
                } catch (ExecutionException ee){
                    return CommandResult.newErrorCommandResult(ee);
                }
                return CommandResult.newOKCommandResult(nestedCommands);
            } else if (item.getLeft() == null && item.getRight() == null) {
                return CommandResult.newOKCommandResult();            
            }
            if (leftToRight) {
                EObject source = item.getLeft();
                // The source side is gone, so the matching right element is deleted. A failing
                // delete aborts with its error, while a failing item update afterwards is ignored.
                if (source == null) {
                    ICommand cmd = CommandFactory.INSTANCE.createDeleteCommand(getLabel(), item.getRight());
                    try {
                        cmd.execute(monitor, info);
                        nestedCommands.add(cmd);
                    } catch (ExecutionException e) {
                        return CommandResult.newErrorCommandResult(e);
                    }
                    // add command to set item.right to null
                    cmd = new ItemSetCommand(getLabel(), item, null, false);
                    try {
                        cmd.execute(monitor, info);
                        nestedCommands.add(cmd);
                    } catch (ExecutionException e) {}                    
                } else {
                    // The source already has a counterpart in elementMap, so it is not cloned a
                    // second time.
                    EObject mapped = CloneUtil.findMappedElement(source, elementMap);
                    if (mapped != null) {
                        return CommandResult.newOKCommandResult();
                    }
                    // The clone goes under the parent item's right-side element.
                    EObject target = item.getParent().getRight();
                    EObject[] cloned = (EObject[])null;
                    //special case
                    if (isGeneralization(source)) {
                        cloned = CloneUtil.cloneWithElementMap(target, source, elementMap, false, false, true);
                    } else {
                        cloned = CloneUtil.cloneWithElementMap(target, source, elementMap, cloneCrossModelReference);
                    }
                    // Each helper executes its commands at once and appends them, so
                    // nestedCommands keeps the order that undo must reverse.
                    addReverseDeleteCommands(cloned, monitor);
                    addClonedItemSetCommands(monitor);
                    // In this direction the move depends on the transform options; the
                    // right-to-left branch below always attempts it.
                    if (isMoveItemNeeded(item, options)) {
                        ICommand mvcmd = CommandUtilities.createMoveCommand(source, cloned, monitor, info);
                        if (mvcmd != null) {
                            nestedCommands.add(mvcmd);
                        }
                    }

                }
            } else {
                //right to left
                EObject source = item.getRight();
                if (source == null) {
                    // Mirror of the left-to-right case: the left element is deleted and the item's
                    // left side cleared.
                    ICommand cmd = CommandFactory.INSTANCE.createDeleteCommand(getLabel(), item.getLeft());
                    try {
                        cmd.execute(monitor, info);
                        nestedCommands.add(cmd);
                    } catch (ExecutionException e) {
                        return CommandResult.newErrorCommandResult(e);
                    }
                    // add command to set item.left to null
                    cmd = new ItemSetCommand(getLabel(), item, null, true);
                    try {
                        cmd.execute(monitor, info);
                        nestedCommands.add(cmd);
                    } catch (ExecutionException e) {}                    
                } else {
                    EObject mapped = CloneUtil.findMappedElement(source, elementMap);
                    if (mapped != null) {
                        return CommandResult.newOKCommandResult();
                    }
                    // The clone goes under the parent item's left-side element.
                    EObject target = item.getParent().getLeft();
                    EObject[] cloned = (EObject[])null;

                    //special case
                    if (isGeneralization(source)) {
                        cloned = CloneUtil.cloneWithElementMap(target, source, elementMap, false, false, true);
                    } else {
                        cloned = CloneUtil.cloneWithElementMap(target, source, elementMap, cloneCrossModelReference);
                    }
                    addReverseDeleteCommands(cloned, monitor);
                    addClonedItemSetCommands(monitor);
                    ICommand mvcmd = CommandUtilities.createMoveCommand(source, cloned, monitor, info);
                    if (mvcmd != null) {
                        nestedCommands.add(mvcmd);
                    }
                }               
                
            }
            return CommandResult.newOKCommandResult(nestedCommands);
        } catch (ExecutionException ee) {
            // A failed reverse delete or item set of the clone ends the command with its error.
            return CommandResult.newErrorCommandResult(ee);
        } finally {
            // Cleared on every exit path, so after execution only nestedCommands is kept for undo
            // and redo.
            elementMap = null;
            unpairedMap = null;
            rootItem = null;
        }
    }

    /**
     * Matches by EClass name rather than by type, so any class named Generalization qualifies.
     */
    private boolean isGeneralization(EObject source) {
        boolean isGeneralization = false;
        if (source != null && "Generalization".equals(source.eClass().getName())) {
            isGeneralization = true;
        }    
        return isGeneralization;
    }

    @Override
    protected CommandResult doUndoWithResult(IProgressMonitor monitor, IAdaptable info) {        
        // Undo runs in reverse order; the first failure stops the remaining undos and is reported.
        final ListIterator it = nestedCommands.listIterator(nestedCommands.size());
        final IProgressMonitor undoMonitor = monitor;
        final IAdaptable undoInfo = info;
        final ExecutionException[] undoFailure = new ExecutionException[1];
        // The loop runs through the plugin command manager's runCommand. The Runnable cannot throw
        // ExecutionException, so the failure is carried out in the one-element array.
        DataToolsPlugin.getDefault().getCommandManager().runCommand(new Runnable() {
            public void run() {
                try {                
                    while (it.hasPrevious()) {
                        ((ICommand)it.previous()).undo(undoMonitor, undoInfo);
                    }
                } catch (ExecutionException ee) {
                    undoFailure[0] = ee;
                }
                
            }
        });
        // The item is marked modified whether or not an undo failed.
        item.setResourceModified();
        if (undoFailure[0] != null) {
            return CommandResult.newErrorCommandResult(undoFailure[0]);
        }
        return CommandResult.newOKCommandResult();
    }
    
    @Override
    protected CommandResult doRedoWithResult(IProgressMonitor monitor, IAdaptable info) {
        // Redo replays in the original execution order and stops at the first failure.
        final Iterator it = nestedCommands.iterator();
        final IProgressMonitor redoMonitor = monitor;
        final IAdaptable redoInfo = info;
        final ExecutionException[] redoFailure = new ExecutionException[1];
        DataToolsPlugin.getDefault().getCommandManager().runCommand(new Runnable() {
            public void run() {
                try {
                    while (it.hasNext()) {
                        ((ICommand)it.next()).redo(redoMonitor, redoInfo);
                    }
                } catch (ExecutionException ee) {
                    redoFailure[0] = ee;
                }
            }
        });
        item.setResourceModified();
        if (redoFailure[0] != null) {
            return CommandResult.newErrorCommandResult(redoFailure[0]);
        }
        return CommandResult.newOKCommandResult();
    }
    
    /**
     * Registers the clones for undo with one executed ReverseDeleteCommand each, run with null
     * info. Duplicates collapse in the set; for example, clones {table, a column of that table}
     * leave only the table.
     */
    private void addReverseDeleteCommands(EObject[] objs, IProgressMonitor monitor) throws ExecutionException {
        Set set = new HashSet();
        for (int i=0; i<objs.length; i++) {
            set.add(objs[i]);
        }
        // keep only the top-most cloned objects; drop those contained in another cloned object
        Iterator it = set.iterator();
        while (it.hasNext()) {
            EObject o = (EObject)it.next();
            if (o != null) {
                Iterator c = ContainmentServiceImpl.INSTANCE.getAllContainers(o).iterator();
                while (c.hasNext()) {
                    if (set.contains(c.next())) {
                        // Removing through the iterator keeps the HashSet walk valid.
                        it.remove();
                        break;
                    }
                }
                
            }
        }
        
        it = set.iterator();
        while (it.hasNext()) {
            EObject o = (EObject)it.next();
            if (o != null) {
                ICommand cmd = new ReverseDeleteCommand(getLabel(), o);
                cmd.execute(monitor, null);
                nestedCommands.add(cmd);           
            }
        }        
       
    }
    
    /**
     * For each unpaired element that now has a counterpart in elementMap, fills the missing side
     * of its CompareItem. A failing ItemSetCommand throws out of here and ends execution with its
     * error.
     */
    private void addClonedItemSetCommands(IProgressMonitor monitor) throws ExecutionException {
        Iterator it = unpairedMap.keySet().iterator();
        while (it.hasNext()) {

            EObject key = (EObject)it.next();
            if (elementMap.containsKey(key)) {               
                CompareItem item = (CompareItem)unpairedMap.get(key);
                EObject v = (EObject)elementMap.get(key);
                // If the key is not the item's left element, the mapped value is written to the
                // left side; otherwise it goes to the right.
                ItemSetCommand cmd = new ItemSetCommand(getLabel(), item, v, key != item.getLeft());
                cmd.execute(monitor, null);
                nestedCommands.add(cmd);
            }
        }
    }    
}
