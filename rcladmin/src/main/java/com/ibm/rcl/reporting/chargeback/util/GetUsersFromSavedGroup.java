/*
 * Copies the saved users of one chargeback group, chosen by the uid query parameter, into the
 * session's user file through GetUsersFromLDAPServer.writeUserListToFile. A query that
 * URLValidator rejects gets 403 through sendError, and a missing uid gets 400. After that, the
 * outcome of the lookup and of the file write selects the status.
 */
package com.ibm.rcl.reporting.chargeback.util;

import com.ibm.rcl.reporting.chargeback.groupmanagement.ARTGroupManager;
import com.ibm.rcl.reporting.chargeback.groupmanagement.User;
import com.ibm.rcl.serverAdmin.util.URLValidator;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * The GetUsersFromSavedGroup is a HTTP API called on Servlet path : /GetUsersFromSavedGroup<br>
 * Arguments : uid <br>
 */
@Controller
@RequestMapping(value = "/reporting/servlets/GetUsersFromSavedGroup")
public class GetUsersFromSavedGroup extends HttpServlet
{
   private static final long            serialVersionUID            = 1L;

   private static final Logger          st_logger                   = LogManager.getLogger(GetUsersFromSavedGroup.class);

   private static final String          PARAM_NAME_UID              = "uid";

   @RequestMapping(method = RequestMethod.GET)
   protected void doGet(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException
   {
      int respStatus;

      // Parse the encoded parameters.
      String uid = null;
      try
      {

         response.setCharacterEncoding("UTF-8");
         response.setContentType("text/plain");

         if (null == URLValidator.getValidatedQuery(request))
         {
            // sendError commits the response through the container's error handling, unlike the
            // setStatus calls used for the other failures.
            response.sendError(403);
            st_logger.warn("Bad Request : GET query is null");
            return;
         }

         uid = URLValidator.getValidatedParam(request, PARAM_NAME_UID);
         if ((null == uid) || uid.isEmpty())
         {
            response.setStatus(400);
            st_logger.warn("Bad Request : uid is null or emtpy");
            return;
         }
         else
         {
            st_logger.debug("uid param validated : " + uid);
         }

         // 400 stays in effect when getSavedUsersOfGroup returns null, which the log reports as a
         // uid not found among LDAP type groups.
         respStatus = 400;

         List<User> usersList = ARTGroupManager.getSavedUsersOfGroup(uid);
         if (null == usersList)
         {
            st_logger.error("UID not found among LDAP type groups list : " + uid);
            response.setStatus(respStatus);
            return;
         }
         else if (usersList.isEmpty())
         {
            // A known group with no saved users gets 408, distinct from the 401 that the LDAP
            // lookup servlet uses for an empty result.
            respStatus = 408;
            response.setStatus(respStatus);
            return;
         }
         else if (GetUsersFromLDAPServer.writeUserListToFile(request, usersList))
         {
            respStatus = 200;
            response.setStatus(respStatus);
            return;
         }

      }
      catch (Exception e)
      {
         st_logger.error("Unknown error", e);
         respStatus = 500;
         response.setStatus(respStatus);
         return;
      }

      // Reached when the file write returns false, so a failed write is reported as 500.
      respStatus = 500;
      response.setStatus(respStatus);
   }
}
