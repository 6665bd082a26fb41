/*
 * Runs the listener class's main in a separate JVM, with JAZZ_HOME given as the file URI of
 * install/server/jazz. It then checks that a file under
 * install/saved-configurations/server/tomcat/webapps/rcladmin/images/Reports ends up at the same
 * relative path under install, and that saved-configurations is gone.
 */
package com.ibm.rcl.serverAdmin.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The command, run with -DJAZZ_HOME, moves the saved report images of the install two levels above it back into the web app. */
class AdminContexListenerTest {

	@TempDir
	Path install;

	@Test
	void mainRestoresTheSavedReportImages() throws Exception {
		Path saved = Files.createDirectories(install.resolve("saved-configurations/server/tomcat/webapps/rcladmin/images/Reports"));
		Files.writeString(saved.resolve("usage.png"), "image");
		Path jazzHome = Files.createDirectories(install.resolve("server/jazz"));

		// A child process on this JVM's java binary and class path, so main runs as the command
		// does and its exit status can be checked; inheritIO puts its output in the test log.
		Process command = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-DJAZZ_HOME=" + jazzHome.toUri(),
				"-cp", System.getProperty("java.class.path"), AdminContexListener.class.getName()).inheritIO().start();

		assertEquals(0, command.waitFor());
		assertEquals("image", Files.readString(install.resolve("server/tomcat/webapps/rcladmin/images/Reports/usage.png")));
		assertFalse(Files.exists(install.resolve("saved-configurations")));
	}
}
