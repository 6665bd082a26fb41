/*
 * Servlet filter that decides, for each request, whether it continues down the chain or gets a
 * 404, a 204 or a 302 redirect to one of the application's status pages. doFilter classifies the
 * URI by substring tests, then applies gates in a fixed order: JSP existence on disk, data-upgrade
 * state, setup state, login and role checks against session attributes, a referer check and an
 * HTTP method check. The upgrade, setup, new-launch and registry-switch flags are static fields of
 * AppInitializer; CheckJTSTeamServerUpdated sets isSetupComplete. Each rejection writes the
 * response and returns without calling the chain.
 */
package com.ibm.team.jfs.sdk.samples.hellojfs;

import com.ibm.rcl.admin.restservices.AdminConfigFileReader;
import com.ibm.rcl.serverAdmin.util.RuntimeParams;
import com.ibm.team.jfs.sdk.samples.hellojfs.internal.AppInitializer;

import java.io.File;
import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Keeps no per-request state in fields; every decision is made inside doFilter from the URI, the
 * session and AppInitializer's static flags.
 */
public class AuthorizationFilter implements Filter
{
	/**
	 * Shared by all filter instances and created lazily on the first doFilter call rather than at
	 * class load.
	 */
	private static Logger logger = null;

	@Override
	public void destroy()
	{

	}

