/*
 * Captures the compiler build line printed by Version.main through a buffer on System.out,
 * restored in finally. It then checks that the ORB runtime loads, reports the same build level as
 * com.ibm.rmi.util.Version, and is judged compatible with the tools.
 */
package com.ibm.tools.rmic.iiop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class VersionTest {
    @Test
    void mainPrintsTheCompilerBuildAndFindsTheRuntimeOfTheSameBuild() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            Version.main(new String[0]);
        } finally {
            System.setOut(out);
        }

        assertEquals("IBM Compiler for RMI over IIOP build orb60ifx-20120111.00 (SR10FP1+IX90080)", printed.toString().trim());
        assertTrue(Version.runtimeIsLoadable());
        assertEquals(com.ibm.rmi.util.Version.getBuildLevel(), Version.getRuntimeBuildLevel());
        assertTrue(Version.runtimeAndToolsAreCompatible());
    }
}
