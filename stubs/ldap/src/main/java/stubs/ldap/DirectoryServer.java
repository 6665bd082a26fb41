/* Stand-in for a corporate LDAP server or Active Directory, which can't be had here: UnboundID's in-memory
 * directory server on loopback (port 10389 unless a first argument is given), loaded from an LDIF file (the second
 * argument, else directory.ldif beside this class). Schema checking is off, so that entries can hold the Active
 * Directory attributes userPrincipalName and memberOf. A simple bind as user@domain, as an Active Directory accepts,
 * is turned into a bind as the entry whose userPrincipalName it is. */
package stubs.ldap;

import java.io.File;
import java.net.InetAddress;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SimpleBindRequest;
import com.unboundid.ldif.LDIFReader;

public class DirectoryServer {

	public static final String BASE_DN = "dc=directory,dc=example";

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 10389;
		InMemoryDirectoryServer server = start(port, args.length > 1 ? new File(args[1]) : null);
		System.out.println("Directory " + BASE_DN + " served on ldap://127.0.0.1:" + server.getListenPort());
		Thread.currentThread().join();
	}

	/* Starts the directory on the loopback port (0: any free one), loaded from ldif or, if null, directory.ldif. */
	public static InMemoryDirectoryServer start(int port, File ldif) throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE_DN);
		config.setSchema(null);
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("default", InetAddress.getLoopbackAddress(), port, null));
		final InMemoryDirectoryServer[] self = new InMemoryDirectoryServer[1];
		config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
			@Override
			public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request) throws LDAPException {
				SimpleBindRequest bind = request.getRequest();
				String name = bind.getBindDN();
				if (name.indexOf('@') > 0 && name.indexOf('=') < 0) {
					SearchResultEntry entry = self[0].searchForEntry(BASE_DN, com.unboundid.ldap.sdk.SearchScope.SUB, Filter.createEqualityFilter("userPrincipalName", name));
					if (entry != null) {
						request.setRequest(new SimpleBindRequest(entry.getDN(), bind.getPassword().getValue(), bind.getControls()));
					}
				}
			}
		});
		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		self[0] = server;
		server.importFromLDIF(true, ldif != null ? new LDIFReader(ldif) : new LDIFReader(DirectoryServer.class.getResourceAsStream("directory.ldif")));
		server.startListening();
		return server;
	}
}
