/*
 * Handles a GET that returns a saved report's details text file with its date range localized. The
 * path is built under ARTUtilities.homePath from Type, the session user name, and the Name, Metric
 * and Creation_Time values screened by getValidatedParam, then URL-decoded and given a .txt
 * suffix. When the file's canonical path lies inside the user's directory, "===" in its text is
 * replaced by the server name. The text is then split into &-separated key=value pairs, whose
 * date, span and hop values fill a Utilities object. Utilities derives any missing start or end
 * date, and its localized duration text is appended to the file text in the response. Errors set
 * status 500.
 */
package com.ibm.rcl.reporting.util;

import com.ibm.rcl.utilities.ARTUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.Locale;

import javax.annotation.Resource;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Servlet implementation class ReadSavedReportDetails
 */
@Controller
@RequestMapping(value="/reporting/servlets/ReadSavedReportDetails")
public class ReadSavedReportDetails extends HttpServlet {
	@Autowired
	@Resource
	private Environment environment;
	
    private static final long serialVersionUID = 1L;    
    private static final Logger st_logger = LogManager.getLogger(ReadSavedReportDetails.class);
  
    /**
     * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @RequestMapping(method = RequestMethod.GET)
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
	    // Declared outside the try so the finally block can close it on every path.
	    InputStream isSavedReportDetails = null;
	    try{
		    st_logger.trace("Entering the method");

		    // This path is relative and only becomes absolute when ARTUtilities.homePath is
		    // prefixed.
		    String strPathToSavedReportDetailsFile = "/Reports" + java.io.File.separator + "SavedReportData";
		    String	tempstrSavedReportsDir=ARTUtilities.homePath + strPathToSavedReportDetailsFile;

		    // Only used in the debug log when the containment check fails.
		    String	strSavedReportsDir=new File(tempstrSavedReportsDir).getCanonicalPath();
		    strPathToSavedReportDetailsFile += java.io.File.separator;
		    // A Type of "1" selects Manual; any other value selects Scheduled.
		    if ( request.getParameter("Type").equals("1")){ strPathToSavedReportDetailsFile += "Manual"; } 
		    else { strPathToSavedReportDetailsFile += "Scheduled"; }
		    strPathToSavedReportDetailsFile += java.io.File.separator;
		    strPathToSavedReportDetailsFile += request.getSession().getAttribute("Username").toString();
		    strPathToSavedReportDetailsFile += java.io.File.separator;
		    String strUserReportsDir = new File(ARTUtilities.homePath + URLDecoder.decode(strPathToSavedReportDetailsFile)).getCanonicalPath();
		    // getValidatedParam returns null for a missing value or one containing ".." or
		    // "%252e".
		    String name=getValidatedParam(request, "Name");
		    if(name == null) {
		    	st_logger.error("Name parameter is null or contain character which is not allowed");
		    	response.setStatus(500);
		    }            
		    strPathToSavedReportDetailsFile += java.net.URLDecoder.decode(name,"UTF-8");
		    strPathToSavedReportDetailsFile += "_";
		    String metric=getValidatedParam(request, "Metric");
		    if(metric == null) {
		    	st_logger.error("metric parameter is null or contain character which is not allowed");
		    	response.setStatus(500);
		    }
		    strPathToSavedReportDetailsFile += metric;
		    strPathToSavedReportDetailsFile += "&";
		    String creationTime=getValidatedParam(request,"Creation_Time");
		    if(creationTime == null) {
		    	st_logger.error("creationTime parameter is null or contain character which is not allowed");
		    	response.setStatus(500);
		    }
		    strPathToSavedReportDetailsFile += creationTime;
		    // The whole relative path is decoded again with the platform default charset, so for
		    // example a "+" left in Name becomes a space.
		    strPathToSavedReportDetailsFile = URLDecoder.decode(strPathToSavedReportDetailsFile);
		    strPathToSavedReportDetailsFile += ".txt";
		    st_logger.debug("The canonical path to the saved report data file for the current report is :- " + strPathToSavedReportDetailsFile);

		    response.reset();
		    response.setContentType("text/plain");
		    response.setCharacterEncoding("UTF-8");
		    File fiSavedReportDetails = new File(ARTUtilities.validateFilePath(ARTUtilities.homePath + strPathToSavedReportDetailsFile));
		    isSavedReportDetails = new FileInputStream(fiSavedReportDetails);
		    OutputStream objServletResponseStream = response.getOutputStream();
		    // Same rule as a prefix test on canonical paths: the trailing separator keeps a
		    // sibling directory whose name only starts with the user name from matching.
		    if(!fiSavedReportDetails.getCanonicalPath().startsWith(strUserReportsDir + java.io.File.separator)){
		    	st_logger.debug(fiSavedReportDetails.getParentFile().getCanonicalPath());
		    	st_logger.debug(strSavedReportsDir);
		    	st_logger.error("some path mismatch");
		    	response.setStatus(500);
		    } else {
			    String strCurrentLine =  FileUtils.readFileToString(fiSavedReportDetails, "UTF-8");
	
			    // The stored text uses "===" as a placeholder for the host name of the current
			    // request.
			    strCurrentLine = strCurrentLine.replace("===",  request.getServerName());
		    
			    st_logger.trace("Creating/Updating a Utilities object");
			    Utilities objUtilities = new Utilities();
			    // Pairs split on "&" and keys on "=", and only the part at index 1 is kept, so a
			    // value containing "=" is cut short. Span and Hops keys are tested before the bare
			    // Start_Date and End_Date keys because those are their prefixes. For example,
			    // "Start_Date_Span=7" sets strStartDateSpan, not strStartDate.
			    String tempArray[] = strCurrentLine.split("&");
			    for (String currentPair : tempArray) {
				String currentKeyValuePair[] = currentPair.split("=");
				if (0==currentPair.indexOf("Start_Date_Span")) { objUtilities.strStartDateSpan = currentKeyValuePair[1]; } 
				else if (0==currentPair.indexOf("Start_Date_Hops")) { objUtilities.strStartDateHops = currentKeyValuePair[1]; } 
				else if (0==currentKeyValuePair[0].indexOf("Start_Date")) { objUtilities.strStartDate = currentKeyValuePair[1]; } 
				else if (0==currentPair.indexOf("End_Date_Span")) { objUtilities.strEndDateSpan = currentKeyValuePair[1]; } 
				else if (0==currentPair.indexOf("End_Date_Hops")) { objUtilities.strEndDateHops = currentKeyValuePair[1]; }
				else if (0==currentPair.indexOf("End_Date")) { objUtilities.strEndDate = currentKeyValuePair[1]; } 
			    }
			    objUtilities.setBaseLanguageFromLocaleCode(request.getParameter("Locale_Code")); 
			    objUtilities.objRequestLocale = new Locale(objUtilities.strBaseLanguage, objUtilities.strVariantLanguage);		

			    // initialize utilities object time zone info
			    objUtilities.fTimezoneOffset = new java.lang.Float(request.getParameter("Offset"));
	
			    objUtilities.strClientTimeZoneID = ARTUtilities.validateCreationTime(request.getParameter("TimeZoneID"));
	
	
			    // fall back to default spans and hops when any of them is missing
			    if(null == objUtilities.strEndDateSpan || null == objUtilities.strEndDateHops || null == objUtilities.strStartDateSpan || null == objUtilities.strStartDateHops)
			    {
				// If even one of the four values is missing, all four are reset to 4, overwriting
				// any that the file did supply.
				objUtilities.strStartDateHops="4";
				objUtilities.strStartDateSpan="4";
				objUtilities.strEndDateHops="4";
				objUtilities.strEndDateSpan="4";
			    }
			    objUtilities.determineEffectiveTimeZoneIdAndDisplayName();
			    // The client offset is zeroed before the date calculations below.
			    objUtilities.lClientTimeZoneOffset = 0L;
			    // The next line copies strEndDate as it stands, whether read from the file or left
			    // by calculateEffectiveEndDate.
			    if (null == objUtilities.strEndDate) { objUtilities.calculateEffectiveEndDate(0L, objUtilities.strEndDateSpan, objUtilities.strEndDateHops); }
			    objUtilities.strEffectiveLocalizedEndDate = objUtilities.strEndDate;
			    // The offset is passed as text, for example -5.5 becomes "-5.5".
			    if (null == objUtilities.strStartDate) { objUtilities.calculateEffectiveStartDate(objUtilities.strStartDateSpan, objUtilities.strStartDateHops, new Float(objUtilities.fTimezoneOffset).toString()); }
			    objUtilities.strEffectiveLocalizedStartDate = objUtilities.strStartDate;
			    // The localized duration is appended after the "===" replacement, so the response
			    // is the stored details followed by that text.
			    strCurrentLine += objUtilities.localizeDataDurationTime();
			    objServletResponseStream.write(strCurrentLine.getBytes("UTF-8"), 0, strCurrentLine.getBytes("UTF-8").length);
		    }
		    // Closed here on success and again in the finally block.
		    isSavedReportDetails.close();
		    objServletResponseStream.close();
	    } catch (IOException ioe) {
		    st_logger.error("An IO error has occurred."); 
		    st_logger.error(ioe.getMessage(), ioe);
		    response.setStatus(500);
	    } catch (Exception e) { 
		    st_logger.error("An unknown error has occurred."); 
		    st_logger.error(e.getMessage(), e);
		    response.setStatus(500);
	    } finally {
		    if (isSavedReportDetails != null) { isSavedReportDetails.close(); }
	    }
	    
	    st_logger.trace("Leaving the method");
    }
    
	/**
	 * Returns the raw parameter, or null when the request or name is null, the value is missing,
	 * or it contains ".." or "%252e" in any letter case. For example, "Q1" is returned unchanged
	 * and "a..b" yields null.
	 */
	private static String getValidatedParam(final HttpServletRequest request, final String paramName) {
		if(paramName == null || request == null) {
			return null;
		}
		String paramValue=request.getParameter(paramName);
		if(paramValue == null || paramValue.indexOf("..") != -1
                || paramValue.toLowerCase().indexOf("%252e") != -1) {
			return null;
		}
		
		return paramValue;
	}
}
