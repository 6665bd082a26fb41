/*
 * Builds synchronization commands straight from single compare items, one for an attribute, one
 * for an annotation detail and one for column order, and checks what executing and undoing each
 * does to the target table.
 */
package com.ibm.datatools.core.internal.ui.command.compare;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.datatools.compare.CompareItem;
import com.ibm.datatools.core.internal.ui.DataToolsHost;
import com.ibm.datatools.internal.compare.ColumnOrderCompareItem;
import com.ibm.datatools.internal.compare.EAnnotationCompareItem;
import com.ibm.datatools.internal.compare.EAttributeCompareItem;

import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.datatools.modelbase.sql.schema.SQLSchemaPackage;
import org.eclipse.datatools.modelbase.sql.tables.Column;
import org.eclipse.datatools.modelbase.sql.tables.PersistentTable;
import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.gmf.runtime.common.core.command.ICommand;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SynchronizationCommandFactoryTest {
    @BeforeAll
    static void host() throws Exception {
        DataToolsHost.start();
    }

    /**
     * Builds the command for one item, passing two empty maps, the direction, false and null;
     * leftToRight true copies from the item's left object to its right one.
     */
    private static ICommand command(CompareItem item, boolean leftToRight) {
        return SynchronizationCommandFactory.createSynchronizationCommand(item, new HashMap(), new HashMap(), leftToRight, false, null);
    }

    @Test
    void attributeTakesTheOtherSidesValueAndUndoes() throws Exception {
        PersistentTable left = DataToolsHost.table(null, "T"), right = DataToolsHost.table(null, "T");
        left.setDescription("new");
        right.setDescription("old");
        // The item pairs the two tables with the SQLObject description feature, so left to right
        // turns right's "old" into "new".
        ICommand cmd = command(new EAttributeCompareItem("description", left, right, SQLSchemaPackage.eINSTANCE.getSQLObject_Description()), true);
        cmd.execute(null, null);
        assertEquals("new", right.getDescription());
        // Undo puts back the value that was overwritten.
        cmd.undo(null, null);
        assertEquals("old", right.getDescription());

        // Right to left the copy goes the other way: after the undo right holds "old" again, and
        // that value replaces left's "new".
        command(new EAttributeCompareItem("description", left, right, SQLSchemaPackage.eINSTANCE.getSQLObject_Description()), false)
                .execute(null, null);
        assertEquals("old", left.getDescription());
    }

    @Test
    void annotationDetailIsAddedChangedOrDeleted() throws Exception {
        PersistentTable left = DataToolsHost.table(null, "T"), right = DataToolsHost.table(null, "T");
        EAnnotation udp = EcoreFactory.eINSTANCE.createEAnnotation();
        udp.setSource("UDP");
        udp.getDetails().put("owner", "ann");
        left.getEAnnotations().add(udp);

        // The right table has no UDP annotation at first, so executing creates it together with
        // the owner detail.
        command(new EAnnotationCompareItem("owner", left, right, "owner"), true).execute(null, null);
        assertEquals("ann", right.getEAnnotation("UDP").getDetails().get("owner"));

        // After the left detail changes, synchronizing again overwrites the right one.
        udp.getDetails().put("owner", "bob");
        command(new EAnnotationCompareItem("owner", left, right, "owner"), true).execute(null, null);
        assertEquals("bob", right.getEAnnotation("UDP").getDetails().get("owner"));

        // Once owner is gone on the left, whose UDP annotation still holds another detail,
        // synchronizing deletes owner on the right while the right's annotation stays.
        udp.getDetails().removeKey("owner");
        udp.getDetails().put("other", "x");
        command(new EAnnotationCompareItem("owner", left, right, "owner"), true).execute(null, null);
        assertNull(right.getEAnnotation("UDP").getDetails().get("owner"));
    }

    @Test
    void columnOrderFollowsTheSourceTable() throws Exception {
        // The same columns in another order: left is A, B, C and right is C, A, B.
        PersistentTable left = DataToolsHost.table(null, "T", "A", "B", "C");
        PersistentTable right = DataToolsHost.table(null, "T", "C", "A", "B");
        ICommand cmd = command(new ColumnOrderCompareItem("T", left, right), true);
        cmd.execute(null, null);
        assertEquals(List.of("A", "B", "C"), names(right));
        cmd.undo(null, null);
        assertEquals(List.of("C", "A", "B"), names(right));
        // With no left table there is no order to follow, and the factory returns no command.
        assertTrue(command(new ColumnOrderCompareItem("T", null, right), true) == null);
    }

    private static List<String> names(PersistentTable table) {
        // getColumns is cast to List<Column> so the names can be streamed in column order.
        return ((List<Column>) table.getColumns()).stream().map(Column::getName).collect(Collectors.toList());
    }
}
