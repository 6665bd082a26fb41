/*
 * Maps request URLs to view names or redirects for the login, logout, setup, database, reporting,
 * user management, server administration and global settings pages. Most page handlers build a
 * candidate view name and then ask redirectAsRequired whether the session flags, the setup and
 * migration status from SetupAdministrator, or the user's admin status force the user elsewhere.
 * When they do, the handler returns a redirect to /redirectToLandingPage, and the real target
 * travels in a "Page" redirect attribute. Logout and login share session attributes: the logout
 * handler sets a flag and a message, and the login handler consumes the flag.
 */
package com.ibm.rcl.base.controllers;

import com.ibm.rcl.base.configuration.ARTAuthenticationSuccessHandler;
import com.ibm.rcl.base.configuration.ARTSecurityConfigurer;
import com.ibm.rcl.setup.SetupAdministrator;
import com.ibm.rcl.utilities.ARTUtilities;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.LocaleResolver;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;
import org.springframework.web.servlet.support.RequestContextUtils;

/**
 * A controller which maps the calls to the different page views for display
 */
@Controller
public class GenericPageController {
	/**
	 * Always renders "Login". A direct visit clears any stale "loginFailed" message. A visit that
	 * arrives through goBackToLoginPage keeps the message for this one rendering.
	 */
	@RequestMapping(value = "/login", method = RequestMethod.GET)
	public String getLoginPage(HttpServletRequest request, HttpSession session) {
		
		st_logger.trace("Entering the method");

		// The Locale returned by the resolver is not kept here; only the resolution call is made.
		LocaleResolver lr = RequestContextUtils.getLocaleResolver(request);
		
		lr.resolveLocale(request);
		st_logger.debug("The Locale Resolver for the login page has been set.");

		// Example: /logout/invalidCredentials stores the flag and "Invalid Credentials", so this
		// visit shows the message and removes the flag. A reload then finds no flag and clears the
		// message.
		if (null == session.getAttribute("redirectToLoginPage")) {
			session.setAttribute("loginFailed", null);
		} else {
			session.removeAttribute("redirectToLoginPage");
		}
		
		st_logger.trace("Leaving the method");
		return "Login";
	}
	
	/**
	 * Every mode ends in a redirect to /login; the mode only chooses which session message is
	 * stored, and an unrecognised mode stores none.
	 */
	@RequestMapping("/logout/{strLogoutMode}")
	public String goBackToLoginPage(HttpServletRequest request,
			HttpSession session, @PathVariable String strLogoutMode) {
		
		st_logger.trace("Entering the method");

		// Must be set before the redirect so that getLoginPage keeps the message instead of
		// clearing it.
		session.setAttribute("redirectToLoginPage", Boolean.TRUE);
		if (strLogoutMode.equals("invalidCredentials")) {
			session.setAttribute("loginFailed", "Invalid Credentials");
			st_logger.trace("Leaving the method");
			return "redirect:/login";
		} else if (strLogoutMode.equals("unauthorizedUser")) {
			session.setAttribute("unauthorizedUser", "Unauthorized Access");
			st_logger.trace("Leaving the method");
			return "redirect:/login";
		} else
			st_logger.trace("Leaving the method");
			return "redirect:/login";
	}
	
	/**
	 * Because of short-circuit evaluation, redirectAsRequired runs, and may add a "Page"
	 * attribute, only when the configured database answers again. In every other case the handler
	 * records the message and picks the next page by role.
	 */
	@RequestMapping("/databaseUnreachable")
	public String handleDatabaseUnavailability(RedirectAttributes redirectAttributes, HttpSession session) throws IOException {

		if (ARTUtilities.isConfiguredDatabaseReachable() && redirectAsRequired(redirectAttributes, session, "databaseUnreachable")) {
			return "redirect:/redirectToLandingPage";
		}
		else {
			session.setAttribute("Message", "DATABASE_UNREACHABLE");			
			st_logger.info("The configured database is unreachable.");
		}
		
		// Admins go to the database administration page, which redirectAsRequired exempts from the
		// unreachable-database redirect; other users get the "Status" view.
		return true == ARTAuthenticationSuccessHandler.isAdminUser()?"redirect:/databaseAdministration" : "Status";
	}	

