/* Stand-in for the data tools' core plug-in class, which can't be had here: its command manager and
   DTP's database definition registry (the definitions contributed to the extension registry). */
package com.ibm.datatools.core;

import org.eclipse.datatools.connectivity.sqm.core.definition.DatabaseDefinitionRegistry;
import org.eclipse.datatools.connectivity.sqm.internal.core.definition.DatabaseDefinitionRegistryImpl;

public final class DataToolsPlugin {
    private static final DataToolsPlugin DEFAULT = new DataToolsPlugin();
    private final CommandManager commandManager = new CommandManager();

    private DataToolsPlugin() {
    }

    public static DataToolsPlugin getDefault() {
        return DEFAULT;
    }

    public CommandManager getCommandManager() {
        return commandManager;
    }

    public DatabaseDefinitionRegistry getDatabaseDefinitionRegistry() {
        return DatabaseDefinitionRegistryImpl.getInstance();
    }
}
