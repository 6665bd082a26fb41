/*
 * Looks up the users of chosen LDAP groups and writes one mapped attribute value per user to a
 * text file named after the caller's session. doPost checks each parameter twice: first as
 * received, then after URL decoding and chargeback validation, answering 400 at the first failure.
 * It then parses the bracketed group list and passes everything to the LDAP group manager in a
 * property map. The static writeUserListToFile, also called by GetUsersFromSavedGroup, writes the
 * file, and its result decides between 200 and 500.
 */
package com.ibm.rcl.reporting.chargeback.util;

import com.ibm.rcl.reporting.chargeback.groupmanagement.ARTGroupManagementException;
import com.ibm.rcl.reporting.chargeback.groupmanagement.ARTGroupManager;
import com.ibm.rcl.reporting.chargeback.groupmanagement.ARTGroupManagerFactory;
import com.ibm.rcl.reporting.chargeback.groupmanagement.GroupProperties;
import com.ibm.rcl.reporting.chargeback.groupmanagement.GroupType;
import com.ibm.rcl.reporting.chargeback.groupmanagement.LDAPGroupManager;
import com.ibm.rcl.reporting.chargeback.groupmanagement.NoUsersException;
import com.ibm.rcl.reporting.chargeback.groupmanagement.User;
import com.ibm.rcl.serverAdmin.util.URLValidator;
import com.ibm.rcl.utilities.ARTUtilities;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * The GetUsersFromLDAPServer is a HTTP API called on Servlet path : /GetUsersFromLDAPServer<br>
 * Arguments : baseGroupDN, userAttrMap, ldapGroups, userAttrFilter (optional) <br>
 * Writes the mapped attribute values of the found users to a file named after the session.
 */
@Controller
@RequestMapping(value = "/reporting/servlets/GetUsersFromLDAPServer")
public class GetUsersFromLDAPServer extends HttpServlet
{
   private static final long        serialVersionUID             = 1L;

   private static final Logger      st_logger                    = LogManager.getLogger(GetUsersFromLDAPServer.class);

   private static final String      PARAM_NAME_BASE_GROUPDN      = "baseGroupDN";
   private static final String      PARAM_NAME_USERATTRMAP       = "userAttrMap";
   private static final String      PARAM_NAME_LDAPGROUPS        = "ldapGroups";
   private static final String      PARAM_NAME_USERATTRFILTER    = "userAttrFilter";