	@RequestMapping("/updateDatabaseSchema")
	public String setupDatabaseSchema(RedirectAttributes redirectAttributes, HttpSession session) throws IOException {

		// Works like handleDatabaseUnavailability. The redirect check runs only when
		// SetupAdministrator reports that no schema update is needed.
		if ( !SetupAdministrator.isDb2SchemaUpdationRequired() && redirectAsRequired(redirectAttributes, session, "updateDatabaseSchema") ) {
			return "redirect:/redirectToLandingPage";
		}
		else {
			session.setAttribute("Message", "UPDATE_Db2_SCHEMA");			
			st_logger.info("The database schema setup is not yet complete. User will be redirected to database management page.");
		}
		return true == ARTAuthenticationSuccessHandler.isAdminUser()?"redirect:/databaseAdministration" : "Status";
	}
	
	@RequestMapping("/invalidURL")
	public String handleInvalidURLHits(RedirectAttributes redirectAttributes, HttpSession session) {
		// The boolean is ignored because the response always goes to the landing page. The call
		// only fills "Page": for an admin with nothing pending, "invalidURL" hits the last branch
		// and targets /rcladmin/Main#/serverAdmin. For a non-admin it targets
		// /rcladmin/Main#/reporting.
		redirectAsRequired(redirectAttributes, session, "invalidURL");
		return "redirect:/redirectToLandingPage";
	}
	
	@RequestMapping("/sessionExpired")
	public String getSessionExpirationPage() {
		return "Logout";
	}
	
	@RequestMapping("/redirectToLandingPage")
	public String getLandingPage() {
		return "RedirectToLandingPage";
	}
	
	@RequestMapping("/Main")
	public String getMainPage() {
		return "Main";
	}
	
	@RequestMapping("/setup")
	public String getExpressSetupPage(RedirectAttributes redirectAttributes, 
			HttpSession session) {
		
		String strDesiredPage = "setup/ExpressSetup";
		
		// While a setup run is in progress, the redirect check is skipped entirely and the setup
		// view is always served.
		if (!ARTAuthenticationSuccessHandler.getIsSetupInProgress() && 
				redirectAsRequired(redirectAttributes, session, "setup")) {
			strDesiredPage = "redirect:/redirectToLandingPage";
		}
		return strDesiredPage;
	}
	
	@RequestMapping("/setup/{strSetupPage}")
	public String getSetupPage(@PathVariable String strSetupPage,
			RedirectAttributes redirectAttributes, 
			HttpSession session) {
		
		// The path segment becomes part of the view name, e.g. /setup/Welcome renders
		// "setup/Welcome".
		String strDesiredPage = "setup/" + strSetupPage;
		
		if (!ARTAuthenticationSuccessHandler.getIsSetupInProgress() && 
				redirectAsRequired(redirectAttributes, session, "setup")) {
			strDesiredPage = "redirect:/redirectToLandingPage";
		}
		return strDesiredPage;
	}
	
	@RequestMapping("/database/{strDatabasePage}")
	public String getDatabasePage(@PathVariable String strDatabasePage,
			RedirectAttributes redirectAttributes, 
			HttpSession session) {
		
		String strDesiredPage = "database/" + strDatabasePage;
		
		// Only DatabaseConfiguration outside a setup run goes through redirectAsRequired, and it
		// uses the "setup" key, which is exempt from the unreachable-database and schema
		// redirects. Any other database page is gated only on admin status.
		if (strDatabasePage.equals("DatabaseConfiguration") && !ARTAuthenticationSuccessHandler.getIsSetupInProgress()) {
			if (redirectAsRequired(redirectAttributes, session, "setup")) {
				strDesiredPage = "redirect:/redirectToLandingPage";
			}
		}
		else if (false == ARTAuthenticationSuccessHandler.isAdminUser()) {
			// Example: a non-admin asking for /database/ShowDatabaseSettings is sent to the
			// landing page with Page=/rcladmin/Main#/reporting. An admin gets
			// "database/ShowDatabaseSettings" directly.
			redirectAttributes.addAttribute("Page", "/rcladmin/Main#/reporting");
			st_logger.info("The user does not have permission to access the resource. He/she will be redirected to the Landing Page.");		
			strDesiredPage = "redirect:/redirectToLandingPage";			
		}
		
		return strDesiredPage;
	}
	
	@RequestMapping("/dataMigration")
	public String getDataMigrationPage(RedirectAttributes redirectAttributes, 
			HttpSession session) {
		
		String strDesiredPage = "DataMigration";
		
		if (!ARTAuthenticationSuccessHandler.getIsSetupInProgress() && 
				redirectAsRequired(redirectAttributes, session, "dataMigration")) {
			strDesiredPage = "redirect:/redirectToLandingPage";
		}
		return strDesiredPage;
	}
	
