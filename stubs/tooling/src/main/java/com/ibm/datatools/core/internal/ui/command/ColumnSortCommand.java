/* Stand-in for the data tools' column sort command, which can't be had here: orders the target's
   list (its columns) as the source's list is ordered, matching elements by name; elements the
   source lacks keep their order after the others. Undo restores the former order. */
package com.ibm.datatools.core.internal.ui.command;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;

public class ColumnSortCommand extends DataToolsCommand {
    private final EObject target;
    private final EStructuralFeature feature;
    private final EObject source;
    private List<Object> before;

    public ColumnSortCommand(String label, EObject target, EStructuralFeature feature, EObject source) {
        super(label);
        this.target = target;
        this.feature = feature;
        this.source = source;
    }

    private static String name(Object o) {
        EObject e = (EObject) o;
        EStructuralFeature name = e.eClass().getEStructuralFeature("name");
        return name == null ? null : (String) e.eGet(name);
    }

    @SuppressWarnings("unchecked")
    private EList<Object> list(EObject owner) {
        return (EList<Object>) owner.eGet(feature);
    }

    protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) {
        EList<Object> targetList = list(target);
        before = new ArrayList<>(targetList);
        int position = 0;
        for (Object wanted : list(source)) {
            for (int i = position; i < targetList.size(); i++) {
                String n = name(targetList.get(i));
                if (n != null && n.equals(name(wanted))) {
                    targetList.move(position++, i);
                    break;
                }
            }
        }
        return CommandResult.newOKCommandResult();
    }

    protected CommandResult doUndoWithResult(IProgressMonitor monitor, IAdaptable info) {
        EList<Object> targetList = list(target);
        for (int i = 0; i < before.size(); i++)
            targetList.move(i, before.get(i));
        return CommandResult.newOKCommandResult();
    }

    protected CommandResult doRedoWithResult(IProgressMonitor monitor, IAdaptable info) {
        return doExecuteWithResult(monitor, info);
    }
}