	/**
	 * Returns early after writing a status or Location header whenever a gate rejects the request,
	 * so chain.doFilter runs only when every gate passes. Redirects are 302s with an absolute URL
	 * and no body.
	 */
	@Override
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException
	{
		
		// log4j's getLogger returns the same named logger on every call, so concurrent first
		// requests that both run this line end up with the same object.
		if (logger == null) { logger = Logger.getLogger(this.getClass().getName()); }
		
		HttpServletRequest request = (HttpServletRequest) req; 
		String requestURI = request.getRequestURI();
		String redirectPage = null; 
		
		logger.debug("Request URI " + requestURI);
            // Ends up true when the URI contains reporting or serveradmin, or ends with .jsp
            // without being a report service path; only then can the authorization gate below run.
            // Example: /rcladmin/reporting/x.jsp is true, /rcladmin/report/list is false,
            // /rcladmin/Main.jsp is true.
            boolean isNotJSOrRestServiceRequest = true;
            boolean isReachableResource = false; 
            
            
            if ((requestURI.indexOf("report") != -1 && requestURI.indexOf("reporting") == -1) || !requestURI.endsWith(".jsp")) {
                isNotJSOrRestServiceRequest = false;
            }
            
            // These overrides apply after the test above, so reporting and serveradmin URIs reach
            // the authorization gate even when they do not end in .jsp.
            if (requestURI.indexOf("reporting") != -1) {
                isNotJSOrRestServiceRequest = true;
            }
            if (requestURI.indexOf("serveradmin") != -1) {
                isNotJSOrRestServiceRequest = true;
            }
            
            if (requestURI.endsWith(".jsp")) {

                // The raw request URI, context path included, is appended to the server path, so
                // /rcladmin/Main.jsp is looked up as serverPath +
                // tomcat/webapps/rcladmin/Main.jsp; the server path has to end with a separator
                // for this to resolve.
                File resourceFile = new File(RuntimeParams.getInstance().getServerPath() + "tomcat/webapps/" + requestURI);

				logger.debug("Resource location tomcat/webapps" + requestURI);

				// A missing JSP gets a bare 404 and the chain is skipped, so the JSP servlet is
				// never invoked for it.
				if (!resourceFile.exists()) {
					logger.debug("Resource does not exists");
					HttpServletResponse resp1 = (HttpServletResponse) res;
					resp1.setStatus(HttpServletResponse.SC_NOT_FOUND);
					isReachableResource = false;
					return;
				} else {
					logger.debug("Resource exists and of type JSP");
					isReachableResource = true; 
				}
				
            	
			} else {
				logger.debug("Resource is not of type JSP.");
				isReachableResource = true;
			}
            
            
           
            
            
            // Every request that reaches this point has isReachableResource true, since the only
            // false case already returned with 404.
            if(isReachableResource) {
            	
            	
            	// Since reporting contains report, the second test keeps reporting URIs out:
            	// /rcladmin/report/data is a service call, /rcladmin/reporting/page.jsp is not.
            	boolean isRestServiceCall = (requestURI.indexOf("report") != -1 && requestURI.indexOf("reporting") == -1);
                
                
                boolean isJSPResource = false;
                
                // Marks JSPs in the gated areas. DataUpgradeFailed.jsp does not contain the
                // substring DataUpgrade.jsp, so unless its path matches another term it is never
                // gated and cannot be redirected to itself.
                if((requestURI.indexOf("DataUpgrade.jsp") != -1 || requestURI.indexOf("Retry.jsp") != -1 || requestURI.indexOf("reporting") != -1 ||
                        requestURI.indexOf("serveradmin") != -1 || requestURI.indexOf("global_settings") != -1 ||
                        requestURI.indexOf("users") != -1) && (requestURI.endsWith(".jsp"))) {
                        
                    isJSPResource = true;
                }
                
                
              //Check if the LQE upgrade is in progress. If so, redirect those requests to DataUpgrade.jsp.
                logger.debug("Checking if the LQE upgrade is in progress.");
                // Status pages, jts-registration and rootservices bypass this gate, so they stay
                // reachable during an upgrade; SetupError.jsp already matches the Error.jsp test.
                // Only report service calls and the JSPs marked above are affected.
                if (!(requestURI.indexOf("Error.jsp") != -1 || requestURI.indexOf("SetupError.jsp") != -1 || 
                    requestURI.indexOf("Unauth.jsp") != -1 || requestURI.indexOf("Logout.jsp") != -1 || 
                    requestURI.indexOf("LogOff.jsp") != -1 || requestURI.indexOf("Banner.jsp") != -1 || 
                    requestURI.indexOf("jts-registration") != -1) &&
                    ((isRestServiceCall || isJSPResource) && requestURI.indexOf("rootservices") == -1)) {
               
                    // A failed upgrade is checked first, so it wins over isUpgradeInProgress when
                    // both are set, and every gated request, DataUpgrade.jsp included, goes to
                    // DataUpgradeFailed.jsp.
                    if (AppInitializer.isUpgradeFailed) {
                        logger.debug("Upgrade has failed, however page requested in DataUpgrade.jsp hence redirecting to landing page DataUpgradeFailed.jsp.");
                        redirectPage = "DataUpgradeFailed.jsp";
                        HttpServletRequest req1 = (HttpServletRequest) req; 
                        HttpServletResponse resp1 = (HttpServletResponse) res;
                        resp1.setHeader("Location", req1.getScheme() + "://" + req1.getServerName() + ":" + req1.getLocalPort() + req1.getContextPath() + "/" + redirectPage);
                        // The 302 and return skip the remaining gates and the chain.
                        resp1.setStatus(HttpServletResponse.SC_FOUND);
                        return;
                    } else if (AppInitializer.isUpgradeInProgress) {
                        // During an upgrade only DataUpgrade.jsp itself passes; every other gated
                        // request is sent there, which avoids a redirect loop.
                        if (requestURI.indexOf("DataUpgrade.jsp") == -1) { //Only allow DataUpgrade.jsp page request.
                            logger.debug("LQE Upgrade is in Progress. Redirecting to DataUpgrade.jsp.");
                            redirectPage = "DataUpgrade.jsp";
                            HttpServletRequest req1 = (HttpServletRequest) req; 
                            HttpServletResponse resp1 = (HttpServletResponse) res;
                            resp1.setHeader("Location", req1.getScheme() + "://" + req1.getServerName() + ":" + req1.getLocalPort() + req1.getContextPath() + "/" + redirectPage);
                            resp1.setStatus(HttpServletResponse.SC_FOUND);
                            return;
                        } else {
                            logger.debug("Request is for DataUpgrade.jsp. Show the page");
                        }
                    } else if (requestURI.indexOf("DataUpgrade.jsp") != -1) { //Not allow DataUpgrade.jsp page request.
                        logger.debug("Upgrade is complete, however page requested in DataUpgrade.jsp hence redirecting to landing page Main.jsp.");
                        redirectPage = "Main.jsp";
                        HttpServletRequest req1 = (HttpServletRequest) req; 
                        HttpServletResponse resp1 = (HttpServletResponse) res;
                        resp1.setHeader("Location", req1.getScheme() + "://" + req1.getServerName() + ":" + req1.getLocalPort() + req1.getContextPath() + "/" + redirectPage);
                        resp1.setStatus(HttpServletResponse.SC_FOUND);
                        return;
                    }
                }
                
                
                
                
                //Check if the setup is done. If not, redirect those requests to Retry.jsp.
                logger.debug("Checking if the setup is done.");
                // Same exclusions and scope as the upgrade gate, so it only sees requests that
                // gate let through.
                if (!(requestURI.indexOf("Error.jsp") != -1 || requestURI.indexOf("SetupError.jsp") != -1 || 
                    requestURI.indexOf("Unauth.jsp") != -1 || requestURI.indexOf("Logout.jsp") != -1 || 
                    requestURI.indexOf("LogOff.jsp") != -1 || requestURI.indexOf("Banner.jsp") != -1 || 
                    requestURI.indexOf("jts-registration") != -1) &&
                    ((isRestServiceCall || isJSPResource) && requestURI.indexOf("rootservices") == -1)) {
                    // Until isSetupComplete turns true, which CheckJTSTeamServerUpdated sets after
                    // reading teamserver.properties, only Retry.jsp passes.
                    if (!AppInitializer.isSetupComplete) {
                        if (requestURI.indexOf("Retry.jsp") == -1) { //Only allow Retry.jsp page request.
                            logger.debug("Setup is not complete and the page requested is not Retry.jsp, redirecting to Retry.jsp.");
                            redirectPage = "Retry.jsp";
                            HttpServletRequest req1 = (HttpServletRequest) req; 
                            HttpServletResponse resp1 = (HttpServletResponse) res;
                            resp1.setHeader("Location", req1.getScheme() + "://" + req1.getServerName() + ":" + req1.getLocalPort() + req1.getContextPath() + "/" + redirectPage);
                            resp1.setStatus(HttpServletResponse.SC_FOUND);
                            return;
                        } else {
                            logger.debug("Request is for Retry.jsp. Show the page");
                        }
                    } else if (requestURI.indexOf("Retry.jsp") != -1) { //Not allow Retry.jsp page request.
                        logger.debug("Setup is complete, however page requested in Retry.jsp hence redirecting to landing page Main.jsp.");
                        redirectPage = "Main.jsp";
                        HttpServletRequest req1 = (HttpServletRequest)req; 
                        HttpServletResponse resp1 = (HttpServletResponse)res;
                        resp1.setHeader("Location", req1.getScheme() + "://" + req1.getServerName() + ":" + req1.getLocalPort() + req1.getContextPath() + "/" + redirectPage);
                        resp1.setStatus(HttpServletResponse.SC_FOUND);
                        return;
                    }
                }
                
                
                //Check if the user who logged in into UI is admin or reporting user, for pages other than the banner, hello, logout and logoff pages.
                //If a switch of the user registry was detected, give the setup error page.
                if (!(requestURI.indexOf("Error.jsp") != -1 || requestURI.indexOf("SetupError.jsp") != -1 || 
                    requestURI.indexOf("Unauth.jsp") != -1 || requestURI.indexOf("Logout.jsp") != -1 || 
                    requestURI.indexOf("LogOff.jsp") != -1 || requestURI.indexOf("Banner.jsp") != -1 || 
                    requestURI.indexOf("Main.jsp") != -1 || requestURI.indexOf("hello") != -1 || 
                    requestURI.indexOf("jts-registration") != -1) &&
                    (isNotJSOrRestServiceRequest && requestURI.indexOf("rootservices") == -1) &&
                        requestURI.indexOf("Retry.jsp") == -1 && requestURI.indexOf("DataUpgrade.jsp") == -1 &&
                        requestURI.indexOf("DataUpgradeFailed.jsp") == -1) {
                    // Reached for authorizable requests that are not status pages, Main.jsp,
                    // hello, rootservices or the upgrade and retry pages, so Main.jsp itself gets
                    // no role check. The checks run in order: new launch, registry switch,
                    // logged-in user, then role.
                    logger.info("This is not a logout or landing page flow.");
                    logger.info("Is switch of user registry detected: "+AppInitializer.isUserRegistrySwitched);
                    
                    // isNewLaunch is a one-shot static flag: the first gated request from any
                    // client clears it and is forced to log out, and later requests go on to the
                    // remaining checks.
                    if(AppInitializer.isNewLaunch)
                    {
                        AppInitializer.isNewLaunch = false;
                        redirectPage = "Logout.jsp";
                        HttpServletRequest req1 = (HttpServletRequest) req; 
                        HttpServletResponse resp1 = (HttpServletResponse) res;
                        resp1.setHeader("Location", req1.getScheme() + "://" + req1.getServerName() + ":" + req1.getLocalPort() + req1.getContextPath() + "/" + redirectPage);
                        resp1.setStatus(HttpServletResponse.SC_FOUND);
                        return;
                    }
                    else
                    {

                        // A detected registry switch sends every gated request to SetupError.jsp,
                        // which this gate excludes, so the redirect does not loop.
                        if (AppInitializer.isUserRegistrySwitched)
                        {
                            redirectPage = "SetupError.jsp";
                            HttpServletRequest req1 = (HttpServletRequest) req;
                            HttpServletResponse resp1 = (HttpServletResponse) res;
                            resp1.setHeader("Location", req1.getScheme() + "://" + req1.getServerName() + ":" + req1.getLocalPort() + req1.getContextPath() + "/" + redirectPage);
                            resp1.setStatus(HttpServletResponse.SC_FOUND);
                            return;
                        }
                        else
                        {
                            // getSession creates a session when none exists, so a request without
                            // one ends in the Logout.jsp branch; a User attribute that is blank
                            // after trim also counts as not logged in.
                            if(request.getSession().getAttribute("User")!=null&&!request.getSession().getAttribute("User").toString().trim().equalsIgnoreCase(""))
                            {
                                logger.info("This page or service attempted checked for any authorization");
                                // serveradmin and global_settings need ISADMIN whose toString
                                // equals true ignoring case, so TRUE passes, while a missing
                                // attribute or any other value goes to Unauth.jsp.
                                if(requestURI.indexOf("serveradmin") != -1 || requestURI.indexOf("global_settings") != -1)
                                {
                                    logger.info("This page or service attempted is Global Settings or Server Admin related -> "+requestURI);
                                    //Check if it is Server Admin user
                                    if(request.getSession().getAttribute("ISADMIN")!=null)
                                    {
                                        String isAdmin = request.getSession().getAttribute("ISADMIN").toString();
                                        logger.info("Admin access for guest -> "+isAdmin);
                                        if(isAdmin.equalsIgnoreCase("true"))
                                        {
                                            //Continue request
                                            logger.info("Since Admin access is true, returning to page asked for");
                                            
                                        }
                                        else
                                        {
                                            logger.info("Since Admin access is false, returning to logout page");
                                            redirectPage = "Unauth.jsp";
                                            HttpServletRequest req1 = (HttpServletRequest) req; 
                                            HttpServletResponse resp1 = (HttpServletResponse) res;
                                            resp1.setHeader("Location", req1.getScheme() + "://" + req1.getServerName() + ":" + req1.getLocalPort() + req1.getContextPath() + "/" + redirectPage);
                                            resp1.setStatus(HttpServletResponse.SC_FOUND);
                                            return;
                                            
                                        }
                                    }
                                    else
                                    {
                                        logger.info("This page or service attempted without server admin authorization hence logging out");
                                        redirectPage = "Unauth.jsp";
                                        HttpServletRequest req1 = (HttpServletRequest) req; 
                                        HttpServletResponse resp1 = (HttpServletResponse) res;
                                        resp1.setHeader("Location", req1.getScheme() + "://" + req1.getServerName() + ":" + req1.getLocalPort() + req1.getContextPath() + "/" + redirectPage);
                                        resp1.setStatus(HttpServletResponse.SC_FOUND);
                                        return;
                                    }
                                    
                                }
                                else
                                {
                                    //Reporting pages and services need admin or reporting user access
                                    if(requestURI.indexOf("reporting") != -1)
                                    {
                                        // Reporting URIs accept either role: ISADMIN true, or
                                        // failing that ISREPORTINGUSER true. Logged-in users on
                                        // any other path pass with no role check.
                                        logger.info("This page or service attempted is Reporting related -> "+requestURI);
                                        // Set only by the admin check, so admins skip the
                                        // reporting-user check.
                                        boolean isReportingAuth = false;
                                        if(request.getSession().getAttribute("ISADMIN")!=null)
                                        {
                                            String isAdmin = request.getSession().getAttribute("ISADMIN").toString();
                                            logger.info("Admin access for guest -> "+isAdmin);
                                            if(isAdmin.equalsIgnoreCase("true"))
                                            {
                                                logger.info("Since Admin access is true, returning to page asked for");
                                                isReportingAuth = true;
                                            }
                                        }
                                        if(!isReportingAuth)
                                        {
                                            // Without either role attribute equal to true, the
                                            // request goes to Unauth.jsp whether ISREPORTINGUSER
                                            // is absent or holds another value.
                                            if(request.getSession().getAttribute("ISREPORTINGUSER")!=null)
                                            {
                                                String isReportingUser = request.getSession().getAttribute("ISREPORTINGUSER").toString();
                                                logger.info("Reporting access for guest -> "+isReportingUser);
                                                if(isReportingUser.equalsIgnoreCase("true"))
                                                {
                                                    //Continue request
                                                    logger.info("Since Reporting access is true, returning to page asked for");
                                                }
                                                else
                                                {
                                                    logger.info("Since Reporting access is false, returning to logout page");
                                                    redirectPage = "Unauth.jsp";
                                                    HttpServletRequest req1 = (HttpServletRequest) req; 
                                                    HttpServletResponse resp1 = (HttpServletResponse) res;
                                                    resp1.setHeader("Location", req1.getScheme() + "://" + req1.getServerName() + ":" + req1.getLocalPort() + req1.getContextPath() + "/" + redirectPage);
                                                    resp1.setStatus(HttpServletResponse.SC_FOUND);
                                                    return;
                                                }
                                            }
                                            else
                                            {
                                                logger.info("This page or service attempted without server admin authorization hence logging out");
                                                redirectPage = "Unauth.jsp";
                                                HttpServletRequest req1 = (HttpServletRequest) req; 
                                                HttpServletResponse resp1 = (HttpServletResponse) res;
                                                resp1.setHeader("Location", req1.getScheme() + "://" + req1.getServerName() + ":" + req1.getLocalPort() + req1.getContextPath() + "/" + redirectPage);
                                                resp1.setStatus(HttpServletResponse.SC_FOUND);
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                            else
                            {
                                // No User in the session means not logged in; Logout.jsp is
                                // excluded from this gate, so the redirect does not loop.
                                logger.info("This page or service attempted without any authorization hence logging out");
                                redirectPage = "Logout.jsp";
                                HttpServletRequest req1 = (HttpServletRequest) req; 
                                HttpServletResponse resp1 = (HttpServletResponse) res;
                                resp1.setHeader("Location", req1.getScheme() + "://" + req1.getServerName() + ":" + req1.getLocalPort() + req1.getContextPath() + "/" + redirectPage);
                                resp1.setStatus(HttpServletResponse.SC_FOUND);
                                return;
                            }
                        }
                    }
                    
                }

                //Disable caching for Utilities.js and getLastCollectedLogIndexForServers
                if (requestURI.indexOf("Utilities.js") != -1 || requestURI.indexOf("getLastCollectedLogIndexForServers") != -1) {

                    // Runs for every request that passed the gates and before the chain, so the
                    // headers are in place before the target writes the response.
                    HttpServletResponse response = (HttpServletResponse) res;
                    final String NO_CACHE_VALUE = "no-cache, no-store, must-revalidate";
                    response.setHeader("Cache-Control", NO_CACHE_VALUE);
                    response.setHeader("Pragma", "no-cache");
                    // Expires of 0 is the epoch, marking the response as already expired for
                    // HTTP/1.0 caches and proxies.
                    response.setDateHeader("Expires", 0); // Proxies.
                }


                HttpServletRequest req1 = (HttpServletRequest) req;
                String refererHeader = req1.getHeader("Referer");
                String host = AdminConfigFileReader.getValueFromProperties("jts.host");
                String port = AdminConfigFileReader.getValueFromProperties("jts.port");
                // A missing referer passes for a GET alone (a typed address or a refresh), as ARTCSRFRequestHandler lets it
                if (refererHeader == null ? !"get".equalsIgnoreCase(req1.getMethod()) : !refererHeader.toLowerCase().startsWith("https://" + host.toLowerCase() + ":" + port + "/")) {
                    // This gate applies to every reachable request, static files and non-JSP
                    // services included, not only to the gated pages above.
                    logger.debug("Incorrect referer header detected or it is missing.");
                    redirectPage = "Error.jsp";
                    HttpServletResponse resp1 = (HttpServletResponse) res;
                    resp1.setHeader("Location", req1.getScheme() + "://" + req1.getServerName() + ":" + req1.getLocalPort() + req1.getContextPath() + "/" + redirectPage);
                    resp1.setStatus(HttpServletResponse.SC_FOUND);
                    return;
                }


                //Only GET and POST requests are passed on
                if (!req1.getMethod().trim().toLowerCase().equals("get") && !req1.getMethod().trim().toLowerCase().equals("post")) {
                    // Reached only by requests that passed the referer check. Methods other than
                    // GET and POST, compared after trim and lower-casing, get 204 without a chain
                    // call.
                    HttpServletResponse resp1 = (HttpServletResponse) res;
                    resp1.setStatus(HttpServletResponse.SC_NO_CONTENT);
                    return;
                }
             }
            
            // Every branch that assigns redirectPage also returns, so reaching here means all
            // gates passed and the request continues down the chain.
            if (redirectPage == null) {
                chain.doFilter(req, res);
            }
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException
	{

	}

}
