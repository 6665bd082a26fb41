package com.ibm.datatools.core.internal.ui.modelexplorer.actions.popup;

import com.ibm.datatools.core.internal.ui.util.resources.ResourceLoader;

import java.util.Properties;

import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.sqm.core.connection.ConnectionFilter;
import org.eclipse.datatools.connectivity.sqm.core.connection.ConnectionInfo;
import org.eclipse.datatools.connectivity.sqm.core.connection.DatabaseConnectionRegistry;
import org.eclipse.datatools.connectivity.sqm.core.rte.ICatalogObject;
import org.eclipse.datatools.modelbase.sql.schema.Database;
import org.eclipse.datatools.modelbase.sql.schema.Schema;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

/**
 * Filters what the explorer lists under a live database (its schemas) or schema (its tables) by
 * the start of their names: the pattern is kept as a LIKE predicate in the connection profile's
 * filter settings, where DTP's catalog loaders read it, and the object is reloaded.
 */
public class FilterDBAction extends AbstractAction {
	private final Shell shell;

	public FilterDBAction(Shell shell) {
		this.shell = shell;
	}

	public void initialize() {
		setText(ResourceLoader.DATATOOLS_CORE_UI_FILTER);
		setToolTipText(ResourceLoader.DATATOOLS_CORE_UI_FILTER);
	}

	public void selectionChanged(SelectionChangedEvent event) {
		super.selectionChanged(event);
		setEnabled(filterKey() != null);
	}

	/** the filter-settings key for the selected object, or null when it can't be filtered */
	private String filterKey() {
		Object selected = getUniqueSelection(ICatalogObject.class);
		if (selected instanceof Database)
			return ConnectionFilter.SCHEMA_FILTER;
		if (selected instanceof Schema)
			return ((Schema) selected).getName() + ConnectionFilter.FILTER_SEPARATOR + ConnectionFilter.TABLE_FILTER;
		return null;
	}

	public void run() {
		String key = filterKey();
		if (key == null)
			return;
		ICatalogObject selected = (ICatalogObject) m_selobj;
		ConnectionInfo connection = DatabaseConnectionRegistry.getConnectionForDatabase(selected.getCatalogDatabase());
		if (connection == null)
			return;
		IConnectionProfile profile = connection.getConnectionProfile();
		Properties filters = profile.getProperties(ConnectionFilter.FILTER_SETTINGS_PROFILE_EXTENSION_ID);
		String predicate = filters.getProperty(key, ""); //$NON-NLS-1$
		String current = predicate.startsWith("LIKE '") && predicate.endsWith("%'") //$NON-NLS-1$ //$NON-NLS-2$
				? predicate.substring(6, predicate.length() - 2).replace("''", "'") : ""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		InputDialog dialog = new InputDialog(shell, ResourceLoader.DATATOOLS_CORE_UI_FILTER, ResourceLoader.DATATOOLS_CORE_UI_FILTER_MESSAGE,
				current, null);
		if (dialog.open() != Window.OK)
			return;
		String pattern = dialog.getValue().trim();
		if (pattern.length() == 0)
			filters.remove(key);
		else
			filters.setProperty(key, "LIKE '" + pattern.replace("'", "''") + "%'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		profile.setProperties(ConnectionFilter.FILTER_SETTINGS_PROFILE_EXTENSION_ID, filters);
		selected.refresh();
	}
}
