/*
 * Handles a POST that returns the localized contents of a saved report data file. The request's
 * locale code, offset and time zone ID configure a new Utilities object. The file path is then
 * built from the RCLADMIN_HOME property, the report type, the session user name, the decoded
 * report name, the metric and the save time. Each built path must resolve inside the user's own
 * directory before it is passed to Utilities.createAndLocalizeExportedData. For
 * Group_Based_Chargeback, the Presentation_Chargeback JSON result forms the response, and group,
 * product and user level XML files are processed after it. The result is written as UTF-8 XML, and
 * any exception sets status 500.
 */
package com.ibm.rcl.reporting.util;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

import javax.annotation.Resource;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Servlet implementation class ReadSavedReportData
 */
@Controller
@RequestMapping(value="/reporting/servlets/ReadSavedReportData")
public class ReadSavedReportData extends HttpServlet {
	/**
	 * Supplies the RCLADMIN_HOME property, which is the root of all saved report data paths built
	 * here.
	 */
	@Autowired
	@Resource
	private Environment environment;
	
   	private static final long serialVersionUID = 1L;
    private static final Logger st_logger = LogManager.getLogger(ReadSavedReportData.class);

    /**
     * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @RequestMapping(method = RequestMethod.POST)
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
	try {
	    st_logger.trace("Entering the method");

	    String strLocaleCode = request.getParameter("Locale_Code"); 
	    st_logger.info("Request Locale from the client is :- " + strLocaleCode);

	    st_logger.trace("Creating/Updating a Utilities object");
	    Utilities objUtilities = new Utilities();
	    objUtilities.setBaseLanguageFromLocaleCode(strLocaleCode); 
	    // Relies on setBaseLanguageFromLocaleCode having just filled strBaseLanguage and
	    // strVariantLanguage.
	    objUtilities.objRequestLocale = new Locale(objUtilities.strBaseLanguage, objUtilities.strVariantLanguage);		

	    // initialize utilities object time zone info
	    objUtilities.fTimezoneOffset = new java.lang.Float(request.getParameter("Offset"));
	    objUtilities.strClientTimeZoneID = request.getParameter("TimeZoneID");
	    // Both the offset and the client time zone ID must be set before this call derives the
	    // effective zone.
	    objUtilities.determineEffectiveTimeZoneIdAndDisplayName();
	    
	    
	    File fiSavedReportData = new File(environment.getProperty("RCLADMIN_HOME") + "/Reports/SavedReportData");
	    // Canonical form of the base directory, for example /opt/rcl/Reports/SavedReportData/ when
	    // RCLADMIN_HOME is /opt/rcl.
	    String strPathToSavedReportDataFile = fiSavedReportData.getCanonicalPath() + java.io.File.separator;
	    // A Report_Type of "1" selects Manual and any other value selects Scheduled; a missing
	    // parameter throws and ends in the 500 handler below.
	    if (request.getParameter("Report_Type").equals("1")) { 
		strPathToSavedReportDataFile += "Manual"; 
	    } 
	    else { strPathToSavedReportDataFile += "Scheduled"; }
	    strPathToSavedReportDataFile += java.io.File.separator;
	    strPathToSavedReportDataFile += request.getSession().getAttribute("Username").toString();
	    strPathToSavedReportDataFile += java.io.File.separator;
	    // This captures the user's directory before the file name is appended; it is the
	    // containment root for both checks below.
	    String strUserReportDataDir = strPathToSavedReportDataFile;
	    // Trace for Name=Q1, Metric=Usage, Save_Time=123: the path becomes
	    // .../Manual/u1/Q1_Usage&123.xml.
	    strPathToSavedReportDataFile += java.net.URLDecoder.decode(request.getParameter("Name"),"UTF-8");
	    strPathToSavedReportDataFile += "_";
	    if ( request.getParameter("Metric").equals("Group_Based_Chargeback")){ strPathToSavedReportDataFile += "Presentation_Chargeback";} 
	    else { strPathToSavedReportDataFile += request.getParameter("Metric"); }
	    strPathToSavedReportDataFile += "&";
	    strPathToSavedReportDataFile += request.getParameter("Save_Time");
	    if ( request.getParameter("Metric").equals("Group_Based_Chargeback")){ strPathToSavedReportDataFile += ".json"; } 
	    else { strPathToSavedReportDataFile += ".xml"; }
	    st_logger.debug("The absolute path to the report data directory is as follows." + strPathToSavedReportDataFile);

	    // refuse paths that resolve outside the user's saved report data directory
	    if (!isInsideDirectory(strPathToSavedReportDataFile, strUserReportDataDir)) {
		st_logger.error("The requested report data file is outside the saved report data directory.");
		// Returns without a body or an error status, so the client gets an empty response.
		return;
	    }

	    // Frequency is optional and is only passed for metrics other than Group_Based_Chargeback.
	    String strFrequency = null;
	    if (null != request.getParameter("Frequency")) { strFrequency = request.getParameter("Frequency"); }
	    String strLocalizedResponse = null;
	    if (request.getParameter("Metric").equals("Group_Based_Chargeback")) {
		// Only this Presentation_Chargeback result becomes the response; the return values of the
		// three level calls below are discarded.
		strLocalizedResponse = objUtilities.createAndLocalizeExportedData("Presentation_Chargeback", null, strPathToSavedReportDataFile);
		// The path is rebuilt from the base directory with the same layout, ending in
		// _Group_Level_Chargeback&<Save_Time>.xml.
		strPathToSavedReportDataFile = fiSavedReportData.getCanonicalPath() + java.io.File.separator;
		if (request.getParameter("Report_Type").equals("1")) { strPathToSavedReportDataFile += "Manual"; } 
		else { strPathToSavedReportDataFile += "Scheduled"; }
		strPathToSavedReportDataFile += java.io.File.separator;
		strPathToSavedReportDataFile += request.getSession().getAttribute("Username").toString();
		strPathToSavedReportDataFile += java.io.File.separator;
		strPathToSavedReportDataFile += java.net.URLDecoder.decode(request.getParameter("Name"),"UTF-8");
		strPathToSavedReportDataFile += "_Group_Level_Chargeback&";
		strPathToSavedReportDataFile += request.getParameter("Save_Time");
		strPathToSavedReportDataFile += ".xml";
		if (!isInsideDirectory(strPathToSavedReportDataFile, strUserReportDataDir)) {
		    st_logger.error("The requested report data file is outside the saved report data directory.");
		    return;
		}
		objUtilities.createAndLocalizeExportedData("Group_Level_Chargeback", null, strPathToSavedReportDataFile);
		// The product level file name is derived by swapping the level name in the group level
		// path; the user level file is then processed with the plain Chargeback metric.
		strPathToSavedReportDataFile = strPathToSavedReportDataFile.replace("Group_Level_Chargeback", "Product_Level_Chargeback");
		objUtilities.createAndLocalizeExportedData("Product_Level_Chargeback", null, strPathToSavedReportDataFile);
		strPathToSavedReportDataFile = strPathToSavedReportDataFile.replace("Product_Level_Chargeback", "User_Level_Chargeback");
		objUtilities.createAndLocalizeExportedData("Chargeback", null, strPathToSavedReportDataFile);
	    }
	    else { strLocalizedResponse = objUtilities.createAndLocalizeExportedData(request.getParameter("Metric"), strFrequency, strPathToSavedReportDataFile); }

	    // Clears any buffered output and headers so the content type and charset set next apply
	    // cleanly.
	    response.reset();
	    response.setContentType("text/xml; charset=UTF-8");
	    response.setCharacterEncoding("UTF-8");
	    OutputStream objServletResponseStream = response.getOutputStream();
	    // The whole UTF-8 encoding of the response is written in one call.
	    objServletResponseStream.write(strLocalizedResponse.getBytes("UTF-8"), 0, strLocalizedResponse.getBytes("UTF-8").length);
	    objServletResponseStream.close(); 
	} catch (Exception ex) { 
	    st_logger.error("An unknown error has occurred."); 
	    st_logger.error(ex.getMessage(), ex);
	    // Also catches a null or failing parameter, since every getParameter and session lookup
	    // above runs inside this try.
	    response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
	}
	st_logger.trace("Leaving the method");
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. The
     * appended separator stops a sibling such as /u1x from passing as inside /u1.
     */
    private static boolean isInsideDirectory(String strPath, String strDirectory) throws IOException {
	return new File(strPath).getCanonicalPath().startsWith(new File(strDirectory).getCanonicalPath() + java.io.File.separator);
    }

}
