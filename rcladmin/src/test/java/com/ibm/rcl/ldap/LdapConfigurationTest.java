/*
 * Tests the LDAP configuration page and sign-in against an in-memory UnboundID directory started
 * on any free port. The home is rebuilt under target and given to RCLADMIN_HOME before the
 * directory starts. form() fills the page fields for that directory, and the servlet answers with
 * status codes. SaveLDAPConfiguration writes the properties file, which ReadLDAPConfiguration and
 * securityContext() both read, so a sign-in test must save before it builds its context. The AD
 * test changes a static flag in ARTSecurityConfigurer and sets it back afterwards.
 */
package com.ibm.rcl.ldap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.rcl.base.configuration.ARTADUserDetails;
import com.ibm.rcl.base.configuration.ARTADUserDetailsMapper;
import com.ibm.rcl.base.configuration.ARTAJAXRequestAuthenticator;
import com.ibm.rcl.base.configuration.ARTAuthenticationFailureHandler;
import com.ibm.rcl.base.configuration.ARTAuthenticationSuccessHandler;
import com.ibm.rcl.base.configuration.ARTGrantedAuthoritiesMapper;
import com.ibm.rcl.base.configuration.ARTLogoutSuccessHandler;
import com.ibm.rcl.base.configuration.ARTSecurityConfigurer;
import com.ibm.rcl.base.configuration.ARTUserDetails;
import com.ibm.rcl.base.configuration.ARTUserDetailsMapper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.wink.json4j.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.io.support.ResourcePropertySource;
import org.springframework.ldap.core.support.BaseLdapPathContextSource;
import org.springframework.ldap.core.support.LdapContextSource;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.authentication.configuration.AuthenticationConfiguration;
import org.springframework.security.config.annotation.configuration.ObjectPostProcessorConfiguration;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.AuthorityUtils;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import stubs.ldap.DirectoryServer;

/** The LDAP configuration page's jobs and the sign-in through the saved configuration, on the stand-in directory. */
class LdapConfigurationTest {

	/**
	 * Shared by every test; form() reads its listen port.
	 */
	static InMemoryDirectoryServer directory;
	static Path home;

	@BeforeAll
	static void startDirectory() throws Exception {
		// The home is deleted and refilled with the copied conf folder each run, so no
		// configuration saved by an earlier run is left.
		home = new File("target/test-home-ldap").getAbsoluteFile().toPath();
		FileUtils.deleteDirectory(home.toFile());
		FileUtils.copyDirectory(new File("home/rcladmin/conf"), home.resolve("conf").toFile());
		System.setProperty("RCLADMIN_HOME", home.toString());
		// Port 0 lets the directory pick a free port, which getListenPort() then reports.
		directory = DirectoryServer.start(0, null);
	}

	@AfterAll
	static void stopDirectory() {
		// true also closes any open client connections while shutting down.
		directory.shutDown(true);
	}

	/** The form of the page, filled in for the stand-in directory. */
	static MockHttpServletRequest form(String password) {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/");
		request.addParameter("LDAPURL", "ldap://127.0.0.1:" + directory.getListenPort());
		request.addParameter("Username", "uid=ldapbind,ou=people,dc=directory,dc=example");
		request.addParameter("Password", password);
		request.addParameter("BaseUserDN", "ou=people,dc=directory,dc=example");
		// Pairs are comma-separated and written as application name=directory attribute; the group
		// mapping below uses the same form.
		request.addParameter("UserPropertyMapping", "userId=uid,name=cn");
		request.addParameter("BaseGroupDN", "ou=groups,dc=directory,dc=example");
		request.addParameter("ARTToLDAPGroupMapping", "RCLAdmin=RCLAdmins,RCLChargebackUser=RCLChargeback,RCLReportingUser=RCLReporting");
		request.addParameter("GroupNameProperty", "cn");
		request.addParameter("GroupMemberProperty", "member");
		request.addParameter("IsADProperty", "false");
		request.addParameter("ADDomainNameProperty", "directory.example");
		return request;
	}

