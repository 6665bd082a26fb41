/*
 * Compares two schemas in which one table exists only on the left and has the synchronization
 * factory build the command for that difference. It then checks that running the command clones
 * the table into the right schema at the left's position, and that undo removes the clone again.
 */
package com.ibm.datatools.core.internal.ui.command.compare;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.datatools.compare.CompareItem;
import com.ibm.datatools.compare.DataModelComparator;
import com.ibm.datatools.core.internal.ui.DataToolsHost;

import org.eclipse.datatools.modelbase.sql.schema.Schema;
import org.eclipse.datatools.modelbase.sql.tables.PersistentTable;
import org.eclipse.gmf.runtime.common.core.command.ICommand;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ElementItemCloneCommandTest {
    @BeforeAll
    static void host() throws Exception {
        DataToolsHost.start();
    }

    @Test
    void tableOnlyOnTheLeftIsClonedToTheRightAndUndone() throws Exception {
        // Left holds ORDERS then ITEMS and right holds only ITEMS, so ORDERS is the only table
        // missing on one side.
        Schema left = DataToolsHost.schema("S"), right = DataToolsHost.schema("S");
        PersistentTable table = DataToolsHost.table(left, "ORDERS", "ID", "TOTAL");
        DataToolsHost.table(left, "ITEMS", "ID");
        DataToolsHost.table(right, "ITEMS", "ID");
        CompareItem root = DataModelComparator.getInstance().compare(left, right, null);
        CompareItem orders = root.getChildren().get(0);
        assertSame(table, orders.getLeft());

        SynchronizationCommandFactory.SynchronizationInfo sync = new SynchronizationCommandFactory.SynchronizationInfo(root, true, false);
        ICommand cmd = SynchronizationCommandFactory.createSynchronizationCommand(orders, sync);
        // For an item with no right side, the factory yields a clone command.
        assertTrue(cmd instanceof ElementItemCloneCommand);
        cmd.execute(null, null);

        // the clone is moved to the position the table has on the left
        PersistentTable clone = (PersistentTable) right.getTables().get(0);
        assertNotSame(table, clone);
        assertEquals("ORDERS", clone.getName());
        assertEquals(2, clone.getColumns().size());
        assertSame(clone, orders.getRight());
        assertEquals("ITEMS", ((PersistentTable) right.getTables().get(1)).getName());

        // Undo resets the compare item as well as the schema, so its right side becomes null
        // again.
        cmd.undo(null, null);
        assertEquals(1, right.getTables().size());
        assertNull(orders.getRight());
    }
}
