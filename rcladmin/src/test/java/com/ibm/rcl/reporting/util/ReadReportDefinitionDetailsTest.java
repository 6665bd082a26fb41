/*
 * Checks that ReadReportDefinitionDetails.ReadDetails leaves an external entity empty when it
 * reads a report definition. The definition declares an entity that points at a local file, and
 * the returned query fragment must hold only the text around that entity, URL-encoded.
 */
package com.ibm.rcl.reporting.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReadReportDefinitionDetailsTest {

	@TempDir
	Path home;

	@Test
	void externalEntitiesInADefinitionAreReadAsEmptyText() throws Exception {
		Files.createDirectories(home.resolve("conf/rcladmin"));
		System.setProperty("RCLADMIN_HOME", home.toString());
		Path secret = Files.writeString(home.resolve("secret.txt"), "top secret");
		Path definition = Files.writeString(home.resolve("definition.xml"),
				"<?xml version=\"1.0\"?>\n<!DOCTYPE report [<!ENTITY ext SYSTEM \"" + secret.toUri() + "\">]>\n"
						+ "<report><description>Monthly &ext;</description></report>");
		// Every method of this proxy request answers null, so ReadDetails gets no parameters or
		// session from it.
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> null);

		// "Monthly " keeps its trailing space, which encodes to "+". None of the file's text may
		// appear.
		assertEquals("&Description=Monthly+", new ReadReportDefinitionDetails().ReadDetails(definition.toString(), request));
	}
}
