package com.ibm.wsdk.tools.tasks.console;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Reads and writes the property files the console commands keep in a project (.client, .j2ee).
 */
public class PropertiesUtil {
	private PropertiesUtil() {
	}

	public static Properties readProperty(String fileName) throws IOException {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(fileName)) {
			properties.load(in);
		}
		return properties;
	}

	public static void writeProperty(Properties properties, String fileName) throws IOException {
		try (OutputStream out = new FileOutputStream(fileName)) {
			properties.store(out, null);
		}
	}
}