	@RequestMapping("/serverAdmin/{strServerAdminPage}")
	public String getServerAdminPage(@PathVariable String strServerAdminPage,
			RedirectAttributes redirectAttributes, 
			HttpSession session) {
		
		String strDesiredPage = "serverAdmin/"+strServerAdminPage;
		
		// Non-admins are redirected here because "serverAdmin" is not among the keys the admin
		// check in redirectAsRequired lets through.
		if (redirectAsRequired(redirectAttributes, session, "serverAdmin")) {
			strDesiredPage = "redirect:/redirectToLandingPage";
		}
		return strDesiredPage;
	}
	
	@RequestMapping("/serverAdmin")
	public String getServerAdminPage(RedirectAttributes redirectAttributes, 
			HttpSession session) {
		
		String strDesiredPage = "serverAdmin/ServerManagement";
		
		if (redirectAsRequired(redirectAttributes, session, "serverAdmin")) {
			strDesiredPage = "redirect:/redirectToLandingPage";
		}		
		return strDesiredPage;
	}
	
	@RequestMapping("reporting/{strReportingPage}")
	public String getReportingPage(@PathVariable String strReportingPage, 
			RedirectAttributes redirectAttributes, 
			HttpSession session) {
		
		String strDesiredPage = "reporting/"+strReportingPage;
		
		// "reporting" is one of the two keys that non-admins may open, so these users are
		// redirected only by the database, migration, setup or schema checks.
		if (redirectAsRequired(redirectAttributes, session, "reporting")) {
			strDesiredPage = "redirect:/redirectToLandingPage";
		}
		return strDesiredPage;
	}

	@RequestMapping("/reporting")
	public String getReportingLandingPage(RedirectAttributes redirectAttributes, 
			HttpSession session) {
		
		String strDesiredPage = "reporting/ReportCategories";
		
		if (redirectAsRequired(redirectAttributes, session, "reporting")) {
			strDesiredPage = "redirect:/redirectToLandingPage";
		}
		return strDesiredPage;
	}
	
	@RequestMapping("userManagement/{strUserManagementPage}")
	public String getUserManamgementPage(@PathVariable String strUserManagementPage,
			RedirectAttributes redirectAttributes, 
			HttpSession session) {
		String strDesiredPage = "userManagement/" + strUserManagementPage;
		
		if (redirectAsRequired(redirectAttributes, session, "userManagement")) {
			strDesiredPage = "redirect:/redirectToLandingPage";
		}
		return strDesiredPage;
	}

	@RequestMapping("/userManagement")
	public String getUserManagementPage(RedirectAttributes redirectAttributes,
			HttpSession session) {
		
		String strDesiredPage = "userManagement/UserManagement";
		if (redirectAsRequired(redirectAttributes, session, "userManagement")) {
			strDesiredPage = "redirect:/redirectToLandingPage";
		}
		return strDesiredPage;
	}
	
	@RequestMapping("/databaseAdministration")
	public String getDatabaseManagementPage(RedirectAttributes redirectAttributes, 
			HttpSession session) {

		String strDesiredPage = "database/ShowDatabaseSettings";

		// "databaseAdministration" is exempt from both the unreachable-database and the
		// schema-update redirects, so it stays reachable while either problem is pending.
		if (redirectAsRequired(redirectAttributes, session, "databaseAdministration")) {

			strDesiredPage = "redirect:/redirectToLandingPage";
		}
		return strDesiredPage;
	}
	
	@RequestMapping("globalSettings/{strSettingsPage}")
	public String getSettingsPage(@PathVariable String strSettingsPage,
			RedirectAttributes redirectAttributes, HttpSession session) {
		
		String strDesiredPage = "globalSettings/"+strSettingsPage;
		
		if (redirectAsRequired(redirectAttributes, session, "globalSettings")) {
			strDesiredPage = "redirect:/redirectToLandingPage";
		}
		return strDesiredPage;
	}
	
	@RequestMapping("/globalSettings")
	public String getSettingsPage(RedirectAttributes redirectAttributes, 
			HttpSession session) {

		String strDesiredPage = "globalSettings/ShowGlobalSettings";
		
		if (redirectAsRequired(redirectAttributes, session, "globalSettings")) {

			strDesiredPage = "redirect:/redirectToLandingPage";
		} 
		else {
			// Requires the session to hold a String "UserAuthority"; a missing value makes the
			// toUpperCase call below throw NullPointerException.
			String strUserAuthority = (String) session.getAttribute("UserAuthority");
			st_logger.debug("The current authority of the user is :- "+strUserAuthority+".");
			
			// Both sides are upper-cased, so the authority check ignores case: "rcladmin" passes.
			// Any other authority reaches the page only when LDAP is configured; otherwise the
			// user gets the Unauth page with msg=1.
			if(!strUserAuthority.toUpperCase().equals("RCLAdmin".toUpperCase())
					&& !ARTSecurityConfigurer.getIsARTConfiguredToLDAP()) {
				redirectAttributes.addAttribute("msg", "1");
				st_logger.debug("CRALUR0022E: You are not allowed to access this section. LDAP needs to be configured for group management.");
				st_logger.trace("Leaving the method");	
				strDesiredPage = "redirect:/globalSettings/Unauth";
			}
		}
		return strDesiredPage;
	}

