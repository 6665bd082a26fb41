/*
 * After a successful login, this handler replaces the HTTP session with a fresh one and stores the
 * security context, base path, user id, full name and timeout in it. It then picks a landing page
 * and redirects there. The two branches of onAuthenticationSuccess run the same steps and differ
 * only in whether the principal is cast to ARTADUserDetails or to ARTUserDetails.
 * determineLandingPageUrl maps the user's authorities to one of three roles through a group-name
 * map and records the role in the session, where isAdminUser and isReportingUser read it. It then
 * checks database, migration, setup and schema status before choosing a page by role.
 */
package com.ibm.rcl.base.configuration;

import com.ibm.rcl.ldap.Utilities;
import com.ibm.rcl.setup.SetupAdministrator;
import com.ibm.rcl.utilities.ARTUtilities;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.core.env.Environment;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.DefaultRedirectStrategy;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

@Component
public class ARTAuthenticationSuccessHandler implements AuthenticationSuccessHandler
{

	@Override
	public void onAuthenticationSuccess(HttpServletRequest request, HttpServletResponse response,
						Authentication authentication) throws IOException 
	{
		st_logger.trace("Entering the method");
		try
		{
			HttpSession session = null;
			
			// Only the value 'true', in any letter case, selects the Active Directory branch. A
			// missing or empty LDAP.IsAD property falls through to the else branch.
			if(null != environment.getProperty("LDAP.IsAD") &&
					!environment.getProperty("LDAP.IsAD").isEmpty() &&
						 "true".equalsIgnoreCase(environment.getProperty("LDAP.IsAD")))
			 {	
				 session = request.getSession();
				 // The principal is read before the old session is invalidated.
				 // SecurityContextHolder keeps the context per thread, so the context survives the
				 // invalidate.
				 ARTADUserDetails loggedInUser= (ARTADUserDetails) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
				 session.invalidate();
				 // Invalidating the old session and then calling getSession() gives the logged-in
				 // user a new session with a new id.
				 session = request.getSession();
				 // The rebuilt token carries no credentials. In this method it is used only to
				 // supply authorities to determineLandingPageUrl.
				 authentication=new UsernamePasswordAuthenticationToken(loggedInUser,null,loggedInUser.getAuthorities());
				 // This is the session key under which Spring Security's session-based context
				 // repository looks for the context, so later requests in the new session stay
				 // authenticated.
				 session.setAttribute("SPRING_SECURITY_CONTEXT", SecurityContextHolder.getContext());
				 session.setAttribute("ARTPhysicalBasePath", environment.getProperty("RCLADMIN_HOME"));
				 st_logger.info("The absolute physical base path of the application is as follows."+environment.getProperty("RCLADMIN_HOME")+".");
				 st_logger.trace("The absolute physical base path of the application has been set as a session attribute.");
				 session.setAttribute("Username",loggedInUser.getUsername());
				 st_logger.info("The logged-in user's Id is :- "+loggedInUser.getUsername()+".");
				 st_logger.trace("The logged-in user's Id has been set as a session attribute.");
				 session.setAttribute("Fullname",loggedInUser.getFullName());
				 // The full name is URL-decoded only for the log message; the session keeps the
				 // raw value.
				 st_logger.info("The logged-in user's full name is :- "+URLDecoder.decode(loggedInUser.getFullName(), "UTF-8")+".");
				 st_logger.trace("The logged-in user's full name has been set as a session attribute.");
				 // Handle session timeout.
				 Integer iSessionTimeoutInSeconds=new Integer(environment.getProperty("SESSION.TIMEOUT"));
				 session.setMaxInactiveInterval(iSessionTimeoutInSeconds);
				 String strDebugMessage="The session timeout has been set to === seconds.";
				 strDebugMessage=strDebugMessage.replace("===", iSessionTimeoutInSeconds.toString());
				 st_logger.debug(strDebugMessage);
				 // Get the starting page depending on authority of the user.
				 String strTargetUrl=determineLandingPageUrl(authentication, session);
				 new DefaultRedirectStrategy().sendRedirect(request, response, strTargetUrl);
			 }
			 else
			 {
				 session = request.getSession();
				 System.out.println( SecurityContextHolder.getContext().getAuthentication().getPrincipal());
				 // The steps match the AD branch, but the principal must be an ARTUserDetails. Any
				 // other type throws ClassCastException and the request ends in a 500.
				 ARTUserDetails loggedInUser= (ARTUserDetails) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
				 session.invalidate();
				 session = request.getSession();
				 authentication=new UsernamePasswordAuthenticationToken(loggedInUser,null,loggedInUser.getAuthorities());
				 session.setAttribute("SPRING_SECURITY_CONTEXT", SecurityContextHolder.getContext());
				 session.setAttribute("ARTPhysicalBasePath", environment.getProperty("RCLADMIN_HOME"));
				 st_logger.info("The absolute physical base path of the application is as follows."+environment.getProperty("RCLADMIN_HOME")+".");
				 st_logger.trace("The absolute physical base path of the application has been set as a session attribute.");
				 session.setAttribute("Username",loggedInUser.getUsername());
				 st_logger.info("The logged-in user's Id is :- "+loggedInUser.getUsername()+".");
				 st_logger.trace("The logged-in user's Id has been set as a session attribute.");
				 session.setAttribute("Fullname",loggedInUser.getFullName());
				 st_logger.info("The logged-in user's full name is :- "+URLDecoder.decode(loggedInUser.getFullName(), "UTF-8")+".");
				 st_logger.trace("The logged-in user's full name has been set as a session attribute.");
				 // Handle session timeout.
				 Integer iSessionTimeoutInSeconds=new Integer(environment.getProperty("SESSION.TIMEOUT"));
				 session.setMaxInactiveInterval(iSessionTimeoutInSeconds);
				 String strDebugMessage="The session timeout has been set to === seconds.";
				 strDebugMessage=strDebugMessage.replace("===", iSessionTimeoutInSeconds.toString());
				 st_logger.debug(strDebugMessage);
				 // Get the starting page depending on authority of the user.
				 String strTargetUrl=determineLandingPageUrl(authentication, session);
				 new DefaultRedirectStrategy().sendRedirect(request, response, strTargetUrl);
			 }
		}
		catch(IOException ioe)
		{
			// IO errors, including those raised by sendRedirect, are logged and rethrown to the
			// container. Every other exception becomes a 500, but only if nothing has been
			// committed yet.
			st_logger.error("An IO error has occurred.");
			st_logger.error(ioe.getMessage());
			throw ioe;
		}
		catch (Exception e)
		{
			st_logger.error("An unknown error has occurred.");
			st_logger.error(e.getMessage());
			if(!response.isCommitted())
			{
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}
		st_logger.trace("Leaving the method");
	}
	
	private String determineLandingPageUrl(Authentication authentication,HttpSession session)throws Exception
	{
		st_logger.trace("Entering the method");
		try
		{
			// The authorities become a set of name strings so that each role can be tested with
			// contains.
			Set<String> authorities=AuthorityUtils.authorityListToSet(authentication.getAuthorities());
			if (ARTSecurityConfigurer.bIsAdLdapConfigured) {
			 // The names are copied to an array before the set is cleared and refilled, because
			 // adding to a set while iterating over it throws ConcurrentModificationException. For
			 // example, 'ROLE_RCLAdmin' becomes 'ROLE_RCLADMIN'.
			 String[] arrStrAuthorities=new String[authorities.size()];
			 authorities.toArray(arrStrAuthorities);
			 authorities.clear();
			  for (String auth : arrStrAuthorities) {
			   authorities.add(auth.toUpperCase());
					  }
			    }
				
			// Read the group names directly if ART is configured to LDAP source.

			Map<String,String> mapGroupName=null;
			// Under LDAP the map comes from LDAP.UserGroupMapping, where '!!!' stands for '='.
			// Otherwise a fixed map sends each role key to its ROLE_-prefixed authority name.
			if(ARTSecurityConfigurer.getIsARTConfiguredToLDAP())
			{
				String strARTLDAPGroupNameMapping = environment.getProperty("LDAP.UserGroupMapping");
				strARTLDAPGroupNameMapping = strARTLDAPGroupNameMapping.replaceAll("!!!","=");

			 	mapGroupName=Utilities.getGroupsNameMappings(strARTLDAPGroupNameMapping);
			}
			else
			{
				mapGroupName=new HashMap<String,String>();
				mapGroupName.put("RCLAdmin", "ROLE_RCLAdmin");
				mapGroupName.put("RCLChargebackUser", "ROLE_RCLChargebackUser");
				mapGroupName.put("RCLReportingUser", "ROLE_RCLReportingUser");
			}
			
			// Roles are tested in the order admin, chargeback, reporting, and the first match is
			// stored as UserAuthority. A user who matches none gets no attribute. If one of the
			// three keys is missing from the map, get returns null and the toUpperCase call
			// throws; the catch below logs and rethrows it.
			if((authorities.contains(mapGroupName.get("RCLAdmin").toUpperCase())
					||
					(authorities.contains(mapGroupName.get("RCLAdmin")) && ARTSecurityConfigurer.bIsAdLdapConfigured))
			 )
			 {
				st_logger.debug("The current authority of the user is :- "+mapGroupName.get("RCLAdmin"));
				st_logger.trace("Leaving the method");
				session.setAttribute("UserAuthority","RCLAdmin");
				st_logger.trace("The logged-in user's authority has been set as a session attribute.");
			 }
			 else if((authorities.contains(mapGroupName.get("RCLChargebackUser").toUpperCase())
					 ||
					(authorities.contains(mapGroupName.get("RCLChargebackUser")) && ARTSecurityConfigurer.bIsAdLdapConfigured))
			 )
			 {
				 st_logger.debug("The current authority of the user is :- "+mapGroupName.get("RCLChargebackUser"));
				 st_logger.trace("Leaving the method");
				 session.setAttribute("UserAuthority","RCLChargebackUser");
				 st_logger.trace("The logged-in user's authority has been set as a session attribute.");
			 }
			 else if((authorities.contains(mapGroupName.get("RCLReportingUser").toUpperCase())
					 ||
					 (authorities.contains(mapGroupName.get("RCLReportingUser")) && ARTSecurityConfigurer.bIsAdLdapConfigured))
			 )
			 {
				st_logger.debug("The current authority of the user is :- "+mapGroupName.get("RCLReportingUser"));
				st_logger.trace("Leaving the method");
				session.setAttribute("UserAuthority","RCLReportingUser");
				st_logger.trace("The logged-in user's authority has been set as a session attribute.");
			 }
			
			// These status checks run after the role is stored and before the routing by role.
			// Each one, in order, can end the method with its own page whatever the user's role.
			if(!ARTUtilities.isConfiguredDatabaseReachable())
			{
				session.setAttribute("DATABASE_UNREACHABLE", "1");
				return "/Main#/databaseUnreachable";
			}

			if(SetupAdministrator.isMigrationRequired() && !SetupAdministrator.isMigrationOver())
			{
				st_logger.info("Setup not completed. Redirecting to Main#/database/DataMigration");
				// bIsSetupInProgress is static, so a value set during one login is seen by every
				// request until another login or setIsSetupInProgress changes it.
				bIsSetupInProgress = true;
				return "/Main#/database/DataMigration";
			}

			if(!SetupAdministrator.checkSetupStatus()) {
				st_logger.info("Setup not completed. Redirecting to /Main#/setup");
				bIsSetupInProgress = true;
				return "/Main#/setup";
			}
			else {
				// The flag is cleared only when checkSetupStatus reports success and no migration
				// is pending.
				bIsSetupInProgress = false;
			}

			if(SetupAdministrator.isDb2SchemaUpdationRequired())
			{
				st_logger.info("The database schema setup is not yet complete. Redirecting to /Main#/updateDatabaseSchema");
				session.setAttribute("UPDATE_Db2_SCHEMA", "1");
				return "/Main#/updateDatabaseSchema";
			}
			else if((authorities.contains(mapGroupName.get("RCLAdmin").toUpperCase())
					||
					(authorities.contains(mapGroupName.get("RCLAdmin")) && ARTSecurityConfigurer.bIsAdLdapConfigured))
				)
			 {
				return "/Main#/serverAdmin";
			 }
			 else if((authorities.contains(mapGroupName.get("RCLChargebackUser").toUpperCase())
					 ||
					 (authorities.contains(mapGroupName.get("RCLChargebackUser")) && ARTSecurityConfigurer.bIsAdLdapConfigured))
			)
			 {
				return "/Main#/reporting";
			 }
			 else if((authorities.contains(mapGroupName.get("RCLReportingUser").toUpperCase())
					 ||
					 (authorities.contains(mapGroupName.get("RCLReportingUser")) && ARTSecurityConfigurer.bIsAdLdapConfigured))
				)
			 {
				return "/Main#/reporting";
			 }
			else
			{
				st_logger.debug("The logged-in user is not a member of any ART mapped group. He/she will be redirected to the login page.");
				st_logger.trace("Leaving the method");
				// A user who matches no role is sent to the logout path, even though the new
				// session was already created and filled in by the caller.
				return "/logout/unauthorizedUser";
			}
		}
		catch(Exception e)
		{
			st_logger.error("An unknown error has occurred.");
			st_logger.error(e.getMessage());
			 throw e;
		}
	}

	/** The role is read from the signed-in user's own session, where the landing page's choice put it. */
	public static boolean isReportingUser()
	{
		return "RCLReportingUser".equals(RequestContextHolder.currentRequestAttributes().getAttribute("UserAuthority", RequestAttributes.SCOPE_SESSION));
	}
	
	/**
	 * This is the same session lookup as isReportingUser, for the admin role. It needs a thread
	 * with a bound request, because currentRequestAttributes throws IllegalStateException
	 * otherwise.
	 */
	public static boolean isAdminUser()
	{
		return "RCLAdmin".equals(RequestContextHolder.currentRequestAttributes().getAttribute("UserAuthority", RequestAttributes.SCOPE_SESSION));
	}

	public static boolean getIsSetupInProgress() {
		return bIsSetupInProgress;
	}

	public static void setIsSetupInProgress(boolean bIsSetupInProgress) {
		ARTAuthenticationSuccessHandler.bIsSetupInProgress = bIsSetupInProgress;
	}

	/**
	 * This flag is shared by all sessions and threads and is not tied to any one user.
	 */
	private static boolean bIsSetupInProgress = false;
	
	@Resource
    private Environment environment;
	
	private static final Logger st_logger=LogManager.getLogger(ARTAuthenticationSuccessHandler.class);
}
