/*
 * Checks that a JTSConfigurator, given CURRPATH as a temporary folder whose teamserver.properties
 * marks setup as not completed, runs rcladmin.setup.sh after the server start event. The script
 * must run with that folder as working directory, and its output, exit value and success must be
 * logged to setupOutput.log.
 */
package com.ibm.rcl.startup.listener;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;

import org.apache.catalina.Lifecycle;
import org.apache.catalina.LifecycleEvent;
import org.apache.catalina.core.StandardServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class JTSConfiguratorTest {

    @Test
    @Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void runsTheSetupScriptAfterStartWhenSetupIsNotCompleted() throws Exception {
        Path home = Files.createTempDirectory("jts");
        System.setProperty("CURRPATH", home.toString());
        Files.createDirectories(home.resolve("conf/jts"));
        Files.writeString(home.resolve("conf/jts/teamserver.properties"),
                "com.ibm.team.repository.setup.completed.setup=false\n");
        // The 10000 stderr lines of "warning" come to about 80,000 bytes, more than a typical pipe
        // buffer, so the run would stall if stderr were not drained while waiting.
        Path script = Files.writeString(home.resolve("rcladmin.setup.sh"), "#!/bin/sh\nyes warning | head -n 10000 >&2\necho setup ran in $(pwd)\n");
        Files.setPosixFilePermissions(script, PosixFilePermissions.fromString("rwxr-xr-x"));

        JTSConfigurator configurator = new JTSConfigurator();
        configurator.lifecycleEvent(new LifecycleEvent(new StandardServer(), Lifecycle.BEFORE_START_EVENT, null));
        configurator.lifecycleEvent(new LifecycleEvent(new StandardServer(), Lifecycle.AFTER_START_EVENT, null));

        String log = Files.readString(home.resolve("setupOutput.log"));
        // Compared with the real path, since the temporary folder may be reached through a
        // symbolic link that pwd resolves.
        assertTrue(log.contains("setup ran in " + home.toRealPath()), log);
        assertTrue(log.contains("Exit Value is 0"), log);
        assertTrue(log.contains("jts setup passed"), log);
    }
}