	/**
	 * Decides whether the current page has to be left for another one and, if so,
	 * stores the target page in the redirect attributes.
	 */
	private boolean redirectAsRequired(RedirectAttributes redirectAttributes, HttpSession session, String strCurrentURL) {
		
		// Two independent if-chains decide the result. The first covers an unreachable database,
		// pending migration and incomplete setup. The second covers a pending schema update,
		// non-admin users and admin-only keys. It runs regardless of the first and can reset or
		// set the flag again. Example: an admin with everything complete and key "setup" falls to
		// the last branch, gets Page=/rcladmin/Main#/serverAdmin and returns true.
		boolean bIsRedirectionRequired = false;

		// Database administration and setup stay reachable while the database is down, so the
		// problem can be fixed.
		if (null != session.getAttribute("DATABASE_UNREACHABLE") && (strCurrentURL.equals("databaseAdministration") || 
				strCurrentURL.equals("setup"))) {
			
			bIsRedirectionRequired = false;
		}
		else if (null != session.getAttribute("DATABASE_UNREACHABLE") && !strCurrentURL.equals("databaseAdministration") && 
				!strCurrentURL.equals("databaseUnreachable")){
			
			redirectAttributes.addAttribute("Page", "/rcladmin/Main#/databaseUnreachable");
			bIsRedirectionRequired = true;
		}
		else if (SetupAdministrator.isMigrationRequired() && !SetupAdministrator.isMigrationOver()) {
			
			st_logger.info("The setup is not yet complete. User will be redirected to .DataMigration page.");
			redirectAttributes.addAttribute("Page", "/rcladmin/Main#/database/DataMigration");
			bIsRedirectionRequired = true;
		}
		else if(!SetupAdministrator.checkSetupStatus()) {
			
			st_logger.info("The setup is not yet complete. User will be redirected to .Setup Landing page.");
			redirectAttributes.addAttribute("Page", "/rcladmin/Main#/setup");
			bIsRedirectionRequired = true;
		}
		
		// This can undo the first chain. Example: key "setup" with incomplete setup sets true
		// above; if "UPDATE_Db2_SCHEMA" is also in the session, the result becomes false.
		if (null != session.getAttribute("UPDATE_Db2_SCHEMA") && (strCurrentURL.equals("databaseAdministration") || 
				strCurrentURL.equals("setup"))) {
			
			bIsRedirectionRequired = false;
		}
		else if ( null != session.getAttribute("UPDATE_Db2_SCHEMA") && !strCurrentURL.equals("databaseAdministration")
				&& !strCurrentURL.equals("updateDatabaseSchema")){			
			st_logger.info("The database schema setup is not yet complete. User will be redirected to database management page.");
			redirectAttributes.addAttribute("Page", "/rcladmin/Main#/updateDatabaseSchema");
			bIsRedirectionRequired = true;
		}
		else if (false == ARTAuthenticationSuccessHandler.isAdminUser()) {
			if (!strCurrentURL.equals("reporting") && !strCurrentURL.equals("globalSettings")) {
				redirectAttributes.addAttribute("Page", "/rcladmin/Main#/reporting");
				bIsRedirectionRequired = true;
				st_logger.info("The user does not have permission to access the resource. He/she will be redirected to the Landing Page.");
			}
		} 
		else if (strCurrentURL.equals("setup") || strCurrentURL.equals("database") || strCurrentURL.equals("dataMigration") || strCurrentURL.equals("databaseUnreachable") 
				|| strCurrentURL.equals("invalidURL") ){
			redirectAttributes.addAttribute("Page", "/rcladmin/Main#/serverAdmin");
			bIsRedirectionRequired = true;
			st_logger.info("The user does not have permission to access the resource. He/she will be redirected to the Landing Page.");
		}
		
		return bIsRedirectionRequired;
	}
	
	private boolean bIsThereARedirectToLoginPage = false;
	private static final Logger st_logger = LogManager.getLogger(GenericPageController.class);
}
