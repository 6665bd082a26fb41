/*
 * Makes a target element take the same list position as its counterpart on the source side after
 * compare synchronization. The two position-based methods find the source element's containment
 * feature and read the sibling lists from both containers. When the source index differs from the
 * target index and still fits the target list, they create a MoveCommand on the target container.
 * Only createMoveCommand executes the command itself. The column-order variant skips the position
 * check and hands the whole column ordering to a ColumnSortCommand.
 */
package com.ibm.datatools.core.internal.ui.command.compare;

import com.ibm.datatools.core.internal.ui.command.ColumnSortCommand;
import com.ibm.datatools.core.internal.ui.command.MoveCommand;
import com.ibm.datatools.internal.compare.ColumnOrderCompareItem;
import com.ibm.datatools.internal.compare.SupplementCompareItem;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.datatools.connectivity.sqm.core.containment.ContainmentService;
import org.eclipse.datatools.connectivity.sqm.core.containment.ContainmentServiceImpl;
import org.eclipse.datatools.modelbase.sql.tables.SQLTablesPackage;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.gmf.runtime.common.core.command.ICommand;

public class CommandUtilities {

    /**
     * Check if a move command is needed.  If already in the right position, returns null. 
     * This method assumes the objects are the same kind and that they exist at the same position in their 
     * parent container. If the first cloned object is not at the position of the original element in its
     * container, a move command is created, executed and returned; null is returned if execution fails.
     */
    public static ICommand createMoveCommand(EObject elem, EObject[] objs, IProgressMonitor monitor, IAdaptable info) {
        if (elem  == null) {
            return null;
        }
        ICommand cmd = null;
        ContainmentService service =
            ContainmentServiceImpl.INSTANCE;
        // The containment feature is taken from the source element and then read on the other
        // container as well, so both containers must hold their children under the same feature.
        EStructuralFeature feature = service.getContainmentFeature(elem);
        // Only many-valued features have an order to keep, so single-valued containment returns
        // null.
        if (feature == null || !feature.isMany()) {
            return null;
        }
        if (service.getContainer(elem)  == null ||
                service.getContainer(objs[0])  == null) {
            return null;
        }
         Object sourceSiblings = service.getContainer(elem).eGet(feature);
        if (sourceSiblings  == null) {
            return null;
        }
        Object targetSiblings = service.getContainer(objs[0]).eGet(feature);
        if (targetSiblings  == null) {
            return null;
        }
        // newPosition is the source element's index and must be a valid index in the target list.
        // With 3 target siblings, a source index of 3 or more returns null instead of moving past
        // the end.
        int newPosition = ((EList) sourceSiblings).indexOf(elem);
        if (newPosition > ((EList) targetSiblings).size()-1) {
            return null;
        }
        // Only objs[0] is repositioned; any further cloned objects stay where they are.
        int oldPosition = ((EList) targetSiblings).indexOf(objs[0]);

        if (newPosition != oldPosition) {
            // The command is executed here, so a non-null result is already applied and only has
            // to be recorded for undo and redo.
            cmd = new MoveCommand("Move", service.getContainer(objs[0]), feature, oldPosition, newPosition); //$NON-NLS-1$
            try {
                cmd.execute(monitor, info);
            } catch(ExecutionException ex) {
                // A failed move is dropped, so the caller records nothing to undo for it.
                return null;
            }           
        } 

        return cmd;
    }

    /**
     * Returns an unexecuted MoveCommand that puts the item's target-side element at the index its
     * source-side element holds, or null when no move is needed or possible. leftToRight true
     * reads the left element and moves within the right element's container. For example, a source
     * at index 2 and a target at index 0 in a target list of 4 give a move from 0 to 2.
     */
    public static ICommand createSynchronizationCommand(String cmdName, SupplementCompareItem item, boolean leftToRight, boolean cloneCrossModelReference) {
        EObject source = null;
        EObject target = null;
        if (leftToRight) {
            source = item.getLeft();
            target = item.getRight();
        } else {
            source = item.getRight();
            target = item.getLeft();
        }
        ICommand cmd = null;
        ContainmentService service =
            ContainmentServiceImpl.INSTANCE;
        if (source  == null) {
            return null;
        }

        EStructuralFeature feature = service.getContainmentFeature(source);
        if (feature == null || !feature.isMany()) {
            return null;
        }    

         
        if (service.getContainer(source)  == null ||
                service.getContainer(target)  == null) {
            return null;
        }
        Object sourceSiblings = service.getContainer(source).eGet(feature);
        if (sourceSiblings  == null) {
            return null;
        }
        Object targetSiblings = service.getContainer(target).eGet(feature);
        if (targetSiblings  == null) {
            return null;
        }
        int newPosition = ((EList) sourceSiblings).indexOf(source);
        if (newPosition > ((EList) targetSiblings).size()-1) {
            return null;
        }
        int oldPosition = ((EList) targetSiblings).indexOf(target);

        if (newPosition != oldPosition) {
            // Unlike createMoveCommand, this command is not executed; the caller has to run it.
            cmd = new MoveCommand(cmdName, service.getContainer(target), feature, oldPosition, newPosition); 
        } 
        
        return cmd;
    }
    
    /**
     * Syncs column order as a whole: the target's columns feature is sorted to follow the source.
     * There is no index check, so a command comes back whenever the source side exists, even if
     * the order already matches.
     */
    public static ICommand createSynchronizationCommand(String cmdName, ColumnOrderCompareItem item, boolean leftToRight, boolean cloneCrossModelReference) {
        EObject source = null;
        EObject target = null;
        if (leftToRight) {
            source = item.getLeft();
            target = item.getRight();
        } else {
            source = item.getRight();
            target = item.getLeft();
        }
        ICommand cmd = null;
        if (source  == null) {
            return null;
        }
        
        EStructuralFeature feature = SQLTablesPackage.eINSTANCE.getTable_Columns();
        cmd = new ColumnSortCommand(cmdName, target, feature, source);
        
        return cmd;
    }

}
