package com.ibm.rcl.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/** The command prints a served licence's host_port split as the stored procedure call splits it. */
class LicenseServerFeatureSupportFactTest {

	@Test
	void mainPrintsTheHostAndPortOfAServerName() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			LicenseServerFeatureSupportFact.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("abc:123", printed.toString().trim());
	}
}
