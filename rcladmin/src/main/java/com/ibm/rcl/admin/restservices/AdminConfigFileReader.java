package com.ibm.rcl.admin.restservices;

import com.ibm.rcl.serverAdmin.util.RuntimeParams;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads values of the server's configuration file,
 * conf/rcladmin/RCLServerAdminConfiguration.properties under the server's home.
 */
public final class AdminConfigFileReader {

	private AdminConfigFileReader() {
	}

	/**
	 * @return the value of the key, or null where the file or the key is missing
	 */
	public static String getValueFromProperties(String strKey) {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(RuntimeParams.getInstance().getServerPath() + "conf/rcladmin/RCLServerAdminConfiguration.properties")) {
			properties.load(in);
		} catch (IOException e) {
			return null;
		}
		return properties.getProperty(strKey);
	}
}
