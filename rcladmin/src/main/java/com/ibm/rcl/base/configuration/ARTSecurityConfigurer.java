/*
 * Configures Spring Security for the web application: configureGlobal picks where users and groups
 * come from, and configure(HttpSecurity) sets up login, logout, HTTPS, headers, entry points and
 * URL access rules. A non-empty LDAP.URL property selects the external directory, optionally with
 * an Active Directory provider; otherwise an embedded ApacheDS server on port 43809, loaded from
 * an LDIF file, is used. configureGlobal sets the static flag bIsARTConfiguredToLDAP, and
 * ldapContextSource and configure read it, so they depend on configureGlobal having run first.
 * Property values carry "!!!" in place of "=", and each is converted back before use.
 */
package com.ibm.rcl.base.configuration;

import com.ibm.rcl.ldap.Utilities;
import com.ibm.rcl.utilities.ARTUtilities;

import java.util.Map;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.ldap.core.support.BaseLdapPathContextSource;
import org.springframework.ldap.core.support.LdapContextSource;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.core.authority.mapping.GrantedAuthoritiesMapper;
import org.springframework.security.ldap.authentication.ad.ActiveDirectoryLdapAuthenticationProvider;
import org.springframework.security.ldap.server.ApacheDSContainer;
import org.springframework.security.ldap.userdetails.InetOrgPersonContextMapper;
import org.springframework.security.ldap.userdetails.LdapUserDetailsMapper;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;
import org.springframework.security.web.authentication.LoginUrlAuthenticationEntryPoint;
import org.springframework.security.web.authentication.SimpleUrlAuthenticationFailureHandler;
import org.springframework.security.web.authentication.logout.LogoutSuccessHandler;
import org.springframework.security.web.csrf.CsrfFilter;
import org.springframework.security.web.util.matcher.MediaTypeRequestMatcher;
import org.springframework.security.web.util.matcher.RequestHeaderRequestMatcher;
import org.springframework.security.web.util.matcher.RequestMatcher;
import org.springframework.web.accept.HeaderContentNegotiationStrategy;
import org.springframework.web.filter.CharacterEncodingFilter;

@Configuration
@EnableWebSecurity
@ComponentScan(basePackages = {"com.ibm.rcl.base.configuration"})
public class ARTSecurityConfigurer extends WebSecurityConfigurerAdapter {
	private static final Logger st_logger = LogManager
			.getLogger(ARTSecurityConfigurer.class);

	// Set to true by configureGlobal when LDAP.URL is non-empty; static, so other code can reach
	// it through the getter and setter.
	private static boolean bIsARTConfiguredToLDAP = false;

	// Overwritten with the result of every isADConfigured call, so it holds the most recent check.
	public static boolean bIsAdLdapConfigured = false;

	@Autowired
	private AuthenticationSuccessHandler artAuthenticationSuccessHandler;
	
	@Autowired
	private SimpleUrlAuthenticationFailureHandler artAuthenticationFailureHandler;
	
	@Autowired
	private InetOrgPersonContextMapper userDetailsContextMapper;
	
	@Autowired
	private LdapUserDetailsMapper adUserDetailsContextMapper;
	
	@Autowired
	private GrantedAuthoritiesMapper grantedAuthoritiesMapper;
	
	@Autowired 
	private LogoutSuccessHandler logoutSuccessHandler;
	
	@Autowired
	private ARTAJAXRequestAuthenticator ajaxRequestAuthenticator;
	
	@Resource
	private Environment environment;

