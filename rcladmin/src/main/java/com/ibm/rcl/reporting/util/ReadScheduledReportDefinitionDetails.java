package com.ibm.rcl.reporting.util;

import com.ibm.rcl.utilities.ARTUtilities;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Servlet implementation class ReadScheduledReportDefinitionDetails
 */
@Controller
@RequestMapping("/reporting/servlets/ReadScheduledReportDefinitionDetails")
public class ReadScheduledReportDefinitionDetails extends HttpServlet {
	
    /*
     * *****************************************************************************
     * 
     * An object from the Log4J Logger class to be used for logging
     * 
     * *****************************************************************************
     */
    private final static Logger st_logger = LogManager.getLogger(ReadScheduledReportDefinitionDetails.class);
	
    private static final long serialVersionUID = 1L;

    @RequestMapping(method = RequestMethod.GET)
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	try
    	{
    		st_logger.trace("Entering the method");

    		// The declaration for the required File
            File fiReportScheduleUserDirectory = new File(ARTUtilities.homePath+"/Reports/Schedules"+File.separator+request.getSession().getAttribute("Username").toString());

            st_logger.trace("Creating/Updating the Schedules directory inside the Reports directory");

            // The trailing separator makes the prefix check below stop at a directory boundary.
            // For example, ".../Schedules/bob/" is not a prefix of ".../Schedules/bobby/x.xml".
            String strPathToScheduledReportDefinitionFile = fiReportScheduleUserDirectory.getCanonicalPath();
            // Keep this separator in the saved prefix. Without it, a sibling directory whose name
            // starts with the user name would pass the containment check.
            strPathToScheduledReportDefinitionFile = strPathToScheduledReportDefinitionFile + File.separator;
            String strScheduleUserDirectoryPath = strPathToScheduledReportDefinitionFile;
            
            // Construct the canonical path now
            strPathToScheduledReportDefinitionFile = strPathToScheduledReportDefinitionFile + URLDecoder.decode(request.getParameter("Name"),"UTF-8");
            // The file name is Name_Metric===Schedule_Status&Creation_Time.xml. For example, Name
            // "Weekly", Metric "Usage", status "Active" and time "1700" give
            // "Weekly_Usage===Active&1700.xml". Only Name and Metric are URL-decoded; status and
            // time are used as sent.
            strPathToScheduledReportDefinitionFile = strPathToScheduledReportDefinitionFile + "_";
            strPathToScheduledReportDefinitionFile = strPathToScheduledReportDefinitionFile + URLDecoder.decode(request.getParameter("Metric"),"UTF-8");
            strPathToScheduledReportDefinitionFile = strPathToScheduledReportDefinitionFile + "===";
            strPathToScheduledReportDefinitionFile = strPathToScheduledReportDefinitionFile + request.getParameter("Schedule_Status");
            strPathToScheduledReportDefinitionFile = strPathToScheduledReportDefinitionFile + "&";
            strPathToScheduledReportDefinitionFile = strPathToScheduledReportDefinitionFile + request.getParameter("Creation_Time");
            strPathToScheduledReportDefinitionFile = strPathToScheduledReportDefinitionFile + ".xml";

            // The schedule definition file must reside inside the user's schedules directory
            if(!new File(strPathToScheduledReportDefinitionFile).getCanonicalPath().startsWith(strScheduleUserDirectoryPath))
            {
                // This is caught by the catch block below, so a path outside the user's directory
                // ends in status 500 with no body.
                throw new IOException("The requested schedule definition is not located inside the user's schedules directory.");
            }

            st_logger.debug("The canonical path to the configuration file for the current report definition is :- " +strPathToScheduledReportDefinitionFile);
            
            /*
             * For reading the data, first we need to get the Name and the Metric the saved schedule corresponds to. We assume that the Creation Time
             * property is present along with the other data
             */
			String strReportDefinitionDetails = "Name="+ARTUtilities.validateName(request.getParameter("Name"))+"&Metric="+Utilities.validateInput(request.getParameter("Metric"))+"&Creation_Time="+ARTUtilities.validateCreationTime(request.getParameter("Creation_Time"));
            // Every pair returned by the helper starts with "&", so it appends directly after the
            // Creation_Time pair.
            strReportDefinitionDetails = strReportDefinitionDetails + ReadReportDefinitionDetails(strPathToScheduledReportDefinitionFile, request);
    		// Order matters: '+' becomes a space before "%2B" becomes '+'. For example, "a+b%2Bc"
    		// gives "a b+c". Reversed, a decoded plus would turn into a space. Other percent
    		// escapes stay encoded.
    		strReportDefinitionDetails = strReportDefinitionDetails.replace('+',' ');
    		strReportDefinitionDetails = strReportDefinitionDetails.replace("%2F", "/");
    		strReportDefinitionDetails = strReportDefinitionDetails.replace("%2B", "+");
    		strReportDefinitionDetails = strReportDefinitionDetails.replace("%2C", ",");

    		// Now write the response into the Response Output Stream
            // Set the response's content type to plain text and set the cache control header as no-cache to ensure that the browser never caches the response.
    		// Everything else on the response is standard Servlet stuff
    		response.reset();
    		// The earlier reset clears any headers already set, so these are the only ones sent.
    		response.setContentType("text/plain");
    		response.setCharacterEncoding("UTF-8");
    		response.addHeader("Pragma", "no-cache");
    		response.addHeader("Cache-Control", "no-cache");
    		response.addHeader("Cache-Control", "must-revalidate");
    		OutputStream objServletResponseStream = response.getOutputStream();
    		// The whole body goes out in a single write of the string's bytes.
    		objServletResponseStream.write(strReportDefinitionDetails.getBytes("UTF-8"), 0, strReportDefinitionDetails.getBytes("UTF-8").length);
    		st_logger.debug("The following response is ready to be sent back to the client :- ");
    		// Closing the stream commits the response; nothing can be added after this.
    		objServletResponseStream.close();
    	}
		catch(Exception e)
		{
    		// Any failure, including the containment check, missing parameters or XML errors, ends
    		// here with status 500 and no body.
    		st_logger.error("An unknown error has occurred.");
    		st_logger.error(e.getMessage(), e);
			response.setStatus(500);
		}

