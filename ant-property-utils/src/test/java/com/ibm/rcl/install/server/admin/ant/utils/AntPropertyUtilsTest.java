/*
 * Checks the property-copying tasks and GetFileURI against files written to a temporary directory
 * before each test. The source file holds a Windows path with single backslashes. That path shows
 * the difference between CopyProperties, which keeps the backslashes, and CopyPropertiesPrevious,
 * whose result matches plain Properties.load escaping. Each copy test reads the target back with
 * Properties.load through targetProperties.
 */
package com.ibm.rcl.install.server.admin.ant.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.apache.tools.ant.Project;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AntPropertyUtilsTest {

    @TempDir
    Path dir;
    Project project = new Project();
    Path src;
    Path target;

    @BeforeEach
    void files() throws Exception {
        project.init();
        // The Java literal puts home=C:\IBM\RCL on disk with single backslashes.
        src = Files.writeString(dir.resolve("src.properties"), "port=9443\nhome=C:\\IBM\\RCL\n");
        target = Files.writeString(dir.resolve("target.properties"), "port=8080\n");
    }

    Properties targetProperties() throws Exception {
        Properties props = new Properties();
        try (Reader in = Files.newBufferedReader(target)) {
            props.load(in);
        }
        return props;
    }

    @Test
    void copyPropertiesKeepsBackslashesAndWritesNothingWhenOneIsMissing() throws Exception {
        CopyProperties copy = new CopyProperties();
        copy.setProject(project);
        copy.setProperties("port, home");
        copy.setSrc(src.toString());
        copy.setTarget(target.toString());
        copy.execute();
        assertEquals("9443", targetProperties().getProperty("port"));
        assertEquals("C:\\IBM\\RCL", targetProperties().getProperty("home"));

        // The target is reset so that the 8080 check below proves a list with one missing name
        // writes nothing, not even the port that was found.
        Files.writeString(target, "port=8080\n");
        CopyProperties partial = new CopyProperties();
        partial.setProject(project);
        partial.setProperties("port,absent");
        partial.setSrc(src.toString());
        partial.setTarget(target.toString());
        partial.execute();
        assertEquals("8080", targetProperties().getProperty("port"));
    }

    @Test
    void copyPropertiesPreviousReadsThePlainPropertiesForm() throws Exception {
        CopyPropertiesPrevious copy = new CopyPropertiesPrevious();
        copy.setProject(project);
        copy.setProperties("port,home");
        copy.setSrc(src.toString());
        copy.setTarget(target.toString());
        copy.execute();
        assertEquals("9443", targetProperties().getProperty("port"));
        assertEquals("C:IBMRCL", targetProperties().getProperty("home"));
    }

    @Test
    void getFileURIGivesAFileURIOfTheAbsolutePath() {
        GetFileURI uri = new GetFileURI();
        uri.setProject(project);
        uri.setPath(src.toString());
        uri.setReturnProperty("uri");
        uri.execute();
        assertEquals("file:///" + src.toAbsolutePath(), project.getProperty("uri"));

        // This file is never created, so the expected URI does not depend on the path existing,
        // and the space is expected as %20.
        Path spaced = dir.resolve("my files/a.properties");
        GetFileURI spacedUri = new GetFileURI();
        spacedUri.setProject(project);
        spacedUri.setPath(spaced.toString());
        spacedUri.setReturnProperty("spaced");
        spacedUri.execute();
        assertEquals("file:///" + spaced.toAbsolutePath().toString().replace(" ", "%20"), project.getProperty("spaced"));
    }
}