	/**
	 * Registers the given {@link AuthenticationManagerBuilder} into a global
	 * instance for built-in authentication.
	 *
	 * @param auth the
	 * {@link org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder}
	 * to use
	 */
	 @Autowired
	    public void configureGlobal(AuthenticationManagerBuilder auth) throws Exception {

		 // A null or empty LDAP.URL leaves the flag false, which selects the embedded directory.
		 if ((null != environment.getProperty("LDAP.URL")) && (!environment.getProperty("LDAP.URL").isEmpty())) {
			 bIsARTConfiguredToLDAP = true; 
		 }

		 //If ART has not been configured for LDAP authentication and group fetch - use the embedded local LDAP server
		 if (!bIsARTConfiguredToLDAP) {
			 // Users are found by uid under ou=users,o=rcl and groups by uniqueMember under
			 // ou=groups,o=rcl, on the same port and root that the internalApacheDsContainer bean
			 // serves.
			 auth.ldapAuthentication() 
			 		.authoritiesMapper(grantedAuthoritiesMapper) 
			 		.userDetailsContextMapper(userDetailsContextMapper) 
			 		.groupSearchBase("ou=groups,o=rcl") 
			 		.groupSearchFilter("(uniqueMember={0})") 
			 		.userSearchBase("ou=users,o=rcl") 
			 		.userSearchFilter("(uid={0})") 
			 		.contextSource() 
				 		.url("ldap://127.0.0.1:43809/dc=ibm,dc=com"); 
		 } else {
			 // Once LDAP.URL is set, these search and attribute properties must also be present,
			 // because replaceAll is called directly on each value.
			 String strLDAPUserSearchBase = environment.getProperty("LDAP.UserSearchBase");
			 strLDAPUserSearchBase = strLDAPUserSearchBase.replaceAll("!!!", "=");
			 String strARTLDAPUserAttributeMapping = environment.getProperty("LDAP.UserAttributeMapping");
			 strARTLDAPUserAttributeMapping = strARTLDAPUserAttributeMapping.replaceAll("!!!", "=");
			 // The parsed map needs a userId key, whose value becomes the attribute in both user
			 // search filters below.
			 Map<String, String> mapUserAttributes = Utilities.getUserAttributeMappings(strARTLDAPUserAttributeMapping);

			 String strLDAPGroupSearchBase = environment.getProperty("LDAP.GroupSearchBase");
			 strLDAPGroupSearchBase = strLDAPGroupSearchBase.replaceAll("!!!", "=");
			 
			 String strLDAPGroupNameAttribute = environment.getProperty("LDAP.GroupNameAttribute");
			 strLDAPGroupNameAttribute = strLDAPGroupNameAttribute.replaceAll("!!!", "=");
			 
			 
			 String strLDAPGroupMemberAttribute = environment.getProperty("LDAP.GroupMemberAttribute");
			 strLDAPGroupMemberAttribute = strLDAPGroupMemberAttribute.replaceAll("!!!", "=");
			 
			 // isADConfigured runs again when the mapper is chosen below, and each run repeats the
			 // directory status check.
			 if (isADConfigured() && (null != environment.getProperty("LDAP.URL")) && (!environment.getProperty("LDAP.URL").isEmpty())){
				 st_logger.debug("AD is configured. Setting adAuthProvider");
				ActiveDirectoryLdapAuthenticationProvider adAuthenticationProvider = authenticationProvider();
		 		if (adAuthenticationProvider != null ) {
		 			// In this provider's filter, {1} is the bare user name: a userId mapping of
		 			// sAMAccountName gives (sAMAccountName={1}).
		 			adAuthenticationProvider.setSearchFilter("("+ mapUserAttributes.get("userId") + "={1})");
		 			adAuthenticationProvider.setUserDetailsContextMapper(adUserDetailsContextMapper);
		 			// This provider is added alongside the LDAP authentication configured below,
		 			// not in place of it.
		 			auth.authenticationProvider(adAuthenticationProvider);
		 			st_logger.trace("adAuthProvider set up done");
		 			
		 		}
			 }
			 
			  // The group filter comes from the member attribute, so uniqueMember gives
			  // (uniqueMember={0}); the bind settings come from the ldapContextSource bean.
			  auth.ldapAuthentication()
			  	    .userDetailsContextMapper(!(isADConfigured()) 
			  	    		?  userDetailsContextMapper
			  	    		:  adUserDetailsContextMapper) 
			  	    .groupSearchBase(strLDAPGroupSearchBase) 
			  	    .groupRoleAttribute(strLDAPGroupNameAttribute)
			  	    .groupSearchFilter("("+ strLDAPGroupMemberAttribute + "={0})") 
			  	    .userSearchBase(strLDAPUserSearchBase) 
			  	    .userSearchFilter("(" + mapUserAttributes.get("userId") + "={0})") 
			  	    .contextSource(ldapContextSource());
		 }
	 }