   @RequestMapping(method = RequestMethod.POST)
   protected void doPost(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException
   {
      int respStatus;
      String baseGroupDN = null;
      String userAttrMap = null;
      String ldapGroups = null;
      String userAttrFilter = null;
      
      try
      {

         response.setCharacterEncoding("UTF-8");
         response.setContentType("text/plain");

         // This first pass only checks that each required parameter is present and non-empty as
         // returned by URLValidator; decoding and content checks come after all three are read.
         baseGroupDN = URLValidator.getValidatedParam(request, PARAM_NAME_BASE_GROUPDN);
         if ((null == baseGroupDN) || baseGroupDN.isEmpty())
         {
            response.setStatus(400);
            st_logger.error("Bad Request : baseGroupDN is null or emtpy");
            return;
         }
         else
         {
            st_logger.debug("baseGroupDN param validated : " + baseGroupDN);
         }

         userAttrMap = URLValidator.getValidatedParam(request, PARAM_NAME_USERATTRMAP);
         if ((null == userAttrMap) || userAttrMap.isEmpty())
         {
            response.setStatus(400);
            st_logger.error("Bad Request : userAttrMap is null or emtpy");
            return;
         }
         else
         {
            st_logger.debug("userAttrMap param validated : " + userAttrMap);
         }

         ldapGroups = URLValidator.getValidatedParam(request, PARAM_NAME_LDAPGROUPS);
         if ((null == ldapGroups) || ldapGroups.isEmpty())
         {
            response.setStatus(400);
            st_logger.error("Bad Request : ldapGroups is null or emtpy");
            return;
         }
         else
         {
            st_logger.debug("ldapGroups param validated : " + ldapGroups);
         }
         
         // filter is optional, if no filter is specified then go ahead.
         userAttrFilter = URLValidator.getValidatedParam(request, PARAM_NAME_USERATTRFILTER);
         st_logger.debug("userAttrFilter param validated : " + userAttrFilter);
            
         // The base DN goes through handlePlusEncoding rather than URLDecoder, and a null or empty
         // result from validateChrgebckBaseDN counts as a rejection.
         baseGroupDN = ChargebackValidators.validateChrgebckBaseDN(URLValidator.handlePlusEncoding(baseGroupDN));
         st_logger.debug("baseGroupDN param decoded : " + baseGroupDN);
         if ((null == baseGroupDN) || baseGroupDN.isEmpty())
         {
            response.setStatus(400);
            st_logger.error("Bad Request : baseGroupDN is null or emtpy");
            return;
         }

         // The attribute map is URL-decoded and trimmed before validation, and a null or empty
         // result from the validator is a rejection.
         userAttrMap = ChargebackValidators.validateChrgebckUserAttrMap(URLDecoder.decode(userAttrMap, "UTF-8").trim());
         st_logger.debug("userAttrMap param decoded : " + userAttrMap);
         if ((null == userAttrMap) || userAttrMap.isEmpty())
         {
            response.setStatus(400);
            st_logger.error("Bad Request : userAttrMap is null or emtpy");
            return;
         }

         ldapGroups = URLDecoder.decode(ldapGroups, "UTF-8");
         st_logger.debug("ldapGroups param decoded : " + ldapGroups);
         if ((null == ldapGroups) || ldapGroups.isEmpty())
         {
            response.setStatus(400);
            st_logger.error("Bad Request : ldapGroups is null or emtpy");
            return;
         }
         
         st_logger.debug("user attribute filter before URL decoding :" + userAttrFilter);
         // Decoding is skipped when the raw request has no filter parameter, so an omitted filter
         // stays null and goes into the property map as null.
         userAttrFilter = (null == request.getParameter(PARAM_NAME_USERATTRFILTER)) ? null : URLDecoder.decode(userAttrFilter, "UTF-8");
         st_logger.debug("user attribute filter after URL decoding :" + userAttrFilter);
         userAttrFilter = (null == userAttrFilter) ? null : URLValidator.handlePlusEncoding(userAttrFilter);
         st_logger.debug("user attribute filter after plus encoding handler :" + userAttrFilter);
         // A null or blank filter is accepted as no filter. For a non-blank one, the validator's
         // result is used only for this null check, and the decoded string is what goes into the
         // property map.
         if(null != userAttrFilter && (!userAttrFilter.trim().isEmpty()) && (null == ChargebackValidators.validateChrgebckUserAttrFilter(userAttrFilter)))
         {
            response.setStatus(400);
            st_logger.error("Bad Request : userAttrFilter is null after validation.");
            return;
         }

         // ldapGroups is sent as "[group1,group2,...]"; commas inside a group name are sent as "#COMA#"
         List<String> ldapGroupNames = new ArrayList<String>();
         ldapGroups = ldapGroups.trim();
         // The list must be wrapped in square brackets; anything else, such as a bare a,b, gets
         // 400 before any split.
         if (false == (ldapGroups.startsWith("[") && ldapGroups.endsWith("]")))
         {
            response.setStatus(400);
            st_logger.warn("Bad Request : ldapGroups paramter value not contsructed properly.");
            return;
         }
         // The string is split on every comma once the brackets are removed, which is why commas
         // inside a name must arrive as #COMA#. For example, [cn=x#COMA#ou=y,g2] yields the names
         // cn=x,ou=y and g2. Pieces are not trimmed, so [a, b] yields a and b with a leading
         // space.
         String[] ldapGroupsSplit = ldapGroups.substring(1, ldapGroups.length() - 1).split(",");
         for (String ldapGroup : ldapGroupsSplit)
         {
            // Empty pieces, as from [a,,b] or [], are skipped, so [] leaves the list empty and
            // leads to 400 below.
            if (false == ldapGroup.isEmpty())
            {
               if (ldapGroup.contains("#COMA#"))
               {
                  ldapGroupNames.add(ldapGroup.replaceAll("#COMA#", ","));
               }
               else
               {
                  ldapGroupNames.add(ldapGroup);
               }
               st_logger.debug("Extracted ldap group : " + ldapGroup);
            }
         }
         if (ldapGroupNames.isEmpty())
         {
            response.setStatus(400);
            st_logger.debug("Bad Request : No ldapGroups selected.");
            return;
         }
         
         // 400 stays in effect when the manager returns a null user list.
         respStatus = 400;
         
         // The cast assumes the factory returns an LDAPGroupManager for GroupType.LDAP. Otherwise
         // a ClassCastException falls to the generic handler and gives 500.
         ARTGroupManager gManager = ARTGroupManagerFactory.getARTManager(GroupType.LDAP);
         Map<GroupProperties, Object> props = new HashMap<GroupProperties, Object>();
         props.put(GroupProperties.GROUP_LIST, ldapGroupNames);
         props.put(GroupProperties.MAPPED_USER_ATTRIBUTE, userAttrMap);
         props.put(GroupProperties.GROUP_BASE_DN, baseGroupDN);
         props.put(GroupProperties.USER_ATTRIBUTE_FILTER, userAttrFilter);
         List<User> usersList = ((LDAPGroupManager) gManager).getUsersOfLDAPGroup(props);
         // A null list gives 400, an empty list gives 401 and a successful file write gives 200.
         // When writeUserListToFile returns false, control leaves the try and the 500 set after
         // the handlers applies.
         if(null == usersList)
         {
            response.setStatus(respStatus);
            return;
         }
         else if(usersList.isEmpty())
         {
            respStatus = 401;
            response.setStatus(respStatus);
            return;
         }
         else if(writeUserListToFile(request, usersList))
         {
            respStatus = 200;
            response.setStatus(respStatus);
            return;
         }
      }
      
      catch (NoUsersException noUserExp)
      {
         st_logger.error("NoUsersException occured.", noUserExp);
         response.setStatus(400);
         return;
      }
      catch (ARTGroupManagementException artExp)
      {
         st_logger.error("ARTGroupManagementException occured.", artExp);
         // The details text is the exception class name, then the message after " : " when it is
         // non-blank, then one tab-indented line per stack frame. It is sent as {"details": ...}
         // with status 500.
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
            // If the JSON cannot be built, the status is still 500 but no body is written.
            st_logger.error("JSONException while setting ERROR details.", e);
            response.setStatus(500);
         }
         return;
      }
      catch (Exception e)
      {
         st_logger.error("An unknown error has occurred.", e);
         respStatus = 500;
         response.setStatus(respStatus);
         return;
      }
      
      // Reached only when the try block completes without returning, which happens when writing
      // the user file fails.
      respStatus = 500;
      response.setStatus(respStatus);

   }