	/**
	 * Returns only the status, which is how the page tells one kind of failure from another.
	 */
	static int testConnection(MockHttpServletRequest request) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		new TestLDAPConnection().doPost(request, response);
		return response.getStatus();
	}

	@Test
	void connectionIsTestedAgainstTheDirectory() throws Exception {
		// The statuses are 200 for success, 503 for a wrong bind password, 501 for an unreachable
		// port and 507 when a mapped group (here Nobody) is not in the directory.
		assertEquals(200, testConnection(form("ldapbindpw")));
		assertEquals(503, testConnection(form("wrong")));
		MockHttpServletRequest closedPort = form("ldapbindpw");
		closedPort.setParameter("LDAPURL", "ldap://127.0.0.1:1");
		assertEquals(501, testConnection(closedPort));
		MockHttpServletRequest missingGroup = form("ldapbindpw");
		missingGroup.setParameter("ARTToLDAPGroupMapping", "RCLAdmin=RCLAdmins,RCLChargebackUser=Nobody,RCLReportingUser=RCLReporting");
		assertEquals(507, testConnection(missingGroup));
	}

	@Test
	void savedConfigurationIsReadBackAndSignsDirectoryUsersIn() throws Exception {
		MockHttpServletResponse saved = new MockHttpServletResponse();
		new SaveLDAPConfiguration().doPost(form("ldapbindpw"), saved);
		assertEquals(200, saved.getStatus());
		Path configuration = home.resolve("conf/rcladmin/RCLServerAdminConfiguration.properties");
		// The bind DN's '=' appears as "!!!" in the saved file, so the raw text is searched for
		// that form.
		assertTrue(Files.readString(configuration).contains("uid!!!ldapbind"));

		MockHttpServletResponse read = new MockHttpServletResponse();
		new ReadLDAPConfiguration().doGet(new MockHttpServletRequest(), read);
		JSONObject json = new JSONObject(read.getContentAsString());
		// On read, the commas of the DN come back as %2C while '=' is left as it is.
		assertEquals("uid=ldapbind%2Cou=people%2Cdc=directory%2Cdc=example", json.getString("LDAP.UserName"));
		assertEquals("ldapbindpw", json.getString("Password"));

		// try-with-resources closes the context, and its beans with it, after the checks.
		try (AnnotationConfigApplicationContext context = securityContext(configuration)) {
			// Builds the AuthenticationManager from the builder that configureGlobal filled with
			// the directory settings.
			AuthenticationManager manager = context.getBean(AuthenticationManagerBuilder.class).build();
			Authentication alice = manager.authenticate(new UsernamePasswordAuthenticationToken("alice", "alicepw"));
			assertEquals("Alice Admin", ((ARTUserDetails) alice.getPrincipal()).getFullName());
			// Authorities are directory group names in upper case with a ROLE_ prefix, for example
			// RCLAdmins becomes ROLE_RCLADMINS. The set also holds alice's unmapped group
			// ENGINEERING.
			assertEquals(Set.of("ROLE_RCLADMINS", "ROLE_ENGINEERING"), AuthorityUtils.authorityListToSet(alice.getAuthorities()));
			Authentication bob = manager.authenticate(new UsernamePasswordAuthenticationToken("bob", "bobpw"));
			assertTrue(AuthorityUtils.authorityListToSet(bob.getAuthorities()).contains("ROLE_RCLREPORTING"));
			// A wrong password must throw BadCredentialsException rather than return an
			// authentication.
			assertThrows(BadCredentialsException.class, () -> manager.authenticate(new UsernamePasswordAuthenticationToken("alice", "wrong")));
		}
	}

	@Test
	void activeDirectoryModeSignsInAsUserAtDomainWithTheGroupsOfMemberOf() throws Exception {
		MockHttpServletRequest request = form("ldapbindpw");
		// Saving again with the AD flag on replaces the saved configuration before the context is
		// built from it.
		request.setParameter("IsADProperty", "true");
		new SaveLDAPConfiguration().doPost(request, new MockHttpServletResponse());
		try (AnnotationConfigApplicationContext context = securityContext(home.resolve("conf/rcladmin/RCLServerAdminConfiguration.properties"))) {
			AuthenticationManager manager = context.getBean(AuthenticationManagerBuilder.class).build();
			Authentication carol = manager.authenticate(new UsernamePasswordAuthenticationToken("carol", "carolpw"));
			assertEquals("Carol Counter", ((ARTADUserDetails) carol.getPrincipal()).getFullName());
			// In AD mode the group from memberOf is given under its plain name, RCLChargeback,
			// without the ROLE_ prefix and upper-casing.
			assertTrue(AuthorityUtils.authorityListToSet(carol.getAuthorities()).contains("RCLChargeback"));
		} finally {
			// The flag is static, so it is put back even when the test fails, which keeps later
			// tests in the same JVM out of AD mode.
			ARTSecurityConfigurer.bIsAdLdapConfigured = false;
		}
	}

	/** The security configuration as the web app builds it at start, from the saved configuration file. */
	static AnnotationConfigApplicationContext securityContext(Path configuration) throws Exception {
		// Builds the context without refreshing it, so property sources can be added before the
		// beans are created.
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
		// addFirst gives this RCLADMIN_HOME priority over every other source; the saved file is
		// added last and only fills what the other sources leave out.
		context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("home", Map.of("RCLADMIN_HOME", home.toString())));
		context.getEnvironment().getPropertySources().addLast(new ResourcePropertySource(configuration.toUri().toString()));
		// These are the beans the security configuration is wired with, along with the classes
		// that build the AuthenticationConfiguration.
		context.register(ObjectPostProcessorConfiguration.class, AuthenticationConfiguration.class, ARTUserDetails.class,
				ARTUserDetailsMapper.class, ARTADUserDetails.class, ARTADUserDetailsMapper.class, ARTGrantedAuthoritiesMapper.class,
				ARTAuthenticationSuccessHandler.class, ARTAuthenticationFailureHandler.class, ARTLogoutSuccessHandler.class,
				ARTAJAXRequestAuthenticator.class);
		// Refreshing first creates the beans that autowireBean injects into the configurer below.
		context.refresh();
		context.getAutowireCapableBeanFactory().autowireBean(new ARTSecurityConfigurer() {
			@Override
			public BaseLdapPathContextSource ldapContextSource() { // as the container hands on a @Bean: initialised
				// The cast reaches LdapContextSource, whose afterPropertiesSet sets up the source
				// before it is returned.
				LdapContextSource source = (LdapContextSource) super.ldapContextSource();
				source.afterPropertiesSet();
				return source;
			}
		}); // runs configureGlobal
		return context;
	}
}
