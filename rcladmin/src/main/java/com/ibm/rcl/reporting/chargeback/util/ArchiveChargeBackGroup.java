/*
 * Handles a GET request that archives one chargeback group, identified by the uid query parameter,
 * by calling deleteGroup on the manager for that group's type. The request passes through several
 * checks in order: the query must pass URLValidator (403 otherwise), the uid must be present and
 * non-empty both before and after plus-encoding handling (400 otherwise), and the group must exist
 * and be of type LDAP or CUSTOM (400 otherwise). A uid that is already deleted skips the lookup
 * and delete and still gets 200, so repeated requests succeed. Any exception ends in 500.
 * Responses are text/plain with no body.
 */
package com.ibm.rcl.reporting.chargeback.util;

import com.ibm.rcl.reporting.chargeback.groupmanagement.ARTGroupManager;
import com.ibm.rcl.reporting.chargeback.groupmanagement.ARTGroupManagerFactory;
import com.ibm.rcl.reporting.chargeback.groupmanagement.ChargebackGroup;
import com.ibm.rcl.reporting.chargeback.groupmanagement.GroupType;
import com.ibm.rcl.serverAdmin.util.URLValidator;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping("/reporting/servlets/ArchiveChargeBackGroup")
public class ArchiveChargeBackGroup  extends HttpServlet {
    
    private static final long 		serialVersionUID = 1L;
    private static final Logger     st_logger = LogManager.getLogger(ArchiveChargeBackGroup.class);
    /**
     * Name of the query parameter that holds the group's uid.
     */
    private static final String 	PARAM_NAME_UID = "uid";
    
    public ArchiveChargeBackGroup() {
        super();
    }
   
    @RequestMapping(method = RequestMethod.GET)
    protected void doGet(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {
        
        String uid = null;
        try {
            response.setCharacterEncoding("UTF-8");
            response.setContentType("text/plain");
            // A query that fails validation is refused with 403 through sendError, before any
            // parameter is read.
            if(null == URLValidator.getValidatedQuery(request)){
                response.sendError(HttpServletResponse.SC_FORBIDDEN);
                st_logger.warn("Bad Request : GET query is null");
                return;
            }
            // Get the UID of the group from the query string
            uid = URLValidator.getValidatedParam(request,PARAM_NAME_UID);
            // Uses setStatus rather than sendError, so a missing or empty uid gets a bare 400.
            if (null == uid || uid.isEmpty()) {
                response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                st_logger.warn("Bad Request : uid is null");
                return;
            }
            st_logger.debug("UID : " + uid);
            // The value can become null or empty after this step, so it is checked again below.
            uid = URLValidator.handlePlusEncoding(uid);
            if (null == uid || uid.isEmpty()) {
			    response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
	            st_logger.error("Bad Request : uid is null or empty after decoding");
	            return;
	        }
            st_logger.debug("UID after decode : " + uid);
            
            ARTGroupManager gManager = null;
            // An already-deleted group falls straight through to the 200 below, so archiving is
            // idempotent for callers.
            if(!ARTGroupManager.isGroupDeleted(uid)){		
	            //fetching group's info from DB.
	            ChargebackGroup chbGroup = ARTGroupManager.getDetailsOfGroup(uid);
	            // An unknown uid is reported as a client error (400), not as 404.
	            if(null == chbGroup){
	    			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
	                st_logger.error("Bad Request : Group not found.");
	                return;
	            }
	            GroupType gType = chbGroup.getgType();
	            // A null group type would throw here and reach the catch below, giving 500.
	            st_logger.debug("Group Type :" + gType.toString());
	            // Picks the manager matching the stored group type; any type other than LDAP or
	            // CUSTOM is rejected with 400.
	            switch(gType){
	                 case LDAP: 
	                    gManager = ARTGroupManagerFactory.getARTManager(GroupType.LDAP);
	                    break;
	                    
	                case CUSTOM:
	                    gManager = ARTGroupManagerFactory.getARTManager(GroupType.CUSTOM);
	                    break;
	                    
	                default:
	        			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
	        	        st_logger.error("Bad Request : group is of unknown Type.");
	                    return;
	            }
	            // The returned group is only used for logging; a null return would throw on the
	            // next line and end in 500.
	            ChargebackGroup group = gManager.deleteGroup(uid);
	            st_logger.debug("DONE Archiving. uid=" + group.getGuid() + "  Name :"+group.getDisplayName());
            }
            response.setStatus(HttpServletResponse.SC_OK);
        }catch (Exception e) {
            // Every exception, including an IOException from sendError, is logged and turned into
            // a 500 status.
            st_logger.error("Uknown Error",e);
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);   
        }
    }

}
