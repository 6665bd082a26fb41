/*
 * Answers a GET request by loading every chargeback group from ARTGroupManager and returning each
 * group's id, name, creator login and status as one JSON object, written as UTF-8 text. Each group
 * becomes a one-element array under a key "Record_0", "Record_1", and so on. A group whose fields
 * cannot be read is logged and skipped. Any other failure is logged and the status is set to 500.
 */
package com.ibm.rcl.reporting.dataProviders;

import com.ibm.rcl.reporting.chargeback.groupmanagement.ARTGroupManager;
import com.ibm.rcl.reporting.chargeback.groupmanagement.ChargebackGroup;

import java.io.IOException;
import java.io.OutputStream;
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
 * This class is used to retrieve the group information for all created
 * chargeback groups.
 *
 */
@Controller
@RequestMapping("/reporting/servlets/GetChargebackGroupInformation")
public class GetChargebackGroupInformation extends HttpServlet {

    private static final long serialVersionUID = 1L;
    /**
     * Logger for this class
     */
    private static final Logger st_logger = LogManager.getLogger(GetChargebackGroupInformation.class);

    public GetChargebackGroupInformation() {
        super();
    }

    @RequestMapping(method = RequestMethod.GET)
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        try {
            st_logger.trace("Entering the method");

            List<ChargebackGroup> listOfAllChargebackGroups = ARTGroupManager.getAllChargebackGroups();

            JSONObject jsonChargebackGroupInformation = new JSONObject();
            // Raised only after the put succeeds, so a skipped group leaves no gap in the keys:
            // with three groups where the second fails, the keys are Record_0 and Record_1.
            int iNoOfGroups = 0;
            for (ChargebackGroup cbgCurrentGroup : listOfAllChargebackGroups) {
                try {
                    JSONObject jsonCurrentGroup = new JSONObject();
                    jsonCurrentGroup.put("GroupUUID", cbgCurrentGroup.getGuid());
                    jsonCurrentGroup.put("Name", cbgCurrentGroup.getDisplayName());
                    // A null creator or status makes this line or the next throw a
                    // NullPointerException, which the inner catch handles by skipping only this
                    // group.
                    jsonCurrentGroup.put("CreatorLoginId", cbgCurrentGroup.getCreator().getLoginID());
                    jsonCurrentGroup.put("Status", cbgCurrentGroup.getStatus().name());

                    JSONArray jsonarrCurrentGroup = new JSONArray();
                    jsonarrCurrentGroup.add(jsonCurrentGroup);
                    jsonChargebackGroupInformation.put("Record_" + iNoOfGroups, jsonarrCurrentGroup);

                    iNoOfGroups++;
                } catch (Exception ex) {
                    st_logger.error("One of the Chargeback Groups could not be put into the list.");
                    st_logger.error(ex.getMessage(), ex);
                }
            }

            // Clears any buffered body and headers before the content type, encoding and body are
            // set.
            response.reset();
            response.setContentType("text/plain");
            response.setCharacterEncoding("UTF-8");
            OutputStream osResponse = response.getOutputStream();
            // The JSON text is encoded as UTF-8 to match the encoding declared above; the stream
            // is closed after the write, so nothing more can be added to the body.
            osResponse.write(jsonChargebackGroupInformation.toString().getBytes("UTF-8"), 0,
                    jsonChargebackGroupInformation.toString().getBytes("UTF-8").length);
            osResponse.flush();
            osResponse.close();
            st_logger.debug("Ready to send the response back to the client.");
            st_logger.debug(jsonChargebackGroupInformation.toString());
        } catch (Exception e) {
            st_logger.error("An unknown error has occurred.");
            st_logger.error(e.getMessage(), e);
            // Once the body has been written and closed the response is committed and this status
            // no longer changes what the client receives.
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }

        st_logger.trace("Leaving the method");
    }
}
