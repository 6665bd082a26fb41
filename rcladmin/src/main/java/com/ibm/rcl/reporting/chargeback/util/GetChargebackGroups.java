/*
 * Lists every saved chargeback group as a URL-encoded JSON array in a plain-text GET response.
 * doGet reads all groups from ARTGroupManager in one static call and maps each group to a JSON
 * object with uid, name, typeId, owner, createdOn, modifiedOn and statusId. It then encodes the
 * whole array once at the end. An empty group list yields 401 with no body, a group that fails
 * while being built is logged and left out, and any other failure yields 500.
 */
package com.ibm.rcl.reporting.chargeback.util;

import com.ibm.rcl.reporting.chargeback.groupmanagement.ARTGroupManager;
import com.ibm.rcl.reporting.chargeback.groupmanagement.ChargebackGroup;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONObject;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * The GetChargebackGroups is a HTTP API called on Servlet path : /GetChargebackGroups<br>
 * Arguments : None <br>
 * Response : URL encoded JSON array
 * 
 * Lists all the saved chargeback groups.
 */
@Controller
@RequestMapping(value = "/reporting/servlets/GetChargebackGroups")
public class GetChargebackGroups extends HttpServlet
{
   private static final long       serialVersionUID    = 1L;

   private static final Logger     st_logger           = LogManager.getLogger(GetChargebackGroups.class);

   // Fields to be look for in JSON object for each group uid, name, typeId, owner, createdOn,
   // modifiedOn, statusId.
   private static final String FIELD_UID = "uid";
   private static final String FIELD_NAME = "name";
   private static final String FIELD_TYPEID = "typeId";
   private static final String FIELD_OWNER = "owner";
   private static final String FIELD_CREATEDON = "createdOn";
   private static final String FIELD_MODIFIEDON = "modifiedOn";
   private static final String FIELD_STATUSID = "statusId";
   
   // Numeric values written for the status id and also reused for the type id
   private static final int STATUSID_VALUE_ACTIVE = 0;
   private static final int STATUSID_VALUE_ARCHIVED = 1;
   private static final int STATUSID_VALUE_UNKNOWN = -1;
   
   /**
    * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
    */
   @RequestMapping(method = RequestMethod.GET)
   protected void doGet(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException
   {

      try
      {

         // The encoding and content type are set before the writer is obtained. The body is plain
         // text holding the encoded JSON, not application/json.
         response.setCharacterEncoding("UTF-8");
         response.setContentType("text/plain");
         String responseString = null;

         // get the list of all the groups
         // if the list is 0 size no groups created, so return 401
         List<ChargebackGroup> savedChbGroupList = ARTGroupManager.getAllChargebackGroups();
         if (savedChbGroupList.isEmpty())
         {
            st_logger.info("No groups found. Sending 401 as response");
            // Only the status is set and nothing is written, so the client gets an empty 401
            // response.
            response.setStatus(401);
         }
         else
         {
            JSONArray jsonArrLCHBGroups = new JSONArray();
            for (ChargebackGroup chargebackGroup : savedChbGroupList)
            {
               JSONObject jsonCHBGroupObject = new JSONObject();
               st_logger.debug("Inserting group - UID = " + chargebackGroup.getGuid());

               // Each group is built inside its own try, so a group whose getter or put throws is
               // logged and skipped while the rest are still returned. If every group fails, the
               // reply is still 200 with an empty array, which is sent as %5B%5D.
               try
               {
                  jsonCHBGroupObject.put(FIELD_UID, chargebackGroup.getGuid());
                  jsonCHBGroupObject.put(FIELD_NAME, chargebackGroup.getDisplayName());
                  // typeId writes an LDAP group as 0, a CUSTOM group as 1 and any other type as
                  // -1.
                  switch (chargebackGroup.getgType())
                  {
                  case LDAP:
                     jsonCHBGroupObject.put(FIELD_TYPEID, STATUSID_VALUE_ACTIVE);
                     break;
                  case CUSTOM:
                     jsonCHBGroupObject.put(FIELD_TYPEID, STATUSID_VALUE_ARCHIVED);
                     break;
                  default:
                     jsonCHBGroupObject.put(FIELD_TYPEID, STATUSID_VALUE_UNKNOWN);
                     break;
                  }
                  jsonCHBGroupObject.put(FIELD_OWNER, chargebackGroup.getCreator().getLoginID());
                  jsonCHBGroupObject.put(FIELD_CREATEDON, chargebackGroup.getCreatedOn());
                  jsonCHBGroupObject.put(FIELD_MODIFIEDON, chargebackGroup.getLastModified());
                  // statusId maps CREATED to 0 and ARCHIVED to 1; any other status becomes -1.
                  switch (chargebackGroup.getStatus())
                  {
                  case CREATED:
                     jsonCHBGroupObject.put(FIELD_STATUSID, STATUSID_VALUE_ACTIVE);
                     break;
                  case ARCHIVED:
                     jsonCHBGroupObject.put(FIELD_STATUSID, STATUSID_VALUE_ARCHIVED);
                     break;
                  default:
                     jsonCHBGroupObject.put(FIELD_STATUSID, STATUSID_VALUE_UNKNOWN);
                     break;
                  }
                  // The object is added only after every field has been put, so a group that fails
                  // partway never appears half-filled in the array.
                  jsonArrLCHBGroups.add(jsonCHBGroupObject);
               }
               catch (Exception e)
               {
                  st_logger.error("Error while creating JSONObject for chargeback group. UID=" + chargebackGroup.getGuid(), e);
               }
            }
            // URLEncoder writes a space as + and a literal plus as %2B, so replacing every + with
            // %20 changes only spaces. For example, the name Team A encodes as Team+A and is sent
            // as Team%20A.
            responseString = URLEncoder.encode(jsonArrLCHBGroups.toString(), "UTF-8").replaceAll(
               "\\+",
               "%20");
            st_logger.debug("Encoded response");
            response.setStatus(200);
            response.getWriter().write(responseString);
         }
      }
      catch (Exception e)
      {
         // Any failure outside the per-group handling, such as in getAllChargebackGroups or while
         // writing the body, ends with status 500 and no error body.
         st_logger.error("Uknown Error", e);
         response.setStatus(500);
      }
   }
}
