package com.ibm.datatools.core.internal.ui.wizards;

import org.eclipse.datatools.connectivity.sqm.internal.core.connection.ConnectionInfo;
import org.eclipse.emf.common.util.EList;

/**
 * Loads the databases a connection's server holds, for products whose servers hold several
 * (the reverse-engineering wizard then lets the user choose databases as well as schemas).
 */
public interface IDatabaseLoader {
	EList getDatabases(ConnectionInfo connectionInfo);
}