	// The flag is read when this bean is built, so the external URL, bind DN and password are only
	// used if configureGlobal has already set it.
	@Bean
	public BaseLdapPathContextSource ldapContextSource() { 
	        LdapContextSource ldapContextSourceBean = new LdapContextSource();
	        if (bIsARTConfiguredToLDAP) {
	        	 String strLDAPURL = environment.getProperty("LDAP.URL");
	        	 strLDAPURL = strLDAPURL.replaceAll("!!!", "=");
	        	 String strLDAPBindUsername = environment.getProperty("LDAP.UserName");
	        	 strLDAPBindUsername = strLDAPBindUsername.replaceAll("!!!", "=");
	        	 
	        	 ldapContextSourceBean.setUrl(strLDAPURL);
	        	 ldapContextSourceBean.setUserDn(strLDAPBindUsername);
	        	 // The bind password comes from ARTUtilities.readPassword and not from a property.
	        	 ldapContextSourceBean.setPassword(ARTUtilities.readPassword("LDAP"));
	        } else {
	        	   // configureGlobal's embedded branch builds its own context source and does not
	        	   // use this bean.
	        	   ldapContextSourceBean.setUrl("ldap://localhost:389");
	        	 
	        }
	    return ldapContextSourceBean; 
	}
	 
	 // Builds the embedded directory on port 43809 from the LDIF file under
	 // RCLADMIN_HOME/conf/rcladmin, whether or not an external directory is configured. If
	 // construction fails, the error is logged and the bean is null.
	 @Bean 
	 public ApacheDSContainer internalApacheDsContainer() { 
		 ApacheDSContainer apacheDsContainer = null;
		 try {
			 apacheDsContainer = new ApacheDSContainer("dc=ibm,dc=com",
			 	    		"file:///"+environment.getProperty("RCLADMIN_HOME")+"/conf/rcladmin/.Users_Temporary.ldif");
			    apacheDsContainer.setPort(43809); 
		 	} catch(Exception e) {
		 		st_logger.error("Unable to create the embedded LDAP container", e);
		 		apacheDsContainer = null;
		 	}
	    return apacheDsContainer; 
	}
	 
	 // Builds the HTTP rules in two passes: first the fixed chain, then role rules whose group
	 // names depend on bIsARTConfiguredToLDAP.
	 @Override 
	 protected void configure(HttpSecurity http) throws Exception { 
	  // The listed GET paths are open without login. Plain HTTP requests are redirected to HTTPS,
	  // with the port mapper translating RCL_ADMIN_SERVER_PORT_HTTP to
	  // RCL_ADMIN_SERVER_PORT_HTTPS, so both must parse as integers. Unauthenticated requests with
	  // X-Requested-With: XMLHttpRequest go to ajaxRequestAuthenticator, and those accepting
	  // text/html are sent to /sessionExpired. Logout clears the authentication and deletes
	  // JSESSIONID, and login moves the session to a new id.
	  http.authorizeRequests() 
	   .antMatchers(HttpMethod.GET,"/login", "/js/**","/images/**","/stylesheets/**","/fonts/**","/logout/**" ,"/sessionExpired").permitAll() 
	   .and().formLogin() 
	   .loginPage("/login") 
	   .successHandler(artAuthenticationSuccessHandler) 
	   .failureHandler(artAuthenticationFailureHandler)
	   .and()
	   .httpBasic()
	   .and().logout()
	   .logoutSuccessHandler(logoutSuccessHandler)
	   .clearAuthentication(true)
	   .deleteCookies("JSESSIONID")
	   .and()
   		.headers()
	    	.frameOptions()
	    		.sameOrigin().and()
	    		.headers()
	    			.contentTypeOptions()
	    			.disable()
	    	.and().csrf().disable()
	   .requiresChannel()  		   
	   		.anyRequest() 	   
	   		.requiresSecure()
	   .and()
	   		.portMapper()
	   			.http(new Integer(environment.getProperty("RCL_ADMIN_SERVER_PORT_HTTP"))).mapsTo(new Integer(environment.getProperty("RCL_ADMIN_SERVER_PORT_HTTPS")))	   
	   .and()  
	   .exceptionHandling()   		
	   .defaultAuthenticationEntryPointFor(ajaxRequestAuthenticator, ajaxRequestMatcher())
	   .defaultAuthenticationEntryPointFor(new LoginUrlAuthenticationEntryPoint("/sessionExpired"), new MediaTypeRequestMatcher(
			   new HeaderContentNegotiationStrategy(), MediaType.TEXT_HTML))
	   .and()
	   .sessionManagement()
	   .sessionFixation()
   	       .migrateSession();    
	   
	   
	   // Forces UTF-8 encoding on requests and responses.
 	  CharacterEncodingFilter characterEncodingFilter = new CharacterEncodingFilter(); 
 	  characterEncodingFilter.setEncoding("UTF-8"); 
 	  // Forcing applies UTF-8 to requests and responses even when the request already declares
 	  // another encoding.
 	  characterEncodingFilter.setForceEncoding(true); 
 	  // Placed before the Spring default CSRF filter. 
 	  http.addFilterBefore(characterEncodingFilter, CsrfFilter.class); 
	  
 	  if (!bIsARTConfiguredToLDAP) {
 	 		http.authorizeRequests()  
 	 		.antMatchers("/Main/**", "/reporting/**", "/globalSettings/**")
 	 		.hasAnyAuthority("ROLE_RCLADMIN", "ROLE_RCLCHARGEBACKUSER", "ROLE_RCLREPORTINGUSER", 
 	 				"RCLAdmin", "RCLChargebackUser","RCLReportingUser",
 	 				"ROLE_RCLAdmin", "ROLE_RCLChargebackUser","ROLE_RCLReportingUser") 
 	 		.antMatchers("/**")
 	 		.hasAuthority("ROLE_RCLADMIN")
 	 		.anyRequest() 
 	 		.fullyAuthenticated();
 	 } else {
 		 // LDAP.UserGroupMapping must map RCLAdmin, RCLChargebackUser and RCLReportingUser to
 		 // directory group names.
 		 String strARTLDAPGroupNameMapping = environment.getProperty("LDAP.UserGroupMapping");
		 strARTLDAPGroupNameMapping = strARTLDAPGroupNameMapping.replaceAll("!!!", "=");
		 Map<String, String> mapGroupName = Utilities.getGroupsNameMappings(strARTLDAPGroupNameMapping);
		 // Each group name is accepted both upper-cased and as given: mapping RCLAdmin to
		 // rclAdmins allows RCLADMINS and rclAdmins. Only the admin group reaches paths outside
		 // the three listed ones.
		 http.authorizeRequests() 
			 .antMatchers("/Main/**", "/reporting/**", "/globalSettings/**")
		     .hasAnyAuthority(mapGroupName.get("RCLAdmin").toUpperCase(), 
		    					mapGroupName.get("RCLChargebackUser").toUpperCase(), 
		    					mapGroupName.get("RCLReportingUser").toUpperCase(),
		    					mapGroupName.get("RCLAdmin"), 
		    					mapGroupName.get("RCLChargebackUser"), 
		    					mapGroupName.get("RCLReportingUser"))
		     .antMatchers("/**")
		     .hasAnyAuthority(mapGroupName.get("RCLAdmin").toUpperCase(), 
		    					mapGroupName.get("RCLAdmin"))
		     .anyRequest() 
		     .fullyAuthenticated();
 	 }
	   
	 }

