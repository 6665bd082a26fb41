/*
 * Captures what Version.main prints by swapping System.out for a buffer and restoring it in
 * finally, even if main throws. It then matches the one printed line against a fixed build string
 * plus a hex value and a number, and checks that this JDK passes the version checks.
 */
package com.ibm.rmi.util;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class VersionTest {
    @Test
    void mainPrintsTheBuildAndPartnerVersionAndThisJdkPassesTheCheck() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            Version.main(new String[0]);
        } finally {
            System.setOut(out);
        }

        String line = printed.toString().trim();
        assertTrue(line.matches("IBM Java ORB build orb60ifx-20120111\\.00 \\(SR10FP1\\+IX90080\\) version [0-9a-f]+:[0-9]+"), line);
        assertDoesNotThrow(Version::checkVersions);
        assertTrue(Version.sdkVersionHigherThan(1, 4, 0));
    }
}
