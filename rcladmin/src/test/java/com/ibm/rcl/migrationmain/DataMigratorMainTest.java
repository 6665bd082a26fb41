package com.ibm.rcl.migrationmain;

import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/** The command logs the store location it is given and starts no migration; it needs that argument. */
class DataMigratorMainTest {

	@Test
	void mainNeedsTheStoreLocation() {
		DataMigratorMain.main(new String[] {"--loc=indexTdb"});
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> DataMigratorMain.main(new String[0]));
	}
}
