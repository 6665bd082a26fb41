/*
 * Tests sign-in against an embedded directory built from an LDIF file in a temporary home. The
 * first test registers a small set of security beans and autowires a hand-made
 * ARTSecurityConfigurer so that it configures the shared AuthenticationManagerBuilder. It then
 * builds the manager, starts the directory the configurer supplies, and checks the principal, the
 * role, a wrong password and a second sign-in through the success handler. The second test checks
 * that the provider alone, with no directory behind it, rejects a sign-in.
 */
package com.ibm.rcl.base.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;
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
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.ldap.server.ApacheDSContainer;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

class ARTSecurityConfigurerTest {

	/**
	 * Two users, each a uniqueMember of one group: the first of RCLAdmin, the second of
	 * RCLReportingUser. The test expects RCLAdmin membership to give ROLE_RCLADMIN.
	 */
	private static final String LDIF = String.join("\n",
			"dn: o=rcl,dc=ibm,dc=com", "objectclass: top", "objectclass: organization", "o: rcl", "",
			"dn: ou=users,o=rcl,dc=ibm,dc=com", "objectclass: top", "objectclass: organizationalUnit", "ou: users", "",
			"dn: ou=groups,o=rcl,dc=ibm,dc=com", "objectclass: top", "objectclass: organizationalUnit", "ou: groups", "",
			"dn: uid=jdoe,ou=users,o=rcl,dc=ibm,dc=com", "objectclass: top", "objectclass: person",
			"objectclass: organizationalPerson", "objectclass: inetOrgPerson", "uid: jdoe", "cn: Jane Doe", "sn: Doe",
			"displayName: Jane Doe", "userPassword: secret", "",
			"dn: cn=RCLAdmin,ou=groups,o=rcl,dc=ibm,dc=com", "objectclass: top", "objectclass: groupOfUniqueNames",
			"cn: RCLAdmin", "uniqueMember: uid=jdoe,ou=users,o=rcl,dc=ibm,dc=com", "",
			"dn: uid=rroe,ou=users,o=rcl,dc=ibm,dc=com", "objectclass: top", "objectclass: person",
			"objectclass: organizationalPerson", "objectclass: inetOrgPerson", "uid: rroe", "cn: Rick Roe", "sn: Roe",
			"displayName: Rick Roe", "userPassword: secret2", "",
			"dn: cn=RCLReportingUser,ou=groups,o=rcl,dc=ibm,dc=com", "objectclass: top", "objectclass: groupOfUniqueNames",
			"cn: RCLReportingUser", "uniqueMember: uid=rroe,ou=users,o=rcl,dc=ibm,dc=com", "");

	@Test
	void embeddedDirectoryLoginGivesTheUsersFullNameAndAdminRole(@TempDir Path home) throws Exception {
		Files.createDirectories(home.resolve("conf/rcladmin"));
		// Written under conf/rcladmin of the home given to the context next, where the directory
		// loads its entries from.
		Files.writeString(home.resolve("conf/rcladmin/.Users_Temporary.ldif"), LDIF);
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
			// addFirst puts these values ahead of the system and environment sources, so an
			// RCLADMIN_HOME set on the machine cannot point the beans elsewhere.
			context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test", Map.of("RCLADMIN_HOME", home.toString(), "SESSION.TIMEOUT", "1800")));
			// AuthenticationConfiguration with ObjectPostProcessorConfiguration supplies the
			// AuthenticationManagerBuilder bean fetched below.
			context.register(ObjectPostProcessorConfiguration.class, AuthenticationConfiguration.class, ARTUserDetails.class,
					ARTUserDetailsMapper.class, ARTADUserDetails.class, ARTADUserDetailsMapper.class, ARTGrantedAuthoritiesMapper.class,
					ARTAuthenticationSuccessHandler.class, ARTAuthenticationFailureHandler.class, ARTLogoutSuccessHandler.class,
					ARTAJAXRequestAuthenticator.class);
			context.refresh();
			// The configurer is not a registered bean, so it is wired by hand after refresh and
			// its directory is started by hand below.
			ARTSecurityConfigurer configurer = new ARTSecurityConfigurer();
			context.getAutowireCapableBeanFactory().autowireBean(configurer); // runs configureGlobal
			AuthenticationManager manager = context.getBean(AuthenticationManagerBuilder.class).build();

			ApacheDSContainer directory = configurer.internalApacheDsContainer();
			// afterPropertiesSet starts the directory server; the finally block destroys it even
			// when an assertion fails, so its port and files are released.
			directory.afterPropertiesSet();
			try {
				Authentication login = manager.authenticate(new UsernamePasswordAuthenticationToken("jdoe", "secret"));
				assertEquals("Jane Doe", ((ARTUserDetails) login.getPrincipal()).getFullName());
				assertTrue(AuthorityUtils.authorityListToSet(login.getAuthorities()).contains("ROLE_RCLADMIN"));
				assertThrows(BadCredentialsException.class,
						() -> manager.authenticate(new UsernamePasswordAuthenticationToken("jdoe", "wrong")));

				ARTAuthenticationSuccessHandler handler = context.getBean(ARTAuthenticationSuccessHandler.class);
				// Each sign-in gets its own request, and the reporting user's sign-in runs after
				// the admin's, so it could overwrite state the first one left.
				MockHttpServletRequest admin = signIn(handler, login);
				signIn(handler, manager.authenticate(new UsernamePasswordAuthenticationToken("rroe", "secret2")));
				// isAdminUser takes no request, so the admin's request is bound to the thread for
				// it; resetting afterwards keeps it from leaking into other tests on the same
				// thread.
				RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(admin));
				assertTrue(ARTAuthenticationSuccessHandler.isAdminUser(), "a later sign-in of a reporting user leaves the admin's role");
				RequestContextHolder.resetRequestAttributes();
			} finally {
				directory.destroy();
			}
		}
	}

	/**
	 * Sets the security context first, as a real login would, so the handler sees the signed-in
	 * user; each call uses a fresh request.
	 */
	private static MockHttpServletRequest signIn(ARTAuthenticationSuccessHandler handler, Authentication login) throws Exception {
		SecurityContextHolder.getContext().setAuthentication(login);
		MockHttpServletRequest request = new MockHttpServletRequest();
		handler.onAuthenticationSuccess(request, new MockHttpServletResponse(), login);
		return request;
	}

	@Test
	void aSignInThatNoDirectoryConfirmedIsNotTakenAsAuthenticated() {
		// The context is thread-bound, so it is cleared first to keep an authentication left by
		// the other test from counting; a provider made with new has no directory to confirm the
		// password.
		SecurityContextHolder.clearContext();
		assertThrows(BadCredentialsException.class,
				() -> new ARTAuthenticationProvider().authenticate(new UsernamePasswordAuthenticationToken("jdoe", "wrong")));
	}
}
