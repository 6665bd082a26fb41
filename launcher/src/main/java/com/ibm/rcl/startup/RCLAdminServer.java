/*
 * Starts embedded Tomcat serving the rcladmin web app under /rcladmin, taking both ports from
 * bootstrap.properties in the folder named by the RCLADMIN_HOME system property. The HTTP
 * connector redirects secure requests to the HTTPS port. The HTTPS connector uses a PKCS12
 * keystore, which keystore() creates with keytool when it is absent. Tomcat's base directory is a
 * tomcat folder beside the home folder. main blocks in await until the server shuts down, while
 * start returns the running instance so a caller can stop it.
 */
package com.ibm.rcl.startup;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.apache.catalina.connector.Connector;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.net.SSLHostConfig;
import org.apache.tomcat.util.net.SSLHostConfigCertificate;

import com.ibm.rcl.startup.listener.JTSConfigurator;

/**
 * Runs the rcladmin web app in Tomcat 9 on the HTTP and HTTPS ports of RCLADMIN_HOME/bootstrap.properties,
 * with a self-signed key made at the first start. The web app is the one in RCLADMIN_HOME/apps/expanded/rcladmin.war.
 */
public class RCLAdminServer {

	/**
	 * The same password is given to keytool when it creates the store and to the HTTPS connector
	 * when it opens it, so the two must stay in step.
	 */
	private static final String KEYSTORE_PASSWORD = "rcladmin";

	public static void main(String[] args) throws Exception {
		start().getServer().await();
	}

	public static Tomcat start() throws Exception {
		// RCLADMIN_HOME must be set. Without it getProperty returns null and the File constructor
		// throws a NullPointerException.
		File home = new File(System.getProperty("RCLADMIN_HOME"));
		Properties bootstrap = new Properties();
		try (InputStream in = new FileInputStream(new File(home, "bootstrap.properties"))) {
			bootstrap.load(in);
		}
		// trim allows spaces around the value. A missing key gives a NullPointerException and a
		// non-numeric value gives a NumberFormatException, and either one stops the start.
		int httpPort = Integer.parseInt(bootstrap.getProperty("RCL_ADMIN_SERVER_PORT_HTTP").trim());
		int httpsPort = Integer.parseInt(bootstrap.getProperty("RCL_ADMIN_SERVER_PORT_HTTPS").trim());

		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(new File(home.getParentFile(), "tomcat").getAbsolutePath());
		Connector http = new Connector();
		http.setPort(httpPort);
		// Requests on the HTTP port that need a secure transport are redirected to this port.
		http.setRedirectPort(httpsPort);
		tomcat.setConnector(http);
		// keystore(home) runs here, so the key file exists before the HTTPS connector is pointed
		// at it.
		tomcat.getService().addConnector(httpsConnector(httpsPort, keystore(home)));
		tomcat.getServer().addLifecycleListener(new JTSConfigurator());
		tomcat.addWebapp("/rcladmin", new File(home, "apps/expanded/rcladmin.war").getAbsolutePath());
		tomcat.start();
		return tomcat;
	}

	private static Connector httpsConnector(int port, File keystore) {
		Connector https = new Connector();
		https.setPort(port);
		https.setSecure(true);
		https.setScheme("https");
		https.setProperty("SSLEnabled", "true");
		SSLHostConfig sslHostConfig = new SSLHostConfig();
		SSLHostConfigCertificate certificate = new SSLHostConfigCertificate(sslHostConfig,
				SSLHostConfigCertificate.Type.RSA);
		certificate.setCertificateKeystoreFile(keystore.getAbsolutePath());
		certificate.setCertificateKeystorePassword(KEYSTORE_PASSWORD);
		sslHostConfig.addCertificate(certificate);
		https.addSslHostConfig(sslHostConfig);
		return https;
	}

	/** The server's self-signed key, made by the JDK's keytool where there is none yet. */
	private static File keystore(File home) throws Exception {
		// The keystore lives at conf/rcladmin/server.p12 under the home folder, and a later start
		// reuses it.
		File keystore = new File(home, "conf" + File.separator + "rcladmin" + File.separator + "server.p12");
		if (!keystore.exists()) {
			// The running JDK's keytool makes a 2048-bit RSA key pair for CN=localhost, valid for
			// 3650 days. inheritIO sends its output to this process's console.
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin"
					+ File.separator + "keytool", "-genkeypair", "-alias", "rcladmin", "-keyalg", "RSA",
					"-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost", "-storetype", "PKCS12",
					"-keystore", keystore.getAbsolutePath(), "-storepass", KEYSTORE_PASSWORD).inheritIO().start();
			// A non-zero exit stops the start, since without the key the HTTPS connector has
			// nothing to load.
			if (keytool.waitFor() != 0) {
				throw new IllegalStateException("keytool could not make " + keystore);
			}
		}
		return keystore;
	}
}
