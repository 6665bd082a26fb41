/*
 * Checks that the shared loader from UTCClassLoader.getClassLoader finds resources on a classpath
 * string whose entries are separated by semicolons (one folder and one jar built in a temporary
 * directory), returns null for a name on neither entry, and still hands out platform classes such
 * as String.
 */
package com.ibm.etools.utc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UTCClassLoaderTest {
    @TempDir
    Path dir;

    @Test
    void findsResourcesOnTheSemicolonSeparatedClasspath() throws Exception {
        Path folder = Files.createDirectories(dir.resolve("classes"));
        Files.writeString(folder.resolve("inFolder.txt"), "folder");
        Path jar = dir.resolve("lib.jar");
        // The jar stream is closed by the try block before the loader reads it, so the entry is
        // complete when looked up.
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
            out.putNextEntry(new JarEntry("inJar.txt"));
            out.write("jar".getBytes(StandardCharsets.UTF_8));
        }
        UTCClassLoader loader = UTCClassLoader.getClassLoader();
        // Joined with ';' whatever the platform's path separator, so the test relies on
        // setClasspath splitting on semicolons.
        loader.setClasspath(folder + ";" + jar);

        assertNotNull(loader.getResource("inFolder.txt"));
        try (InputStream in = loader.getResourceAsStream("inJar.txt")) {
            assertEquals("jar", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // A name on neither entry yields null, not an exception.
        assertNull(loader.getResource("nowhere.txt"));
        assertEquals(String.class, loader.loadClass("java.lang.String"));
    }
}
