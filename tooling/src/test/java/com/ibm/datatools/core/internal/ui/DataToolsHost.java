/*
 * Once per JVM, sets up a standalone extension registry as the platform default and fills it from
 * DTP's own plugin.xml plus a one-line contribution that declares the synchronization point; the
 * factory helpers build schema and table objects in memory.
 */
package com.ibm.datatools.core.internal.ui;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.RegistryContributor;
import org.eclipse.core.runtime.spi.RegistryStrategy;
import org.eclipse.datatools.connectivity.sqm.core.containment.ContainmentServiceImpl;
import org.eclipse.datatools.modelbase.sql.schema.SQLSchemaFactory;
import org.eclipse.datatools.modelbase.sql.schema.Schema;
import org.eclipse.datatools.modelbase.sql.tables.Column;
import org.eclipse.datatools.modelbase.sql.tables.PersistentTable;
import org.eclipse.datatools.modelbase.sql.tables.SQLTablesFactory;

/**
 * What the IDE hands the data tools' classes: an extension registry holding DTP's containment
 * providers (from the plugin.xml of its jar) and the synchronization extension point; and SQL
 * models made for the tests.
 */
public final class DataToolsHost {
    private static boolean started;

    /**
     * Synchronized and guarded by started, so each test class may call it from its setup while the
     * registry is created and made the default only once.
     */
    public static synchronized void start() throws Exception {
        if (started)
            return;
        Object token = new Object();
        // The same object serves as master and user token, and add passes it back with each
        // contribution.
        IExtensionRegistry registry = RegistryFactory.createRegistry(new RegistryStrategy(null, null), token, token);
        RegistryFactory.setDefaultRegistryProvider(() -> registry);
        // This is the location of the jar that holds ContainmentServiceImpl; the jar: URL below
        // reads plugin.xml from inside it, so DTP has to be on the classpath as a jar, not as a
        // folder.
        URL dtp = ContainmentServiceImpl.class.getProtectionDomain().getCodeSource().getLocation();
        try (InputStream in = new URL("jar:" + dtp + "!/plugin.xml").openStream()) {
            add(registry, token, "org.eclipse.datatools.connectivity.sqm.core", in);
        }
        add(registry, token, "com.ibm.datatools.core.ui", new ByteArrayInputStream(
                "<plugin><extension-point id='synchronization' name='synchronization'/></plugin>".getBytes(StandardCharsets.UTF_8)));
        started = true;
    }

    private static void add(IExtensionRegistry registry, Object token, String id, InputStream in) {
        // The plug-in id serves as contributor id, contributor name and bundle name; the
        // contribution is not persisted and has no translation bundle.
        registry.addContribution(in, new RegistryContributor(id, id, null, null), false, id, null, token);
    }

    public static Schema schema(String name) {
        Schema schema = SQLSchemaFactory.eINSTANCE.createSchema();
        schema.setName(name);
        return schema;
    }

    public static PersistentTable table(Schema schema, String name, String... columns) {
        PersistentTable table = SQLTablesFactory.eINSTANCE.createPersistentTable();
        table.setName(name);
        for (String c : columns) {
            Column column = SQLTablesFactory.eINSTANCE.createColumn();
            column.setName(c);
            table.getColumns().add(column);
        }
        // A null schema leaves the table standalone, as the synchronization tests use it.
        if (schema != null)
            schema.getTables().add(table);
        return table;
    }
}
