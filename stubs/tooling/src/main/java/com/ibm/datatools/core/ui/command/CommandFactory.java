/* Stand-in for the data tools' command factory, which can't be had here: the delete, set and add
   commands the compare and model-explorer classes ask for, each undoable. An add command makes a
   new element named after its kind and a number no sibling uses ("Sequence1", "View2"), puts it
   in its container and reports it as its affected object. */
package com.ibm.datatools.core.ui.command;

import com.ibm.datatools.core.internal.ui.command.IDataToolsCommand;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.datatools.connectivity.sqm.core.containment.ContainmentServiceImpl;
import org.eclipse.datatools.modelbase.sql.constraints.SQLConstraintsFactory;
import org.eclipse.datatools.modelbase.sql.schema.SQLObject;
import org.eclipse.datatools.modelbase.sql.schema.SQLSchemaFactory;
import org.eclipse.datatools.modelbase.sql.schema.Schema;
import org.eclipse.datatools.modelbase.sql.tables.BaseTable;
import org.eclipse.datatools.modelbase.sql.tables.SQLTablesFactory;
import org.eclipse.datatools.modelbase.sql.tables.Table;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.gmf.runtime.common.core.command.AbstractCommand;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.common.core.command.ICommand;

public final class CommandFactory {
    /** adds a new element to a list of its container */
    private static final class AddCommand extends AbstractCommand implements IDataToolsCommand {
        private final List<Object> list;
        private final SQLObject element;

        AddCommand(String label, List<Object> list, SQLObject element, String kind) {
            super(label);
            this.list = list;
            this.element = element;
            int n = 1;
            while (used(list, kind + n))
                n++;
            element.setName(kind + n);
        }

        public Collection getAffectedObjects() {
            return getCommandResult() == null ? Collections.emptyList() : Collections.singletonList(element);
        }

        protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) {
            list.add(element);
            return CommandResult.newOKCommandResult(element);
        }

        protected CommandResult doUndoWithResult(IProgressMonitor monitor, IAdaptable info) {
            list.remove(element);
            return CommandResult.newOKCommandResult();
        }

        protected CommandResult doRedoWithResult(IProgressMonitor monitor, IAdaptable info) {
            return doExecuteWithResult(monitor, info);
        }
    }

    private static boolean used(List<?> siblings, String name) {
        for (Object o : siblings)
            if (o instanceof SQLObject && name.equalsIgnoreCase(((SQLObject) o).getName()))
                return true;
        return false;
    }

    @SuppressWarnings("unchecked")
    public IDataToolsCommand createAddSequenceCommand(String label, Schema schema) {
        return new AddCommand(label, schema.getSequences(), SQLSchemaFactory.eINSTANCE.createSequence(), "Sequence");
    }

    @SuppressWarnings("unchecked")
    public IDataToolsCommand createAddViewCommand(String label, Schema schema) {
        return new AddCommand(label, schema.getTables(), SQLTablesFactory.eINSTANCE.createViewTable(), "View");
    }

    @SuppressWarnings("unchecked")
    public IDataToolsCommand createAddIndexCommand(String label, Table table) {
        return new AddCommand(label, table.getIndex(), SQLConstraintsFactory.eINSTANCE.createIndex(), "Index");
    }

    @SuppressWarnings("unchecked")
    public IDataToolsCommand createAddUniqueConstraintCommand(String label, BaseTable table) {
        return new AddCommand(label, table.getConstraints(), SQLConstraintsFactory.eINSTANCE.createUniqueConstraint(), "UniqueConstraint");
    }

    /**
     * base, cut to max characters (max > 0), or when a sibling has that name, cut further and
     * followed by the first number that makes it unused.
     */
    public String createUniqueConstraintName(List siblings, String base, int max) {
        String name = max > 0 && base.length() > max ? base.substring(0, max) : base;
        for (int n = 1; used(siblings, name); n++) {
            String suffix = String.valueOf(n);
            String stem = max > 0 && base.length() + suffix.length() > max ? base.substring(0, max - suffix.length()) : base;
            name = stem + suffix;
        }
        return name;
    }
    public static final CommandFactory INSTANCE = new CommandFactory();

    private CommandFactory() {
    }

    /** Takes the element out of its container (as DTP's containment service knows it); undo puts it back. */
    public ICommand createDeleteCommand(String label, EObject element) {
        return new AbstractCommand(label) {
            private EObject container;
            private EStructuralFeature feature;
            private int index = -1;

            @SuppressWarnings("unchecked")
            protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) {
                container = ContainmentServiceImpl.INSTANCE.getContainer(element);
                feature = ContainmentServiceImpl.INSTANCE.getContainmentFeature(element);
                if (container != null) {
                    if (feature.isMany()) {
                        EList<Object> list = (EList<Object>) container.eGet(feature);
                        index = list.indexOf(element);
                        list.remove(index);
                    } else {
                        container.eUnset(feature);
                    }
                }
                return CommandResult.newOKCommandResult(element);
            }

            @SuppressWarnings("unchecked")
            protected CommandResult doUndoWithResult(IProgressMonitor monitor, IAdaptable info) {
                if (container != null) {
                    if (feature.isMany())
                        ((EList<Object>) container.eGet(feature)).add(index, element);
                    else
                        container.eSet(feature, element);
                }
                return CommandResult.newOKCommandResult();
            }

            protected CommandResult doRedoWithResult(IProgressMonitor monitor, IAdaptable info) {
                return doExecuteWithResult(monitor, info);
            }
        };
    }

    /** Sets the feature of the owner to the value; undo sets the former value back. */
    public ICommand createSetCommand(String label, EObject owner, EStructuralFeature feature, Object value) {
        return new AbstractCommand(label) {
            private Object old;

            protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) {
                old = owner.eGet(feature);
                owner.eSet(feature, value);
                return CommandResult.newOKCommandResult(owner);
            }

            protected CommandResult doUndoWithResult(IProgressMonitor monitor, IAdaptable info) {
                owner.eSet(feature, old);
                return CommandResult.newOKCommandResult();
            }

            protected CommandResult doRedoWithResult(IProgressMonitor monitor, IAdaptable info) {
                owner.eSet(feature, value);
                return CommandResult.newOKCommandResult();
            }
        };
    }
}
