/* Stand-in for the Db2 database server, which can't be had here: Apache Derby's network server on loopback
 * (port 50000 unless a third argument is given) with the database artdata, signing in the one user given.
 * The classes of the web app (rcladmin), which hold the stored procedures of RCL_Database_DB2.sql, and this
 * module's Db2Functions must be on its class path. The database lives under derby.system.home. */
package stubs.db2;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DriverManager;

import org.apache.derby.drda.NetworkServerControl;

public class Db2Server {

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("Usage: Db2Server <user> <password> [port]");
			System.exit(2);
		}
		NetworkServerControl server = start(args[0], args[1], args.length > 2 ? Integer.parseInt(args[2]) : 50000);
		System.out.println("Database artdata served on 127.0.0.1:" + server.getCurrentProperties().getProperty("derby.drda.portNumber"));
		Thread.currentThread().join();
	}

	/* Starts the server and creates the database artdata if it is missing. */
	public static NetworkServerControl start(String user, String password, int port) throws Exception {
		System.setProperty("derby.connection.requireAuthentication", "true");
		System.setProperty("derby.authentication.provider", "BUILTIN");
		System.setProperty("derby.user." + user, password);
		NetworkServerControl server = new NetworkServerControl(InetAddress.getLoopbackAddress(), port, user, password);
		server.start(null);
		for (int i = 0; i < 100; i++) {
			try {
				server.ping();
				break;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		Class.forName("org.apache.derby.iapi.jdbc.AutoloadedDriver");
		try (Connection c = DriverManager.getConnection("jdbc:derby:artdata;create=true", user, password)) {
			return server;
		}
	}
}
