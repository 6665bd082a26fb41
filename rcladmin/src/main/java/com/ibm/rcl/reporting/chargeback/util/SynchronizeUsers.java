/*
 * Synchronizes the users of one LDAP chargeback group, named by the uid query parameter, through
 * LDAPGroupManager.synchronizeGroup. The query must pass URLValidator or the reply is 403 through
 * sendError, and a missing or empty uid gets 400. Success gives 200 with no body. An
 * ARTGroupManagementException gives 500 with a JSON details body built as in
 * GetUsersFromLDAPServer, and any other failure gives a bare 500.
 */
package com.ibm.rcl.reporting.chargeback.util;

import com.ibm.rcl.reporting.chargeback.groupmanagement.ARTGroupManagementException;
import com.ibm.rcl.reporting.chargeback.groupmanagement.ARTGroupManager;
import com.ibm.rcl.reporting.chargeback.groupmanagement.ARTGroupManagerFactory;
import com.ibm.rcl.reporting.chargeback.groupmanagement.GroupType;
import com.ibm.rcl.reporting.chargeback.groupmanagement.LDAPGroupManager;
import com.ibm.rcl.serverAdmin.util.URLValidator;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * The SynchronizeUsers is a HTTP API called on Servlet path : /SynchronizeUsers<br>
 * Arguments : uid <br>
 * Synchronizes the users of an LDAP chargeback group.
 */
@Controller
@RequestMapping(value = "/reporting/servlets/SynchronizeUsers")
public class SynchronizeUsers extends HttpServlet
{
   private static final long    serialVersionUID      = 1L;

   private static final Logger  st_logger             = LogManager.getLogger(SynchronizeUsers.class);

   private static final String  PARAM_NAME_UID        = "uid";

   @RequestMapping(method = RequestMethod.GET)
   protected void doGet(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {

      // Parse the encoded parameters.
      String uid = null;
      try {

         response.setCharacterEncoding("UTF-8");
         response.setContentType("text/plain");

          if (null == URLValidator.getValidatedQuery(request)) {
             response.sendError(403);
              st_logger.error("Bad Request : GET query null");
              return;
          }
         uid = URLValidator.getValidatedParam(request, PARAM_NAME_UID);

         if ((null == uid) || uid.isEmpty())
         {
            response.setStatus(400);
            st_logger.error("Bad Request : uid is null or emtpy");
            return;
         }
         st_logger.debug("uid param validated : " + uid);
         
         // The cast assumes the factory returns an LDAPGroupManager for GroupType.LDAP. Otherwise
         // the ClassCastException reaches the generic handler as 500.
         ARTGroupManager gManager = ARTGroupManagerFactory.getARTManager(GroupType.LDAP);
         // The message is built only when debug logging is on, so getDetailsOfGroup runs only then.
         // If it throws or returns null there, synchronizeGroup is never reached
         // and the reply is 500.
         if (st_logger.isDebugEnabled())
            st_logger.debug("Synchronizing LDAP chargeback group. uid=" + uid + "  Name :" + ARTGroupManager.getDetailsOfGroup(uid).getDisplayName());
         ((LDAPGroupManager) gManager).synchronizeGroup(uid);
         // 200 is set only after synchronizeGroup returns normally, and nothing is written to the
         // body.
         response.setStatus(200);
         st_logger.debug("Synchronization completed successfully");
         
      }
      catch (ARTGroupManagementException artExp)
      {
         st_logger.error("ARTGroupManagementException occured.", artExp);
         // The details text is the exception class name, then the message after " : " when it is
         // non-blank, then one tab-indented line per stack frame. It is sent as {"details": ...}.
         String details = artExp.getExceptionClassName();
         String errorMessage = artExp.getErrorMessage();
         if(null != errorMessage && (!errorMessage.trim().isEmpty()))
         {
            details = details + " : " + errorMessage;
         }
         for(StackTraceElement traceElement : artExp.getStackTrace())
         {
            details = details + "\n\t" + traceElement.toString();
         }
         JSONObject detailsJSON = new JSONObject();
         try
         {
            detailsJSON.put("details", details);
            response.setStatus(500);
            response.getWriter().write(detailsJSON.toString());
         }
         catch(JSONException e)
         {
            // If the JSON object cannot be built, the reply is still 500 but has no body.
            st_logger.error("JSONException while setting ERROR details.", e);
            response.setStatus(500);
         }
      }
      catch (Exception e) {
         // Any other exception, including one from the debug-only group lookup, is logged and
         // answered with a bare 500.
         st_logger.error("An unknown error has occurred.", e);
         response.setStatus(500);
      }
   }


}
