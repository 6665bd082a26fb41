/*
 * Handles a GET request that lists LDAP group names found under a base DN with a search filter,
 * returning them as a JSON array of {"name": ...} objects. The query must pass URLValidator (403
 * otherwise). baseGroupDN must be non-empty and must still pass validateChrgebckBaseDN after
 * plus-encoding handling; searchFilter must be present but may be empty. Both values go to
 * LDAPGroupManager.getAllLDAPGroups in a property map. A group-management failure returns 500 with
 * a JSON body holding the exception class, message and stack frames, while other failures return
 * 500 with no body.
 */
package com.ibm.rcl.reporting.chargeback.util;

import com.ibm.rcl.reporting.chargeback.groupmanagement.ARTGroupManagementException;
import com.ibm.rcl.reporting.chargeback.groupmanagement.ARTGroupManager;
import com.ibm.rcl.reporting.chargeback.groupmanagement.ARTGroupManagerFactory;
import com.ibm.rcl.reporting.chargeback.groupmanagement.GroupProperties;
import com.ibm.rcl.reporting.chargeback.groupmanagement.GroupType;
import com.ibm.rcl.reporting.chargeback.groupmanagement.LDAPGroupManager;
import com.ibm.rcl.serverAdmin.util.URLValidator;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Servlet implementation class GetAllLDAPGroups
 */
@Controller
@RequestMapping("/reporting/servlets/GetAllLDAPGroups")
public class GetAllLDAPGroups extends HttpServlet {
    private static final long       serialVersionUID = 1L;
    private static final Logger     st_logger = LogManager.getLogger(GetAllLDAPGroups.class);
    /**
     * Query parameter holding the base DN to search under.
     */
    private static final String     PARAM_NAME_BASE_GROUPDN = "baseGroupDN";
    /**
     * Query parameter holding the LDAP search filter.
     */
    private static final String     PARAM_NAME_SEARCHFILTER = "searchFilter";
    
    public GetAllLDAPGroups() {
        super();
    }

    @RequestMapping(method = RequestMethod.GET)
    protected void doGet(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {
        
        String groupBaseDN = null, searchFilter = null;
        try {
            response.setCharacterEncoding("UTF-8");
            response.setContentType("text/plain");
            // A query that fails validation is refused with 403 before any parameter is read.
            if(null == URLValidator.getValidatedQuery(request)){
                response.sendError(HttpServletResponse.SC_FORBIDDEN);
                st_logger.error("Bad Request : GET query null");
                return;
            }
            groupBaseDN = URLValidator.getValidatedParam(request,PARAM_NAME_BASE_GROUPDN);
            if (null == groupBaseDN || groupBaseDN.isEmpty()) {
                response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                st_logger.error("Bad Request : groupBaseDN is null");
                return;
            }
            st_logger.debug("groupBaseDN : " + groupBaseDN);
            searchFilter = URLValidator.getValidatedParam(request, PARAM_NAME_SEARCHFILTER);
            // Only a missing filter is rejected; an empty string is passed on to the search.
            if (null == searchFilter) {
                response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                st_logger.error("Bad Request : searchFilter is null");
                return;
            }
            st_logger.debug("searchFilter : " + searchFilter);
            // validateChrgebckBaseDN returns null for a malformed DN, so a bad DN lands in the 400
            // check below. For example, "ou=groups,o=example" passes, while "groups" (no key=value
            // pair) and "o=example," (trailing comma) fail.
            groupBaseDN = ChargebackValidators.validateChrgebckBaseDN(URLValidator.handlePlusEncoding(groupBaseDN));
            if (null == groupBaseDN || groupBaseDN.isEmpty()) {
                response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                st_logger.error("Bad Request : groupBaseDN is null or empty after decoding");
                return;
            }
            st_logger.debug("groupBaseDN after decode : " + groupBaseDN);
            // URL-decodes the filter: '+' becomes a space and %xx sequences become characters; a
            // malformed escape throws and ends in the generic 500.
            searchFilter = URLDecoder.decode(searchFilter, "UTF-8");
            if (null == searchFilter) {
                response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                st_logger.error("Bad Request : searchFilter is null or empty after decoding");
                return;
            }
            st_logger.debug("searchFilter after decode : " + searchFilter);
            
            String responseString = null;
            // The factory's LDAP manager is cast to LDAPGroupManager for the LDAP-only search
            // method.
            ARTGroupManager gManager = ARTGroupManagerFactory.getARTManager(GroupType.LDAP);
            // The map keys tell the manager which value is the base DN and which is the filter.
            Map<GroupProperties, Object> props = new HashMap<GroupProperties, Object>();
            props.put(GroupProperties.GROUP_BASE_DN,groupBaseDN );
            props.put(GroupProperties.GROUP_FILTER, searchFilter);
            List<String> groupNames = ((LDAPGroupManager)gManager).getAllLDAPGroups(props);
           
            JSONArray jsonArrLDAPGroups = new JSONArray();
            for(String ldapGroupName:groupNames){
                JSONObject jsonldapGroupObject = new JSONObject();
                // Names are URL-encoded, then '+' (which URLEncoder uses for spaces) is replaced
                // with %20. A literal '+' is already %2B by then, so "Sales Team+EU" becomes
                // "Sales%20Team%2BEU".
                try{
                    // group names are URL-encoded, with spaces as %20
                    jsonldapGroupObject.put("name", URLEncoder.encode(ldapGroupName, "UTF-8").replaceAll("\\+", "%20"));
                    jsonArrLDAPGroups.add(jsonldapGroupObject);
                    st_logger.debug("Added decoded LDAP group JSON object: " + jsonldapGroupObject.toString());
                }catch(Exception e){
                    // A failure on one name skips only that name; the rest of the array is still
                    // built.
                    st_logger.error("Error while creating JSONObject for ldapGroupName=" + ldapGroupName, e);
                }
            }
            
            st_logger.debug("List of decoded LDAP groups JSON object : " + jsonArrLDAPGroups.toString());
            responseString = jsonArrLDAPGroups.toString();
            
            // Status is set before the body is written, since writing can commit the response.
            response.setStatus(HttpServletResponse.SC_OK);
            response.getWriter().write(responseString);
            st_logger.debug("LDAP group search successful");
        }catch(ARTGroupManagementException artExp){
            // The error body is a JSON object with one "details" string: the exception class name,
            // then ": message" if the message is not blank, then each stack frame on its own
            // tab-indented line.
            st_logger.error("ARTGroupManagementException occured.", artExp);
            
            String details =  artExp.getExceptionClassName();
            String errorMessage = artExp.getErrorMessage();
            if (errorMessage!=null && !errorMessage.trim().isEmpty()){
                details += " : " + errorMessage;
            }
            for(StackTraceElement iSTrace:artExp.getStackTrace()){
                details += "\n\t" + iSTrace.toString();
            }
            
            JSONObject detailsJSON = new JSONObject();
            try{
                detailsJSON.put("details", details);
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);   
                response.getWriter().write(detailsJSON.toString());
            }catch(JSONException e){
                // If the details object cannot be built, the client still gets 500 but no body.
                st_logger.error("JSONException while setting ERROR details.", e);
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);   
            }
        }
        catch (Exception e) {
            // Any other failure, including a malformed filter escape, is logged and answered with
            // a 500 status and no body.
            st_logger.error("An unknown error has occurred.",e);
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);   
        }
    }

}
