/*
 * Runs ExecuteCommand, FileContainsString, GetPropertyFromFile and GetShortWindowsPath against a
 * freshly initialised Project. Each test checks either the properties a task sets or the text it
 * logs. A build listener gathers every logged message into one newline-separated buffer, so
 * logging assertions search that buffer for exact runs of lines. The second command test writes a
 * shell script and sets POSIX permissions on it.
 */
package com.ibm.rcl.install.server.admin.ant.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

class AntUtilsTest {

    @TempDir
    Path dir;
    Project project;
    StringBuilder log = new StringBuilder();

    @BeforeEach
    void project() {
        project = new Project();
        project.init();
        project.addBuildListener(new DefaultLogger() {
            @Override
            public void messageLogged(BuildEvent event) {
                log.append(event.getMessage()).append('\n');
            }
        });
    }

    <T extends Task> T task(T task) {
        task.setProject(project);
        return task;
    }

    @Test
    void executeCommandRunsWithArgumentsFromProperties() {
        project.setProperty("arg1", "one");
        project.setProperty("arg2", "two");
        ExecuteCommand command = task(new ExecuteCommand());
        command.setCommand("echo");
        command.setWorkingDirectory(dir.toString());
        command.setArgsCount("2");
        command.execute();
        // ExecuteCommand runs echo with " one two" built from arg1 and arg2, and it logs the
        // output line on its own.
        assertTrue(log.toString().contains("\none two\n"), log.toString());
        // The logged PATH entry shows the temporary directory appended after the path separator.
        assertTrue(log.toString().contains(File.pathSeparator + dir), "working directory appended to PATH");
    }

    @Test
    @Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void executeCommandLogsAnErrorStreamThatFillsItsPipeBeforeTheOutputEnds() throws Exception {
        // Ten thousand 8-byte lines, 80,000 bytes, reach stderr before stdout gets anything.
        // Without a separate stderr reader the script would block on a full pipe, and the timeout
        // would end the test.
        Path script = Files.writeString(dir.resolve("noisy.sh"), "#!/bin/sh\nyes warning | head -n 10000 >&2\necho done\n");
        Files.setPosixFilePermissions(script, PosixFilePermissions.fromString("rwxr-xr-x"));
        ExecuteCommand command = task(new ExecuteCommand());
        command.setCommand(script.toString());
        command.setWorkingDirectory(dir.toString());
        // With zero the argument loop never runs, so the command is just the script path.
        command.setArgsCount("0");
        command.execute();
        // Standard output comes first, then the error header, then each stderr line with a leading
        // tab.
        assertTrue(log.toString().contains("\ndone\nERROR: Problem occured while executing windows command\n\twarning\n"));
    }

    @Test
    void fileContainsStringSetsTrueOnlyForAMatchingLine() throws Exception {
        Path file = Files.writeString(dir.resolve("f.txt"), "first line\nserver.port=9443\n");
        FileContainsString found = task(new FileContainsString());
        found.setFilePath(file.toString());
        found.setSearchFor("port=94");
        found.setStatusProperty("found");
        found.execute();
        FileContainsString missing = task(new FileContainsString());
        missing.setFilePath(file.toString());
        // This search text spans the line break and is expected to give false, so matching works
        // within single lines.
        missing.setSearchFor("line\nserver");
        missing.setStatusProperty("missing");
        missing.execute();
        assertEquals("true", project.getProperty("found"));
        assertEquals("false", project.getProperty("missing"));
    }

    @Test
    void getPropertyFromFileReadsTrimmedKeyAndLeavesUnknownUnset() throws Exception {
        Path file = Files.writeString(dir.resolve("p.properties"), "install.dir=/opt/rcl\nempty=\n");
        GetPropertyFromFile get = task(new GetPropertyFromFile());
        get.setFilePath(file.toString());
        // The padded key is expected to find install.dir, while an unknown key leaves its return
        // property unset.
        get.setProperty("  install.dir ");
        get.setReturnProperty("dir");
        get.execute();
        GetPropertyFromFile unknown = task(new GetPropertyFromFile());
        unknown.setFilePath(file.toString());
        unknown.setProperty("nope");
        unknown.setReturnProperty("nope");
        unknown.execute();
        assertEquals("/opt/rcl", project.getProperty("dir"));
        assertNull(project.getProperty("nope"));
    }

    @Test
    void getShortWindowsPathResolvesNestedPropertyAndFallsBackToPath() {
        project.setProperty("which", "home");
        project.setProperty("home", "Program Files");
        GetShortWindowsPath shortPath = task(new GetShortWindowsPath());
        // The inner reference is expected to expand first, turning ${${which}} into ${home} and
        // then Program Files.
        shortPath.setPath("${${which}}");
        shortPath.setBaseDirectory("C:\\");
        shortPath.setReturnProperty("short");
        shortPath.execute();
        // the batch file runs only on Windows: elsewhere the path comes back as given
        assertEquals("Program Files", project.getProperty("short"));
    }
}