	public static boolean getIsARTConfiguredToLDAP() {
		return bIsARTConfiguredToLDAP;
	}

	// configure and ldapContextSource read this flag when they build their rules, so a later
	// change does not alter what they already built.
	public static void setbIsARTConfiguredToLDAP(boolean bIsARTConfiguredToLDAP) {
		ARTSecurityConfigurer.bIsARTConfiguredToLDAP = bIsARTConfiguredToLDAP;
	}
	
	// configure uses this matcher to send requests that carry X-Requested-With: XMLHttpRequest to
	// ajaxRequestAuthenticator.
	@Bean
	public RequestMatcher ajaxRequestMatcher() {
		return new RequestHeaderRequestMatcher("X-Requested-With", "XMLHttpRequest");
	}
	
	// Uses LDAP.ADDomainName as the domain and LDAP.URL, with "!!!" turned back into "=", as the
	// URL. Any construction error, including a missing LDAP.URL, is logged at debug level and
	// returns null, and configureGlobal skips a null provider.
	@Bean
	ActiveDirectoryLdapAuthenticationProvider authenticationProvider() {
	   try {
		   return new ActiveDirectoryLdapAuthenticationProvider(environment.getProperty("LDAP.ADDomainName"), environment.getProperty("LDAP.URL").replaceAll("!!!", "="));
	   } catch (Exception e) {
		   st_logger.debug("authenticationProvider is null", e);
		   return null;
	   }
	}
	
	// Returns true only when LDAP.IsAD equals "true" in any letter case and
	// Utilities.checkLDAPStatus succeeds; each call stores its result in bIsAdLdapConfigured.
	private boolean isADConfigured() {
		boolean isADConfigured =  false;
		
		if ((null != environment.getProperty("LDAP.IsAD")) &&
		    		(!environment.getProperty("LDAP.IsAD").isEmpty()) && (("true").equalsIgnoreCase(environment.getProperty("LDAP.IsAD"))))  { 
				if (Utilities.checkLDAPStatus()) {
					isADConfigured = true;
				}
			}
		bIsAdLdapConfigured = isADConfigured;
		return isADConfigured;
	}
}
