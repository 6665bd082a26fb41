/*
 * Runs two Ant tasks against a bare Project that is never initialised and reads their results back
 * as project properties. The first test checks that CaseConverter expands ${...} references before
 * it changes case. The second builds a jar that holds only a manifest in a temporary directory. It
 * then checks that ReadJarManifest finds that jar by plugin id and throws BuildException when no
 * jar matches the id.
 */
package com.ibm.rcl.install.server.admin.ant.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AntJarUtilsTest {

    @TempDir
    Path dir;
    Project project = new Project();

    @Test
    void caseConverterExpandsThenConverts() {
        project.setProperty("name", "MixedCase");
        CaseConverter upper = new CaseConverter();
        upper.setProject(project);
        upper.setStr("${name}-x");
        upper.setToUpperCase("TRUE");
        upper.setReturnProperty("upper");
        upper.execute();
        CaseConverter lower = new CaseConverter();
        lower.setProject(project);
        lower.setStr("${name}");
        // Unlike "TRUE" above, "yes" is expected to give lower case, so ${name} expands to
        // MixedCase and comes back as mixedcase.
        lower.setToUpperCase("yes");
        lower.setReturnProperty("lower");
        lower.execute();
        assertEquals("MIXEDCASE-X", project.getProperty("upper"));
        assertEquals("mixedcase", project.getProperty("lower"));
    }

    @Test
    void readJarManifestFindsPluginByIdAndFailsWithoutOne() throws Exception {
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().putValue("Bundle-Version", "8.1.6");
        // The jar is named id_version.jar. The try body is empty because the JarOutputStream
        // constructor writes the manifest, and closing the streams finishes the archive.
        try (OutputStream out = Files.newOutputStream(dir.resolve("com.ibm.rcl.core_8.1.6.jar"));
                JarOutputStream jar = new JarOutputStream(out, manifest)) {
        }
        ReadJarManifest read = new ReadJarManifest();
        read.setProject(project);
        read.setLocation(dir.toString());
        read.setIsPlugin(true);
        read.setPluginId("com.ibm.rcl.core");
        // A lower-case header name is matched against the manifest's Bundle-Version, so the test
        // expects the header lookup to ignore case.
        read.setHeader("bundle-version");
        read.setReturnProperty("version");
        read.execute();
        assertEquals("8.1.6", project.getProperty("version"));

        ReadJarManifest missing = new ReadJarManifest();
        missing.setProject(project);
        missing.setLocation(dir.toString());
        missing.setIsPlugin(true);
        missing.setPluginId("org.other");
        missing.setHeader("Bundle-Version");
        missing.setReturnProperty("other");
        assertThrows(BuildException.class, missing::execute);
    }
}