   /**
    * Writes each user's mapped attribute value to <sessionId>.txt under Reports/chargebackGroup in
    * ARTUtilities.homePath, and returns whether the loop completed. The file is opened fresh on
    * each call, so it replaces that session's previous list. Values are joined by \r\n with no
    * trailing break, so values a and b give a\r\nb. An empty list opens no file but returns true,
    * a null or empty session id returns false without writing, and any exception is logged and
    * returns false.
    */
   public static boolean writeUserListToFile(HttpServletRequest request, List<User> usersList)
   {
      boolean retVal = false;
      File chargbackWebDir = 
         new File(ARTUtilities.homePath + File.separator + "Reports" +
            File.separator + "chargebackGroup");
      
      BufferedWriter bwFile = null;
      try
      {
         if (false == chargbackWebDir.exists())
         {
            // forceMkdir also creates missing parent folders and throws if the folder cannot be
            // made, which the catch turns into false.
            FileUtils.forceMkdir(chargbackWebDir);
         }
         // getSession() creates a session when the request has none, and in that case the file is
         // named after the new session's id.
         String userSession = request.getSession().getId();
         if ((null != userSession) && (false == userSession.isEmpty()))
         {
            for(User user : usersList)
            {
               // The writer is created on the first user, so the separator is written only between
               // values and never before the first one.
               if(null == bwFile)
               {
                  bwFile = new BufferedWriter(
                     new OutputStreamWriter(new FileOutputStream( chargbackWebDir.getAbsolutePath() + File.separator + userSession + ".txt"), Charset.forName("UTF-8")));
                  bwFile.write(user.getMappedAttributeValue());
               }
               else
               {
                  bwFile.write("\r\n" + user.getMappedAttributeValue());
               }
            }
            retVal = true;
         }
      }
      catch (Exception e)
      {
         st_logger.error("Error while writing users list file", e);
      }
      finally
      {
         // The close runs on success and failure alike; a close failure is only logged and does
         // not change the returned value.
         try
         {
            if (null != bwFile)
            {
               bwFile.close();
            }
         }
         catch (Exception e)
         {
            st_logger.error("Error while closing users list file", e);
         }
      }
      return retVal;
   }
}
