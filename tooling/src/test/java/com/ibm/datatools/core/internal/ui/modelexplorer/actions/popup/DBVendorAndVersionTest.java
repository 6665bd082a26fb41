/*
 * Checks the Informix version test on databases built with a given vendor and version, and which
 * vendor names count as core.
 */
package com.ibm.datatools.core.internal.ui.modelexplorer.actions.popup;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.datatools.modelbase.sql.schema.Database;
import org.eclipse.datatools.modelbase.sql.schema.SQLSchemaFactory;
import org.junit.jupiter.api.Test;

class DBVendorAndVersionTest {
    private static Database database(String vendor, String version) {
        Database db = SQLSchemaFactory.eINSTANCE.createDatabase();
        db.setVendor(vendor);
        db.setVersion(version);
        return db;
    }

    @Test
    void onlyInformixAboveVersion9Passes() {
        // Passes only for vendor Informix with a version above 9: "10.0" passes, "9" does not.
        assertTrue(DBVendorAndVersion.verifyInformixDbVersion(database("Informix", "10.0")));
        assertFalse(DBVendorAndVersion.verifyInformixDbVersion(database("Informix", "9")));
        // A version with non-numeric parts fails, although it starts with 11.
        assertFalse(DBVendorAndVersion.verifyInformixDbVersion(database("Informix", "11.50.xC1")));
        assertFalse(DBVendorAndVersion.verifyInformixDbVersion(database("Oracle", "11")));
        // A null database, another vendor or a missing version each give false rather than
        // throwing.
        assertFalse(DBVendorAndVersion.verifyInformixDbVersion(null));
    }

    @Test
    void informixWithoutAVersionIsNotAbove9() {
        assertFalse(DBVendorAndVersion.verifyInformixDbVersion(database("Informix", null)));
    }

    @Test
    void coreVendorsAreTheNamedOnes() {
        assertTrue(DBVendorAndVersion.isCoreDBVeondor("DB2 UDB zSeries"));
        assertFalse(DBVendorAndVersion.isCoreDBVeondor("MySql"));
    }
}
