package com.ibm.wsdk.tools.tasks;

import com.ibm.etools.environment.common.Environment;
import com.ibm.etools.environment.common.SimpleStatus;
import com.ibm.etools.environment.resource.ResourceException;
import com.ibm.wsdk.resources.Messages;
import com.ibm.wsdk.tools.tasks.console.WSDKException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * File helpers of the tasks that work through the tools' environment.
 */
public class Util {
	private Util() {
	}

	/**
	 * Copies the files to the folder to, reading them through the environment's resource manager.
	 * A file that already exists there is kept. When to does not exist it is created if create is
	 * true; otherwise the copy ends with Util.destination_error. A file that can't be read is
	 * reported to the environment's status monitor and skipped.
	 */
	public static void copyFiles(URL[] from, URL to, boolean create, Environment env) throws IOException {
		File toDir;
		try {
			toDir = new File(to.toURI());
		} catch (URISyntaxException e) {
			throw new IOException(e);
		}
		if (!toDir.exists()) {
			if (!create)
				throw new WSDKException(Messages.getFormattedString("Util.destination_error", new Object[] { toDir.getName() })); //$NON-NLS-1$
			toDir.mkdirs();
		}
		for (int i = 0; i < from.length; i++) {
			String path = from[i].getPath();
			File toFile = new File(toDir, path.substring(path.lastIndexOf('/') + 1));
			if (toFile.exists())
				continue;
			try (InputStream in = env.getResourceManager().getInputStream(from[i]);
					OutputStream out = new FileOutputStream(toFile)) {
				in.transferTo(out);
			} catch (ResourceException e) {
				env.getStatusMonitor().reportStatus(new SimpleStatus("id?", e.getMessage(), 2)); //$NON-NLS-1$
			}
		}
	}

	/**
	 * The first file, depth first, under the folder that ends with the extension (a project's first
	 * class file, say), or null when there is none or the folder can't be read.
	 */
	public static URL findPathFragment(URL folder, String extension, Environment env) {
		File[] children;
		try {
			children = new File(folder.toURI()).listFiles();
		} catch (URISyntaxException | IllegalArgumentException e) {
			children = new File(folder.getPath()).listFiles();
		}
		if (children == null)
			return null;
		java.util.Arrays.sort(children);
		try {
			for (File child : children) {
				if (child.isFile() && child.getName().endsWith(extension))
					return child.toURI().toURL();
				if (child.isDirectory()) {
					URL found = findPathFragment(child.toURI().toURL(), extension, env);
					if (found != null)
						return found;
				}
			}
		} catch (java.net.MalformedURLException e) {
			return null;
		}
		return null;
	}
}
