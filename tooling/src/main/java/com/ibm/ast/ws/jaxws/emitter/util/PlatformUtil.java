package com.ibm.ast.ws.jaxws.emitter.util;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import org.eclipse.core.resources.IProject;

/**
 * File-system helpers of the emitter.
 */
public class PlatformUtil {
	private PlatformUtil() {
	}

	/**
	 * A new, empty temporary folder named after the project.
	 */
	public static File createTempDir(IProject project) {
		try {
			return Files.createTempDirectory(project.getName() + "_jaxws").toFile(); //$NON-NLS-1$
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