		// This is reached on both the success and the error path.
		st_logger.trace("Leaving the method");
    }

	
	/*
	 * *********************************************************************************************
	 * 
	 * A method to parse the XML file at the given path as a scheduled report definition, and read the
	 * contents therein. Then returns back those contents in the query string format for inclusion
	 * inside the AJAX Response for the ReadScheduledReportDefinitionDetails.java Servlet.
	 * 
	 * *********************************************************************************************
	 */
	public String ReadReportDefinitionDetails(String strPathToTheReportDefinitionFile, HttpServletRequest request) throws Exception
	{
		// This starts empty, and every appended pair begins with "&". The result is therefore a
		// query-string fragment meant to follow other pairs.
		String strOutput = "";
		// This collects the date, timezone and locale values met in the loop. The block after the
		// loop tests them for null to decide whether to compute effective dates.
		Utilities objUtilities = new Utilities();
		
		try
		{
			st_logger.trace("Entering the method");
			
			// Create a File object from the validated path
			File fiScheduleDefinitionData = new File(ARTUtilities.validateFilePath(strPathToTheReportDefinitionFile));
	
			// Create a SAXBuilder object
			SAXBuilder saxBuilder = new SAXBuilder();

	        // Creating a custom Entity Resolver to ignore all external entities inside the XML file, if any
	        saxBuilder.setEntityResolver(new IgnoreExternalEntitiesInXML());

            // The entity resolver must be set before this build, or external entities would be
            // resolved while parsing.
            Document docReportDefinitionDetails = saxBuilder.build(fiScheduleDefinitionData);
	
			// Get the root element from the Document Tree
			Element elemRoot = docReportDefinitionDetails.getRootElement();
			
			// Initialize the children Vector of the Root
	 		List<Element> liRootChildren = elemRoot.getChildren();
	 		
			// Iterate through the children of the Root
		 	for(int iLoopCounter=0;iLoopCounter<liRootChildren.size();iLoopCounter++)
		 	{
		 		Element elemCurrentChild = (Element) liRootChildren.get(iLoopCounter);
		 		
		 		// If the current child is the Description element
		 		if(elemCurrentChild.getName().equals("description"))
		 		{
		 			strOutput = strOutput + "&Description="+URLEncoder.encode(elemCurrentChild.getText(),"UTF-8");
		 		}
		 		
		 		// If the current child is the Metric Flavours element
		 		else if(elemCurrentChild.getName().equals("metric_flavours") && !elemCurrentChild.getText().isEmpty())
		 		{
		   			// Metric flavours are emitted only when the text is non-empty, and they always
		   			// bring IncludeJazzRoles=true with them.
		   			strOutput = strOutput + "&MetricFlavours="+URLEncoder.encode(elemCurrentChild.getText(),"UTF-8");
		   			strOutput = strOutput + "&IncludeJazzRoles=true";
		 		}
		 		
		 		// If the current child node is the 'servers' one
		 		else if(elemCurrentChild.getName().equals("servers"))
		 		{
		 			// Initialize the children Vector of the element '-servers'
		 			List<Element> liServersChildren = elemCurrentChild.getChildren();
		 			// There is one index per address/name pair, not per child element.
		 			int iNoOfLicenseServers = 0;


					// Iterate through the elements of the Vector 
		 			for(int iLoopCounter1=0;iLoopCounter1<liServersChildren.size();iLoopCounter1++)
		 			{
		 				// Each outer pass consumes two children, the current one here and the next
		 				// one below, whichever of address or name comes first.
		 				Element elemCurrentChild1 = (Element) liServersChildren.get(iLoopCounter1);
			 			if(elemCurrentChild1.getName().equals("address"))
			 			{
							// Return the String representation of the Text associated with the address element
							strOutput = strOutput + "&Server_"+iNoOfLicenseServers+"="+elemCurrentChild1.getText();
			 			}
			 			else
			 			{
							// Return the String representation of the Text associated with the user given name element
							strOutput = strOutput + "&UserGivenNames_"+iNoOfLicenseServers+"="+URLEncoder.encode(elemCurrentChild1.getText(),"UTF-8");
			 			}
						//
						// Increment the loop counter by one, cause if this iteration was about the address, the next one would be about the
						// name and vice-versa.
						//
						iLoopCounter1++;

						//
						// A trailing element without its pair is ignored
						//
						try
						{
				 			// Past the last child, get throws and the empty catch drops it. So
				 			// children [address A, name N, address B] give Server_0=A,
				 			// UserGivenNames_0=N, Server_1=B. Any child that is not "address" is
				 			// treated as a name.
				 			elemCurrentChild1 = (Element) liServersChildren.get(iLoopCounter1);
				 			if(elemCurrentChild1.getName().equals("address"))
				 			{
				 				// Return the String representation of the Text associated with the address element
				 				strOutput = strOutput + "&Server_"+iNoOfLicenseServers+"="+elemCurrentChild1.getText();
				 			}
				 			else
				 			{
				 				// Return the String representation of the Text associated with the user given name element
								strOutput = strOutput + "&UserGivenNames_"+iNoOfLicenseServers+"="+URLEncoder.encode(elemCurrentChild1.getText(),"UTF-8");
				 			}
						}
						catch(Exception e)
						{
						}
		 				
		 				// Together with the loop's own increment, this moves to the next pair.
		 				iNoOfLicenseServers++;
		 			}
		 		}
		 		
		 		// If the current child node is the 'product' one
		 		else if(elemCurrentChild.getName().equals("products"))
		 		{
		 			// Initialize the children Vector of the element '-product'
		 			List<Element> liProductsChildren = elemCurrentChild.getChildren();

		 			// Iterate through the children nodes of the '-products' element (namely the '-name' elements)
		 			for(int iLoopCounter1=0;iLoopCounter1<liProductsChildren.size();iLoopCounter1++)
		 			{
		 				Element elemName = (Element) liProductsChildren.get(iLoopCounter1);

						// Return the String representation of the Text associated with the name element, by constructing it while iterating
						strOutput = strOutput + "&Product_"+iLoopCounter1+"="+URLEncoder.encode(elemName.getText(),"UTF-8");
		 			}
		 		}
		 		
		 		// If the current child node is the "Color Codes" one
		 		else if(elemCurrentChild.getName().equals("color_codes"))
		 		{
		 			strOutput = strOutput + "&Color_Codes="+URLEncoder.encode(elemCurrentChild.getText(),"UTF-8");
		 			// The raw value and the reorganized display value are both sent.
		 			strOutput = strOutput + "&Color_Codes_For_Display="+URLEncoder.encode(Utilities.reorganizeColorCodes(elemCurrentChild.getText()),"UTF-8");
		 		}
		 		
		 		// If the current child node is the 'licensetype' one
		 		else if(elemCurrentChild.getName().equals("license_type"))
		 		{
		 			// Initialize the children Vector of the element '-licensetype'
		 			List<Element> liTypeChildren = elemCurrentChild.getChildren();
					
					// Iterate through the children of the 'licensetype' element (namely the '-type' elements)
		 			for(int iLoopCounter1=0;iLoopCounter1<liTypeChildren.size();iLoopCounter1++)
		 			{
		 				Element elemName = (Element) liTypeChildren.get(iLoopCounter1);

						// Return the String representation of the Text associated with the name element, by constructing it while iterating
						strOutput = strOutput + "&Type_"+iLoopCounter1+"="+elemName.getText();
		 			}
		 		}
		 		
                // If the current child node is the 'frequency' one
		 		else if(elemCurrentChild.getName().equals("frequency"))
		 		{
		 			strOutput = strOutput + "&Frequency="+elemCurrentChild.getText();
		 		}
		 		
                // If the current child is the 'start_date' element
		 		else if(elemCurrentChild.getName().equals("start_date"))
		 		{
		 			// This is kept on objUtilities as well as sent, so the post-loop block knows
		 			// an explicit start date exists and skips computing one.
		 			objUtilities.strStartDate = elemCurrentChild.getText();
		   			strOutput = strOutput + "&Start_Date="+objUtilities.strStartDate;
		 		}
		 		
                // If the current child is the 'start_date_span' element
		 		else if(elemCurrentChild.getName().equals("start_date_span"))
		 		{
		   			objUtilities.strStartDateSpan = elemCurrentChild.getText();
		   			strOutput = strOutput + "&Start_Date_Span="+objUtilities.strStartDateSpan;
		 		}
		 		
                // If the current child is the 'start_date_hops' element
		 		else if(elemCurrentChild.getName().equals("start_date_hops"))
		 		{
		   			objUtilities.strStartDateHops = elemCurrentChild.getText();
		   			strOutput = strOutput + "&Start_Date_Hops="+objUtilities.strStartDateHops;
		 		}
		 		
                // If the current child is the 'end_date' element
		 		else if(elemCurrentChild.getName().equals("end_date"))
		 		{
		   			// An explicit end_date also triggers the effective-date block after the loop.
		   			objUtilities.strEndDate = elemCurrentChild.getText();
		   			strOutput = strOutput + "&End_Date="+objUtilities.strEndDate;
		 		}
		 		
                // If the current child is the 'end_date_span' element
		 		else if(elemCurrentChild.getName().equals("end_date_span"))
		 		{
		   			objUtilities.strEndDateSpan = elemCurrentChild.getText();
		   			strOutput = strOutput + "&End_Date_Span="+objUtilities.strEndDateSpan;
		 		}
		 		
                // If the current child is the 'end_date_hops' element
		 		else if(elemCurrentChild.getName().equals("end_date_hops"))
		 		{
		   			objUtilities.strEndDateHops = elemCurrentChild.getText();
		   			strOutput = strOutput + "&End_Date_Hops="+objUtilities.strEndDateHops;
		 		}

		 		// If the current child node is the 'chargebackgroup' one
		 		else if(elemCurrentChild.getName().equals("chargeback_groups"))
		 		{
		 			// Initialize the children Vector of the node
		 			List<Element> liChargebackGroupsChildren = elemCurrentChild.getChildren();
					
					// Iterate through the children of the 'chargebackgroup' element
		 			for(int iLoopCounter1=0;iLoopCounter1<liChargebackGroupsChildren.size();iLoopCounter1=iLoopCounter1+2)
		 			{
		 				// Children are read as (uuid, name) pairs. The suffix is the uuid's
		 				// position, so the suffixes run 0, 2, 4. An odd child count makes get(i+1)
		 				// throw, and the whole read fails.
		 				Element elemUUID = (Element) liChargebackGroupsChildren.get(iLoopCounter1);
						// Return the String representation of the Text associated with the uuid
						strOutput = strOutput + "&Chargeback_Group_UUID_"+iLoopCounter1+"="+URLEncoder.encode(elemUUID.getText(),"UTF-8");
		 				Element elemName = (Element) liChargebackGroupsChildren.get(iLoopCounter1+1);
						// Return the String representation of the Text associated with the name element, by constructing it while iterating
						strOutput = strOutput + "&Chargeback_Group_Name_"+iLoopCounter1+"="+URLEncoder.encode(elemName.getText(),"UTF-8");
		 			}
		 		}
		 		
                // If the current child node is the 'Chart Type' one
		 		else if(elemCurrentChild.getName().equals("chart_type"))
		 		{
		 			strOutput = strOutput + "&Chart_Type="+elemCurrentChild.getText();
		 		}
		 		
                // If the current child node is the 'Chart Width' one
		 		else if(elemCurrentChild.getName().equals("chart_width"))
		 		{
		 			strOutput = strOutput + "&Chart_Width="+elemCurrentChild.getText();
		 		}
		 		
                // If the current child node is the 'Chart Height' one
		 		else if(elemCurrentChild.getName().equals("chart_height"))
		 		{
		 			strOutput = strOutput + "&Chart_Height="+elemCurrentChild.getText();
		 		}
		 		
                // If the current child node is the 'Locale Code' one
		 		else if(elemCurrentChild.getName().equals("locale_code"))
		 		{
					// The Locale Code from the request, if any, overrides the stored one
		 			String strLocale = elemCurrentChild.getText();

					// A Locale_Code request parameter replaces the stored locale, both in the
					// output and in objUtilities.
					if((null != request) && (null != request.getParameter("Locale_Code")))
					{
						strLocale = ARTUtilities.validateLanguageCode(request.getParameter("Locale_Code"));
					}

		 			objUtilities.setBaseLanguageFromLocaleCode(strLocale);	
					// This is built from the base and variant languages that the previous call
					// derived from strLocale.
					objUtilities.objRequestLocale = new Locale(objUtilities.strBaseLanguage,objUtilities.strVariantLanguage);

					strOutput = strOutput + "&Locale_Code="+strLocale;
		 		}
		 		
                // If the current child node is the 'Offset' one
		 		else if(elemCurrentChild.getName().equals("offset"))
		 		{
					// The Offset from the request, if any, overrides the stored one
		 			String strOffset = elemCurrentChild.getText();
					if((null != request) && (null != request.getParameter("Offset")))
					{
						strOffset = ARTUtilities.validateCreationTime(request.getParameter("Offset"));
					}
		 			// The offset must parse as a float. Otherwise this throws, and the whole read
		 			// fails.
		 			objUtilities.fTimezoneOffset = new Float(strOffset);
		 			strOutput = strOutput + "&Offset="+strOffset;
		 		}
		 		
                // If the current child node is the 'timezoneid' one
		 		else if(elemCurrentChild.getName().equals("timezoneid"))
		 		{
					// The timezoneid from the request, if any, overrides the stored one
		 			String strTimeZoneId = elemCurrentChild.getText();
					// A TimeZoneID request parameter replaces the stored timezone id.
					if((null != request) && (null != request.getParameter("TimeZoneID")))
					{
						strTimeZoneId = ARTUtilities.validateCreationTime(request.getParameter("TimeZoneID"));
					}
		 			objUtilities.strClientTimeZoneID = strTimeZoneId;
		 			strOutput = strOutput + "&TimeZoneID="+strTimeZoneId;
		 		}
                
		 		// Else, if the current child node is the one for the schedule
		 		else if(elemCurrentChild.getName().equals("schedule"))
		 		{
		 			// Initialize the children Vector of the element '-schedule'
		 			List<Element> liScheduleChildren = elemCurrentChild.getChildren();

					// Iterate through the elements of the Vector 
		 			for(int iLoopCounter1=0;iLoopCounter1<liScheduleChildren.size();iLoopCounter1++)
		 			{
		 				Element elemCurrentChild1 = (Element) liScheduleChildren.get(iLoopCounter1);
			 			if(elemCurrentChild1.getName().equals("lifetime"))
			 			{
		 					// Initialize the children Vector of the element '-lifetime'
		 					List<Element> liLifetimeChildren = elemCurrentChild1.getChildren();

							// Iterate through the elements of the Vector 
		 					for(int iLoopCounter2=0;iLoopCounter2<liLifetimeChildren.size();iLoopCounter2++)
		 					{
		 						Element elemCurrentChild2 = (Element) liLifetimeChildren.get(iLoopCounter2);
			 					if(elemCurrentChild2.getName().equals("start_date"))
			 					{
			 						// Return the String representation of the Text associated with the element
			 						strOutput = strOutput + "&Lifetime_Start_Date="+elemCurrentChild2.getText();
			 					}
			 					else if(elemCurrentChild2.getName().equals("end_date"))
			 					{
			 						// Return the String representation of the Text associated with the element
			 						strOutput = strOutput + "&Lifetime_End_Date="+elemCurrentChild2.getText();
			 					}
		 					}
			 			}
			 			else if(elemCurrentChild1.getName().equals("frequency"))
			 			{
		 					// Initialize the children Vector of the element '-frequency'
		 					List<Element> liFrequencyChildren = elemCurrentChild1.getChildren();

							// Iterate through the elements of the Vector 
		 					for(int iLoopCounter2=0;iLoopCounter2<liFrequencyChildren.size();iLoopCounter2++)
		 					{
		 						Element elemCurrentChild2 = (Element) liFrequencyChildren.get(iLoopCounter2);
			 					if(elemCurrentChild2.getName().equals("type"))
			 					{
			 						// Return the String representation of the Text associated with the element
			 						strOutput = strOutput + "&Schedule_Frequency_Type="+elemCurrentChild2.getText();
			 					}
			 					else if(elemCurrentChild2.getName().equals("category"))
			 					{
			 						// Return the String representation of the Text associated with the element
			 						strOutput = strOutput + "&Schedule_Frequency_Category="+elemCurrentChild2.getText();
			 					}
			 					else if(elemCurrentChild2.getName().equals("options"))
			 					{
			 						// Initialize the children Vector of the 'options' node
			 						List<Element> liOptionsChildren = elemCurrentChild2.getChildren();

									// Iterate through the children
		 							for(int iLoopCounter3=0;iLoopCounter3<liOptionsChildren.size();iLoopCounter3++)
		 							{
		 								Element elemCurrentChild3 = (Element) liOptionsChildren.get(iLoopCounter3);
			 							if(elemCurrentChild3.getName().equals("option"))
			 							{
			 								// Return the String representation of the Text associated with the element
			 								strOutput = strOutput + "&Schedule_Frequency_Option_"+iLoopCounter3+"="+elemCurrentChild3.getText();
			 							}
		 							}
			 					}
		 					}
			 			}
			 			else if(elemCurrentChild1.getName().equals("next_run_time"))
			 			{
			 				// Return the String representation of the Text associated with the element
			 				strOutput = strOutput + "&Next_Run_Time="+elemCurrentChild1.getText();
			 			}
			 			else if(elemCurrentChild1.getName().equals("email_status"))
			 			{
			 				// Return the String representation of the Text associated with the element
			 				strOutput = strOutput + "&Schedule_Email_Status="+elemCurrentChild1.getText();
			 			}
			 			else if(elemCurrentChild1.getName().equals("email_to_list"))
			 			{
			 				// Return the String representation of the Text associated with the element
			 				strOutput = strOutput + "&EmailToRecipients="+URLEncoder.encode(elemCurrentChild1.getText(),"UTF-8");
			 			}
			 			else if(elemCurrentChild1.getName().equals("email_cc_list"))
			 			{
			 				// Return the String representation of the Text associated with the element
			 				strOutput = strOutput + "&EmailCCRecipients="+URLEncoder.encode(elemCurrentChild1.getText(),"UTF-8");
			 			}
			 			else if(elemCurrentChild1.getName().equals("email_bcc_list"))
			 			{
			 				// Return the String representation of the Text associated with the element
			 				strOutput = strOutput + "&EmailBCCRecipients="+URLEncoder.encode(elemCurrentChild1.getText(),"UTF-8");
			 			}
			 			else if(elemCurrentChild1.getName().equals("export_type"))
			 			{
		 					// Initialize the children Vector of the element '-export_type'
		 					List<Element> liExportTypeChildren = elemCurrentChild1.getChildren();

							// Iterate through the elements of the Vector 
		 					for(int iLoopCounter2=0;iLoopCounter2<liExportTypeChildren.size();iLoopCounter2++)
		 					{
		 						Element elemCurrentChild2 = (Element) liExportTypeChildren.get(iLoopCounter2);
			 					if(elemCurrentChild2.getName().equals("type"))
			 					{
			 						// Return the String representation of the Text associated with the element
			 						strOutput = strOutput + "&ExportFormat_"+iLoopCounter2+"="+elemCurrentChild2.getText();
			 					}
		 					}
			 			}
			 			// If the current child node is the 'Email Locale' one
		 				else if(elemCurrentChild1.getName().equals("email_locale"))
		 				{
		 					strOutput = strOutput + "&Email_Locale="+elemCurrentChild1.getText();
		 				}
		 			}
		 		}
		 	}
	    
		 	// If an End_Date or an End_Date_Span is defined, then determine the effective start and end dates
            if(((null != objUtilities.strEndDate) || (null != objUtilities.strEndDateSpan)))
            {
                // This runs only when an end date or end date span was read. The timezone is
                // determined first, then the offset is forced to zero, so the date calculations
                // below work in GMT.
                objUtilities.determineEffectiveTimeZoneIdAndDisplayName();
                objUtilities.lClientTimeZoneOffset = 0;		// Force the effective timezone to GMT

                // Calculate the End_Date now
                if(null == objUtilities.strEndDate)
                {
                    // With no explicit end_date, the end date is computed from the span and hops
                    // relative to offset 0.
                    objUtilities.calculateEffectiveEndDate((long)0,objUtilities.strEndDateSpan,objUtilities.strEndDateHops);
                }

                objUtilities.strEffectiveLocalizedEndDate = objUtilities.strEndDate;
				// The end date is appended here only when the request carries Locale_Code. An
				// end_date from the file was already appended in the loop.
				if((null != request) && (null != request.getParameter("Locale_Code")))
				{
					strOutput = strOutput + "&End_Date="+objUtilities.strEndDate;
				}

				// Calculate the Start_Date now
				if(null == objUtilities.strStartDate)
				{
					// The offset is passed as text, for example 5.5f becomes "5.5". The start date
					// is computed only when the file had no start_date.
					objUtilities.calculateEffectiveStartDate(objUtilities.strStartDateSpan,objUtilities.strStartDateHops,new Float(objUtilities.fTimezoneOffset).toString());
				}

				objUtilities.strEffectiveLocalizedStartDate = objUtilities.strStartDate;
				if((null != request) && (null != request.getParameter("Locale_Code")))
				{
                	strOutput = strOutput + "&Start_Date="+objUtilities.strStartDate;
				}

                // Now append the relevant date and time related strings to the Metric Output string based on the Locale and timezoneid
                strOutput = strOutput + objUtilities.localizeDataDurationTime();
            }
		 	
			// Mark the output as belonging to a scheduled report
			strOutput = strOutput + "&IsScheduled=1";
		}
		catch(Exception e)
		{
    		st_logger.error("An unknown error has occurred.");
    		st_logger.error(e.getMessage(), e);
    		// This is rethrown after logging so that doGet answers with status 500.
    		throw e;
		}
		
		st_logger.trace("Leaving the method");
		return strOutput;
	}
}
