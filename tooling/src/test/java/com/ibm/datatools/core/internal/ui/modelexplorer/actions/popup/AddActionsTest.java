/*
 * Drives two explorer popup actions the way the model explorer does. A selection event hands each
 * action the selected objects and the selection provider, and run adds a new element to the
 * selected object. The test then reads the model and, for the view, the provider's new selection.
 */
package com.ibm.datatools.core.internal.ui.modelexplorer.actions.popup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.datatools.core.internal.ui.DataToolsHost;

import java.util.List;

import org.eclipse.datatools.modelbase.sql.constraints.UniqueConstraint;
import org.eclipse.datatools.modelbase.sql.schema.SQLSchemaFactory;
import org.eclipse.datatools.modelbase.sql.schema.Schema;
import org.eclipse.datatools.modelbase.sql.tables.Column;
import org.eclipse.datatools.modelbase.sql.tables.PersistentTable;
import org.eclipse.datatools.modelbase.sql.tables.SQLTablesFactory;
import org.eclipse.datatools.modelbase.sql.tables.ViewTable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AddActionsTest {
    @BeforeAll
    static void host() throws Exception {
        DataToolsHost.start();
    }

    /** The explorer's selection, as its viewer keeps it. */
    static class Explorer implements ISelectionProvider {
        /**
         * Starts empty; an action reports what it selected through setSelection, and the tests
         * read this field directly.
         */
        ISelection selection = StructuredSelection.EMPTY;

        /**
         * Listeners are not kept, so nothing is told of selection changes.
         */
        public void addSelectionChangedListener(ISelectionChangedListener l) {
        }

        public void removeSelectionChangedListener(ISelectionChangedListener l) {
        }

        public ISelection getSelection() {
            return selection;
        }

        public void setSelection(ISelection selection) {
            this.selection = selection;
        }
    }

    /**
     * Puts the selection on a new explorer and passes it to the action in an event whose source is
     * that explorer, so the action can read the selection and later set a new one there; the
     * explorer is returned for the test to inspect.
     */
    private static Explorer select(AbstractAction action, Object... selected) {
        Explorer explorer = new Explorer();
        explorer.selection = new StructuredSelection(selected);
        action.selectionChanged(new SelectionChangedEvent(explorer, explorer.selection));
        return explorer;
    }

    @Test
    void newViewGoesIntoTheSelectedSchemaAndIsSelected() {
        Schema schema = SQLSchemaFactory.eINSTANCE.createSchema();
        // One view named View1 already exists, so the new view is expected to take the next
        // number, View2, and to go in after it.
        schema.getTables().add(SQLTablesFactory.eINSTANCE.createViewTable());
        ((ViewTable) schema.getTables().get(0)).setName("View1");
        AddViewAction action = new AddViewAction();
        Explorer explorer = select(action, schema);
        action.run();

        ViewTable view = (ViewTable) schema.getTables().get(1);
        assertEquals("View2", view.getName());
        assertSame(view, ((StructuredSelection) explorer.selection).getFirstElement());

        Schema other = SQLSchemaFactory.eINSTANCE.createSchema();
        // With two schemas selected, running the action adds nothing, so the schema keeps its two
        // tables.
        select(action, schema, other);
        action.run();
        assertEquals(2, schema.getTables().size(), "nothing added for a selection of two schemas");
    }

    @Test
    void uniqueConstraintTakesTheTablesFirstColumn() {
        PersistentTable table = SQLTablesFactory.eINSTANCE.createPersistentTable();
        // Two columns in the order ID, NAME; the constraint is expected to take only the first.
        for (String name : new String[] { "ID", "NAME" }) {
            Column column = SQLTablesFactory.eINSTANCE.createColumn();
            column.setName(name);
            table.getColumns().add(column);
        }
        AddTableUniqueConstraintAction action = new AddTableUniqueConstraintAction();
        select(action, table);
        action.run();

        List<?> constraints = table.getConstraints();
        assertEquals(1, constraints.size());
        UniqueConstraint uc = (UniqueConstraint) constraints.get(0);
        // The name numbers from 1 because the table had no constraints yet.
        assertEquals("UniqueConstraint1", uc.getName());
        assertEquals(List.of(table.getColumns().get(0)), uc.getMembers());
        assertTrue(action.getText().length() > 0);
    }
}
