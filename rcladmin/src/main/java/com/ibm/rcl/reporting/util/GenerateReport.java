/*
 * Runs scheduled report definitions as a timer task: each run fixes the start of the current UTC
 * hour, walks every user's folder under Reports/Schedules, and parses each schedule file's name
 * and saved request parameters. A schedule whose stored next run time equals that hour is handed
 * to a data provider, its output and parameter file are copied into
 * Reports/SavedReportData/Scheduled, its next run time is rewritten in the schedule XML, and the
 * shared ReportDefinition is told to act on the result. Schedules whose run time has passed are
 * only rescheduled, and those with no further run time are renamed to an Expired status. The
 * current hour is kept in a static field that saveReportAndItsData reads for file names, and the
 * objUtilities field carries locale and time zone settings from one schedule file to the next
 * within a run.
 */
package com.ibm.rcl.reporting.util;

import com.ibm.rcl.reporting.dataProviders.GetGridBasedReportData;
import com.ibm.rcl.reporting.dataProviders.GetGroupBasedChargebackData;
import com.ibm.rcl.reporting.dataProviders.GetGroupBasedChargebackUserData;
import com.ibm.rcl.reporting.datamodel.ReportDefinition;
import com.ibm.rcl.reporting.ilmt.SLMTagGenerator;
import com.ibm.rcl.utilities.ARTUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimerTask;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/*
 * Responsible for running the report definitions that were created by the users
 * and that were scheduled to be run on a particular date/time.
 */
public class GenerateReport extends TimerTask
{
	/**
	 * Timer entry point; every exception is caught here because an exception escaping a
	 * TimerTask's run ends the Timer's thread and cancels all of its later executions.
	 */
	@Override
	public void run() 
	{
		try
		{
			st_logger.trace("Entering the method"); 

			runReportDefinitions();
		}
		catch(Exception e)
		{
			st_logger.error("An unknown error has occurred."); 

			st_logger.error(e.getMessage(), e); 
		}
		
		st_logger.trace("Leaving the method"); 
	}
	
	/*
	 * It is responsible for calling method to read and run the various report definitions.
	 */
	public void runReportDefinitions()
	{
		// Declared outside the try so the finally block can close the stream if loading the
		// properties throws before it is closed normally.
		InputStream isProperties = null;
		
		try
		{
			st_logger.trace("Entering the method"); 

			/*
			 * The following statements obtain the current date at the hour level.
			 * The current date-time is converted to milliseconds and it is compared with the various run times of the report definitions.
			 */
			Calendar clCurrentTime = Calendar.getInstance();
			
			// Seconds and milliseconds are zeroed but minutes are kept; getDifferenceInTimeFromGMT
			// then supplies the minutes to subtract so the value lands on a whole UTC hour.
			clCurrentTime.set(Calendar.SECOND, 0);
			
			clCurrentTime.set(Calendar.MILLISECOND, 0);
			
			st_lCurrentHourInMS = clCurrentTime.getTimeInMillis(); // the returned value is in UTC
			
			// Example: at 12:45 local time in a +05:30 zone the difference is 15 minutes (900000
			// ms), so 12:45 becomes 12:30 local, which is 07:00 UTC; a zero difference means the
			// time already sits on the hour.
			long lDifferenceInTime = getDifferenceInTimeFromGMT();
			
			if( 0 != lDifferenceInTime )
			{
				st_lCurrentHourInMS -= lDifferenceInTime;
			}
			
			st_logger.trace("Creating/Updating the Schedules directory inside the Reports directory"); 

			File fiReportSchedulesDirectory = new File( ARTUtilities.homePath + "/Reports/Schedules" );
			
			// Without the Schedules directory there is nothing to run, so the whole pass ends here
			// without creating it.
			if( false == fiReportSchedulesDirectory.exists() )
			{
				st_logger.debug("The Reports -> Schedules directory is missing."); 
	    		
				st_logger.trace("Leaving the method"); 
				
	    		return;
			}
			
			for(File fiUserDirectory : fiReportSchedulesDirectory.listFiles())
			{
				// Only directories at this level are treated as users; the directory name is used
				// as the creator's login id and as the user folder in the saved report paths.
				if( true == fiUserDirectory.isFile() )
				{
					continue;
				}
				
				String strUsername = fiUserDirectory.getName();
				
				for(File fiScheduledReportDefinition : fiUserDirectory.listFiles())
				{
					// Each schedule file has its own try so a malformed name or bad parameter
					// value is logged and the loop moves on to the next file instead of ending the
					// pass.
					try
					{
						if( true == fiScheduledReportDefinition.isDirectory() )
						{
							continue;
						}
						
						/*
						 * We are interested in the last occurring underscore because that is the one that is just before the report definition's metric and its status (enabled/disabled).
						 * The name of the scheduled report definition is obtained from the name of the scheduled report definition file. 
						 */
						String strReportDefinitionFileName = URLEncoder.encode(fiScheduledReportDefinition.getName(), "UTF-8");
						
						// File names take the form name_metric===status&creation.xml. Example:
						// "Weekly Report_Peak Usage===Enabled&1500.xml" encodes to
						// "Weekly+Report_Peak+Usage%3D%3D%3DEnabled%261500.xml"; the text before
						// the last underscore, with '+' turned back into spaces, gives "Weekly
						// Report". Other special characters keep their percent escapes, which
						// saveReportAndItsData undoes with URLDecoder.decode. A name without an
						// underscore makes substring throw.
						String strReportDefinitionName = strReportDefinitionFileName.substring(0, strReportDefinitionFileName.lastIndexOf("_"));
						
						strReportDefinitionName = strReportDefinitionName.replace('+', ' ');
						
						st_logger.info("The name of the report definition is :- " + strReportDefinitionName);
						
						// The remaining fields are read from the decoded name so that '=' and '&'
						// appear literally and can be used as separators.
						strReportDefinitionFileName = URLDecoder.decode(strReportDefinitionFileName, "UTF-8");
						
						/*
						 * The report's metric is obtained from the name of the scheduled report definition file.
						 */
						String strMetricStatusAndCreationTime = strReportDefinitionFileName.substring( strReportDefinitionFileName.lastIndexOf("_") + 1 ); // "+1" skips the underscore character
												
						// Continuing the example, the text after the last underscore is "Peak
						// Usage===Enabled&1500.xml", and the metric is everything before "===",
						// here "Peak Usage".
						String strReportDefinitionMetric = strMetricStatusAndCreationTime.substring( 0 , strMetricStatusAndCreationTime.indexOf("===") );
						
						// report definitions with these metrics are not generated by the scheduler
						if( strReportDefinitionMetric.equalsIgnoreCase("Available Licenses") || strReportDefinitionMetric.equalsIgnoreCase("Expiration") || strReportDefinitionMetric.equalsIgnoreCase("Token Distribution") )
						{
							continue;
						}
						
						st_logger.info("The metric of the report definition is :- " + strReportDefinitionMetric);
						
						String strStatusAndCreationTime = strMetricStatusAndCreationTime.substring( strMetricStatusAndCreationTime.indexOf("===") + 3 );
						
						// The status sits between "===" and "&", and the creation time between "&"
						// and ".xml"; in the example these are "Enabled" and "1500".
						String strReportDefinitionStatus = strStatusAndCreationTime.substring( 0 , strStatusAndCreationTime.indexOf("&") );
						
						st_logger.info("The status of the schedule for the report definition is :- " + strReportDefinitionStatus);
						
						String strReportDefinitionCreationTime = strStatusAndCreationTime.substring( strStatusAndCreationTime.indexOf("&") + 1 , strStatusAndCreationTime.indexOf( ".xml" ) );
						
						st_logger.info("The time of creation of the report definition in milliseconds is :- " + strReportDefinitionCreationTime);
						
						// The match is exact and case-sensitive, so Disabled, Expired or any other
						// status leaves the file untouched by this pass.
						if( false == strReportDefinitionStatus.equals("Enabled") )
						{
							st_logger.info("The schedule for the report definition is not enabled and will not be run.");
							
							continue;
						}

						/*
						 * The ReportDefinition singleton object basically holds all the information about a particular report definition. 
						 */
						ReportDefinition objReportDefinition = ReportDefinition.getInstance();
						
						objReportDefinition.setName(strReportDefinitionName);
						
						objReportDefinition.setMetric(strReportDefinitionMetric);
						
						// The most recent run time is set to the current UTC hour even when the
						// schedule turns out not to be due, since the due check comes later.
						objReportDefinition.setMostRecentRunTime(st_lCurrentHourInMS);
						
						objReportDefinition.setCreatorLoginId(strUsername);

						ReadScheduledReportDefinitionDetails objReadDetails = new ReadScheduledReportDefinitionDetails();
						
						// The file is read twice: the first copy keeps its original form and is
						// later prefixed and extended to become the saved parameter file, while
						// the second is only split into parameters.
						String strReportDefinitionDetails = objReadDetails.ReadReportDefinitionDetails( fiScheduledReportDefinition.getAbsolutePath() , null );
						
						String strReportDefinitionDetailsCopy = objReadDetails.ReadReportDefinitionDetails( fiScheduledReportDefinition.getAbsolutePath() , null );
						
						// A leading '&' is dropped so that the first token of the split is a real
						// name=value pair; an empty details string makes charAt throw, and the
						// per-file catch logs it.
						if( '&' == strReportDefinitionDetailsCopy.charAt(0) )
						{
							strReportDefinitionDetailsCopy = strReportDefinitionDetailsCopy.substring(1); // drops the leading ampersand
						}
						
						st_logger.debug("The details of the report definition are as follows."); 
						
						st_logger.debug(strReportDefinitionDetails);

			    		/*
			    		 * We now parse the details of the report definition that was saved for this particular scheduled report definition. 
			    		 */
						Map<String, String[]> mapPOSTRequestParameters = new HashMap<String, String[]>();
						
						/*
						 * The parameters are parsed first; whether this report is to be generated at this hour is decided afterwards.
						 */
		    			String[] strarrListOfParameters = strReportDefinitionDetailsCopy.split("&");
		    			
		    			long lTimeofNextRunInMS = 0;
		    			
		    			boolean bShallWeRunReportDefinition = true;
		    			
		    			String strReportDefinitionLocaleCode = "";
		    			
		    			String strReportDefinitionOffset = "";
		    			
		    			String strDataDurationStartDate = "";
		    			
		    			String strDataDurationStartDateSpan = "";
		    			
		    			String strDataDurationStartDateHops = "";
		    			
		    			String strDataDurationEndDateSpan = "";
		    			
		    			String strDataDurationEndDateHops = "";
		    			
		    			String strLifetimeStartDate = "";
		    			
		    			String strLifetimeEndDate = "";
		    			
		    			String strFrequencyType = "";
		    			
		    			String strFrequencyCategory = "";
		    			
		    			ArrayList<String> strarrListOfFrequencyOptions = new ArrayList<String>();
		    			
		    			String strClientTimeZoneID = "";
		    			
		    			boolean bIsThisGroupBasedChargebackReport = false;
		    			
		    			String slmStartDate = "";
		    			String slmEndDate = "";
		    			
		    			for( int iLoopCounter = 0 ; iLoopCounter < strarrListOfParameters.length ; iLoopCounter++ )
			    		{
				    		String strParameter = strarrListOfParameters[iLoopCounter];
				    		
				    		// Only the text between the first and second '=' becomes the value, so
				    		// a value holding an unescaped '=' is cut short.
				    		String[] strParameterNameValuePair = strParameter.split("=");
				    		
							// A pair with an empty value, or a token without '=', yields a single
							// element and is skipped, so such keys never reach the map.
							if( 1 == strParameterNameValuePair.length )
							{
								/*
								 * If the value of the parameter is empty, then there will be only one token after splitting the parameter string into name and value pair. 
								 */
								continue;
							}
									    		
				    		// A stored value of "-1" marks a schedule that has no valid run left;
				    		// the file is renamed to Expired and parsing stops at once.
				    		if( strParameterNameValuePair[0].equals("Next_Run_Time") )
				    		{
				    			if( strParameterNameValuePair[1].equals("-1") )
				    			{
				    				st_logger.debug("Attempting to mark the current report definition as expired"); 
				    				
				    				setStatusToExpired(fiScheduledReportDefinition.getAbsolutePath());
				    				
				    				st_logger.info("The next run date of the report definition is invalid. Either the schedule lifetime has changed or it has expired."); 

				    				bShallWeRunReportDefinition = false;
				    				
				    				break;
				    			}
				    			
				    			// The stored next run time is compared below, by exact equality,
				    			// with the current UTC hour in milliseconds.
				    			lTimeofNextRunInMS = new Long(strParameterNameValuePair[1]);
				    		}
				    		
				    		// Every pair is put into the map with its raw value before the
				    		// branches below; the Product branch later overwrites its entry with
				    		// the decoded value.
				    		mapPOSTRequestParameters.put( strParameterNameValuePair[0] , new String[]{ strParameterNameValuePair[1] } );
				    		
			    			// Keys are matched with contains in this order and only the first
			    			// matching branch runs, so any new key must not include the text of an
			    			// earlier branch, such as "Type_" or "Server_".
			    			if( true == strParameterNameValuePair[0].contains("Server_") )
			    			{
			    				objReportDefinition.addAServerAddress( URLDecoder.decode( strParameterNameValuePair[1], "UTF-8") );
			    			}
			    			else if( true == strParameterNameValuePair[0].contains("UserGivenNames_") )
			    			{
			    				objReportDefinition.addAServerName( URLDecoder.decode( strParameterNameValuePair[1], "UTF-8") );
			    			}
			    			else if( true == strParameterNameValuePair[0].contains("Product_") )
			    			{
			    				String strProduct = URLDecoder.decode( strParameterNameValuePair[1], "UTF-8");
			    				
			    				st_logger.trace("Escaped value:" + strProduct);
			    				
			    				// For peak metrics the single product "Tokens" is registered under
			    				// two product names, while the map keeps only the decoded
			    				// "Tokens".
			    				if( ( strReportDefinitionMetric.equals("Peak Denial") || strReportDefinitionMetric.equals("Peak Usage") ) && true == strProduct.equals("Tokens") )
			    				{
			    					st_logger.debug("Tokens");			    					
			    					
			    					objReportDefinition.addAProduct("IBM Rational Tokens");
			    					
			    					objReportDefinition.addAProduct("Tokens");

				    				mapPOSTRequestParameters.put( strParameterNameValuePair[0] , new String[] { strProduct } );
			    				}
			    				else if( true == strReportDefinitionMetric.equals("Token Distribution") && ( true == strProduct.equals("Tokens") || true == strProduct.equals("IBM Rational Tokens") ) )
			    				{
			    					st_logger.debug("Tokens: and hence not adding");
			    				}
			    				else
			    				{
			    					objReportDefinition.addAProduct( strProduct );
			    					
				    				mapPOSTRequestParameters.put( strParameterNameValuePair[0] , new String[] { strProduct } );
			    				}
			    			}
			    			else if( true == strParameterNameValuePair[0].contains("MetricFlavours") )
			    			{
			    				// The presence of any key containing MetricFlavours turns on
			    				// role-based reporting, whatever its value.
			    				objReportDefinition.setIsReportBasedOnCLMRoles(true);
			    			}
			    			else if( true == strParameterNameValuePair[0].contains("Chargeback_Group_Name_") )
			    			{
			    				// A single Chargeback_Group_Name_ key is enough to send this
			    				// schedule to the group-based chargeback providers instead of the
			    				// grid-based one.
			    				objReportDefinition.addAChargebackGroupName( URLDecoder.decode( strParameterNameValuePair[1], "UTF-8") );
			    				
			    				bIsThisGroupBasedChargebackReport = true;
			    			}
			    			else if( true == strParameterNameValuePair[0].contains("Type_") )
			    			{
			    				objReportDefinition.addALicenseType( strParameterNameValuePair[1] );
			    			}
			    			else if( true == strParameterNameValuePair[0].contains("Schedule_Email_Status") )
			    			{
			    				objReportDefinition.setEmailStatus( strParameterNameValuePair[1] );
			    			}
			    			else if( true == strParameterNameValuePair[0].contains("EmailToRecipients") )
			    			{
			    				objReportDefinition.setListOfTORecipients( strParameterNameValuePair[1] );
			    			}
			    			else if( true == strParameterNameValuePair[0].contains("EmailCCRecipients") )
			    			{
			    				objReportDefinition.setListOfCCRecipients( strParameterNameValuePair[1] );
			    			}
			    			else if( true == strParameterNameValuePair[0].contains("EmailBCCRecipients") )
			    			{
			    				objReportDefinition.setListOfBCCRecipients( strParameterNameValuePair[1] );
			    			}
			    			else if( true == strParameterNameValuePair[0].contains("ExportFormat_") )
			    			{
			    				objReportDefinition.addAnAttachmentFormat( strParameterNameValuePair[1] );
			    			}
			    			else if( true == strParameterNameValuePair[0].contains("Email_Locale") )
			    			{
			    				objReportDefinition.setEmailLocale( strParameterNameValuePair[1] );
			    			}
			    			else if( true == strParameterNameValuePair[0].equals("Frequency") )
			    			{
			    				objReportDefinition.setFrequency( strParameterNameValuePair[1] );
			    			}
			    			else if( true == strParameterNameValuePair[0].equals("Locale_Code") )
				    		{
				    			// objUtilities is an instance field shared by every schedule file
				    			// handled in this run, so the locale set here carries over to a
				    			// later file that has no Locale_Code key.
				    			strReportDefinitionLocaleCode = strParameterNameValuePair[1];
				    			
				    			objReportDefinition.setLocaleCode(strReportDefinitionLocaleCode);
				    			
				    			objUtilities.setBaseLanguageFromLocaleCode(strReportDefinitionLocaleCode);
				    			
				    			objUtilities.objRequestLocale = new Locale( objUtilities.strBaseLanguage , objUtilities.strVariantLanguage );
				    		}
				    		else if( true == strParameterNameValuePair[0].equals("Start_Date") )
				    		{
				    			strDataDurationStartDate = strParameterNameValuePair[1];
				    		}
				    		else if( true == strParameterNameValuePair[0].equals("Start_Date_Span") )
				    		{
				    			strDataDurationStartDateSpan = strParameterNameValuePair[1];
				    		}
				    		else if( true == strParameterNameValuePair[0].equals("Start_Date_Hops") )
				    		{
				    			strDataDurationStartDateHops = strParameterNameValuePair[1];
				    		}
				    		else if( true == strParameterNameValuePair[0].equals("End_Date_Span") )
				    		{
				    			strDataDurationEndDateSpan = strParameterNameValuePair[1];
				    		}
				    		else if( true == strParameterNameValuePair[0].equals("End_Date_Hops") )
				    		{
				    			strDataDurationEndDateHops = strParameterNameValuePair[1];
				    		}
				    		else if( true == strParameterNameValuePair[0].equals("Offset") )
				    		{
				    			strReportDefinitionOffset = strParameterNameValuePair[1];
				    			
				    			objReportDefinition.setOffset(strReportDefinitionOffset);
				    			
				    			// The offset must parse as a number, otherwise Float throws and
				    			// this schedule is skipped by the per-file catch; like the locale,
				    			// it persists in objUtilities for later files.
				    			objUtilities.fTimezoneOffset = new Float(strReportDefinitionOffset);
				    		}
				    		else if( true == strParameterNameValuePair[0].equals("TimeZoneID") )
				    		{
				    			strClientTimeZoneID = strParameterNameValuePair[1];
				    			
				    			objUtilities.strClientTimeZoneID = strClientTimeZoneID;
				    		}
				    		else if( true == strParameterNameValuePair[0].equals("Lifetime_Start_Date") )
				    		{
				    			strLifetimeStartDate = strParameterNameValuePair[1];
				    		}
				    		else if( true == strParameterNameValuePair[0].equals("Lifetime_End_Date") )
				    		{
				    			strLifetimeEndDate = strParameterNameValuePair[1];
				    		}
				    		else if( true == strParameterNameValuePair[0].equals("Schedule_Frequency_Type") )
				    		{
				    			strFrequencyType = strParameterNameValuePair[1];
				    		}
				    		else if( true == strParameterNameValuePair[0].equals("Schedule_Frequency_Category") )
				    		{
				    			strFrequencyCategory = strParameterNameValuePair[1];
				    		}
				    		else if( true == strParameterNameValuePair[0].contains("Schedule_Frequency_Option_") )
				    		{
				    			strarrListOfFrequencyOptions.add(strParameterNameValuePair[1]);
				    		}
			    		}
		    			
		    			/*
		    			 * If the stored next run time has already passed, the next run time of this schedule is recalculated from the current hour.
		    			 */
		    			if( st_lCurrentHourInMS > lTimeofNextRunInMS )
		    			{
		    				// A stored run time earlier than the current hour is recomputed and
		    				// written to disk, but the local value stays unchanged, so the check
		    				// below still skips this hour. Example: stored 3600000 and current
		    				// 7200000 means the file is rescheduled and not run.
		    				UpdateNextRunTime( fiScheduledReportDefinition , strLifetimeStartDate , strLifetimeEndDate , strFrequencyType , strFrequencyCategory , strarrListOfFrequencyOptions , strReportDefinitionLocaleCode , strReportDefinitionOffset , strClientTimeZoneID , st_lCurrentHourInMS );
		    			}
		    			
		    			// Only an exact match runs the report; a stored time later than the
		    			// current hour simply waits for a later pass.
		    			if( st_lCurrentHourInMS != lTimeofNextRunInMS )
		    			{
		    				st_logger.info("The report definition is not scheduled to run at this hour.");
		    				
		    				bShallWeRunReportDefinition = false;
		    			}
		    			
		    			if( false == bShallWeRunReportDefinition )
		    			{
			    			continue;
		    			}

		    			// Name, metric and creation time come from the file name and the current
		    			// hour rather than from the file body, and the creation time becomes the
		    			// hour of this run.
		    			mapPOSTRequestParameters.put( "Name" , new String[]{ strReportDefinitionName } );
		    			
		    			mapPOSTRequestParameters.put( "Metric" , new String[]{ strReportDefinitionMetric } ); 
		    			
		    			mapPOSTRequestParameters.put( "Creation_Time" , new String[]{ new Long(st_lCurrentHourInMS).toString() } ); 
		    			
		    			// The same three values are prefixed to the text that becomes the saved
		    			// parameter file, keeping it in step with the map.
		    			strReportDefinitionDetails = "Name=" + strReportDefinitionName + "&" + "Metric=" + strReportDefinitionMetric + "&" + "Creation_Time=" + new Long(st_lCurrentHourInMS).toString() + "&" + strReportDefinitionDetails;
			    		
			    		// License Details reports override whatever start and end span and hop
			    		// values the schedule held.
			    		if( true == strReportDefinitionMetric.equals("License Details") )
			    		{
			    			strDataDurationStartDateHops = "4";
			    			
			    			strDataDurationStartDateSpan = "4";
			    			
			    			strDataDurationEndDateHops = "4";
			    			
			    			strDataDurationEndDateSpan = "4";
			    		}
			    		
			    		// The effective time zone is resolved from the ID and offset set during
			    		// parsing, or carried over from an earlier file, and the client offset is
			    		// then reset to zero before the dates are computed.
			    		objUtilities.determineEffectiveTimeZoneIdAndDisplayName();
		    			
		    			objUtilities.lClientTimeZoneOffset = 0;
		    			
		    			/*
		    			 * The end date is set in the objUtilities object which can be used to display the report's data duration. 
		    			 */
		    			String strEffectiveEndDate = objUtilities.calculateEffectiveEndDate(st_lCurrentHourInMS , strDataDurationEndDateSpan , strDataDurationEndDateHops);
		    			
		    			// The return value feeds only the SLM tag end date, while the details text
		    			// and the map take objUtilities.strEndDate, read after
		    			// calculateEffectiveEndDate returns.
		    			slmEndDate = strEffectiveEndDate;
		    			
		    			objUtilities.strEffectiveLocalizedEndDate = objUtilities.strEndDate;
		    			
		    			objReportDefinition.setEffectiveLocalizedEndDate(objUtilities.strEndDate);
		    			
		    			strReportDefinitionDetails += ( "&" + "End_Date" + "=" + objUtilities.strEndDate );
		    			
		    			mapPOSTRequestParameters.put( "End_Date" , new String[]{ objUtilities.strEndDate } ); 

		    			// With no fixed Start_Date the start is derived from the span, the hops
		    			// and the offset; otherwise the fixed date is converted by
		    			// calculateEffectiveGMTDateTime. Both paths set the same four targets.
		    			if( true == strDataDurationStartDate.equals("") )
			    		{
				    		String strEffectiveStartDate = objUtilities.calculateEffectiveStartDate(strDataDurationStartDateSpan , strDataDurationStartDateHops , strReportDefinitionOffset);
				    		
			    			slmStartDate = strEffectiveStartDate;
				    		
			    			strReportDefinitionDetails += ( "&" + "Start_Date" + "=" + strEffectiveStartDate );
			    			
			    			objReportDefinition.setEffectiveLocalizedStartDate(strEffectiveStartDate);
			    			
			    			mapPOSTRequestParameters.put( "Start_Date" , new String[]{ strEffectiveStartDate } ); 
			    			
			    			objUtilities.strEffectiveLocalizedStartDate = strEffectiveStartDate;
			    		}
			    		else
			    		{
			    			strDataDurationStartDate = objUtilities.calculateEffectiveGMTDateTime(strDataDurationStartDate);
			    			
			    			slmStartDate = strDataDurationStartDate;
			    			
			    			strReportDefinitionDetails += ( "&" + "Start_Date" + "=" + strDataDurationStartDate );
			    			
			    			objReportDefinition.setEffectiveLocalizedStartDate(strDataDurationStartDate);
			    			
			    			mapPOSTRequestParameters.put( "Start_Date" , new String[]{ strDataDurationStartDate } ); 
			    			
			    			objUtilities.strEffectiveLocalizedStartDate = strDataDurationStartDate; 
			    		}
		    			
		    			String strReportData = null; // contains the report data
		    			
		    			// The metric type stays 0 for any metric name not listed below, and that 0
		    			// is passed on to the grid data provider.
		    			int iMetricType = 0;
							    		
			    		int iReturnValue = 0;
			    		
			    		/*
			    		 * Maps the metric name to the metric type used by the data providers.
			    		 */
			    		if( true == strReportDefinitionMetric.equals("License Details") )
			    		{
			    			iMetricType = 1;
			    		}
			    		else if( true == strReportDefinitionMetric.equals("Chargeback") )
			    		{
			    			iMetricType = 3;
			    		}
			    		else if( true == strReportDefinitionMetric.equals("Peak Denial") )
			    		{
			    			iMetricType = 4;
			    		}
			    		else if( true == strReportDefinitionMetric.equals("Peak Usage") )
			    		{
			    			iMetricType = 5;
			    		}
			    		else if( true == strReportDefinitionMetric.equals("User Based") )
			    		{
			    			iMetricType = 6;
			    		}
			    		else if( true == strReportDefinitionMetric.equals("Token Value") )
			    		{
			    			iMetricType = 8;
			    		}
			    		else if( true == strReportDefinitionMetric.equals("User Count") )
			    		{
			    			iMetricType = 9;
			    		}
			    		
			    		st_logger.debug("The metric for this report is :- " + iMetricType);
			    		
			    		// The properties are loaded once and kept in a static field for later
			    		// passes; the stream is set to null after closing so the finally block
			    		// does not close it again.
			    		if( null == st_propART )
			    		{
							isProperties = new FileInputStream( ARTUtilities.homePath + File.separator + "bootstrap.properties");
							
							st_propART = new Properties();
						
							st_propART.load(isProperties);
							
							isProperties.close();
							
							isProperties = null;
			    		}
						  
						// Both group chargeback providers run, but only the first one's return
						// value becomes the report data checked below.
						if( true == bIsThisGroupBasedChargebackReport )
						{
							GetGroupBasedChargebackData getGroupBasedChargebackData = new GetGroupBasedChargebackData();
							
							strReportData = getGroupBasedChargebackData.getGroupBasedChargebackData( mapPOSTRequestParameters, strUsername , true );
							
							GetGroupBasedChargebackUserData getGroupBasedChargebackUserData = new GetGroupBasedChargebackUserData();
							
							getGroupBasedChargebackUserData.getGroupBasedChargebackData( mapPOSTRequestParameters, strUsername , true );
						}
						else
						{
							GetGridBasedReportData getGridBasedReportData = new GetGridBasedReportData();
							
							// The final true argument is passed the same way to all three
							// providers in this task.
							strReportData = getGridBasedReportData.getReportData( iMetricType , mapPOSTRequestParameters , strUsername , true );
						}
						
						/*
						 * The time zone offset of the client is set in the report definition. 
						 */
						if( objUtilities.lClientTimeZoneOffset == Utilities.st_lServerTimeZoneOffset )
			    		{
							objUtilities.lClientTimeZoneOffset = Utilities.st_lServerTimeZoneOffset;
			    		}
						
						// The client offset and display name are copied from objUtilities after
						// data generation, so they reflect any change the providers made to it.
						objReportDefinition.setClientTimeZoneOffset( objUtilities.lClientTimeZoneOffset );
						
						objReportDefinition.setTimeZoneDisplayName(objUtilities.strClientTimeZoneDisplayName);

						// The localized data duration text is appended last, then
						// saveReportAndItsData writes the report, UpdateNextRunTime moves the
						// schedule forward, and a non-null report data string or a non-zero return
						// value marks success.
						strReportDefinitionDetails += objUtilities.localizeDataDurationTime(); 
						
						/*
						 * The report definition is saved regardless of the status of the report generation. 
						 * And, we set the time-stamp as current hour.
						 */
			    		saveReportAndItsData( strUsername , strReportDefinitionName , strReportDefinitionMetric , strReportDefinitionDetails , strReportData , iReturnValue , iMetricType , objReportDefinition , strClientTimeZoneID );

						/*
			    		 * The next run time attribute of the current report definition, which is written on the disk, is updated.  
			    		 */
						UpdateNextRunTime( fiScheduledReportDefinition , strLifetimeStartDate , strLifetimeEndDate , strFrequencyType , strFrequencyCategory , strarrListOfFrequencyOptions , strReportDefinitionLocaleCode , strReportDefinitionOffset , strClientTimeZoneID , st_lCurrentHourInMS );
						
						/*
						 * The following if statement indicates if the report generation was successful or not.
						 */
			    		if( ( null != strReportData ) || ( 0 != iReturnValue ) )
						{
							// Success is recorded before the actions are decided, and only a
							// successful report whose name starts with "ILMT_" also gets SLM tags.
							objReportDefinition.setReportGenerationStatus(true);

							//SLM tag for scheduled report of ILMT
							if(strReportDefinitionName != null && strReportDefinitionName.startsWith("ILMT_"))
							{
								st_logger.debug("generating SLM tags for the ILMT Scheduled Report Definition :- " + strReportDefinitionName);
								// The tag generator receives the server and product lists gathered
								// during parsing together with the start and end dates derived
								// above.
								SLMTagGenerator tagGenerator = new SLMTagGenerator(strUsername, strReportDefinitionName, strReportDefinitionMetric, objReportDefinition.getListOfServerAddress(), objReportDefinition.getListOfProducts(), st_lCurrentHourInMS, slmStartDate, slmEndDate);
								tagGenerator.generateSLMTagsForScheduledReport();
							}
						}							    				

			    		/*
			    		 * The determineAndTakeActions method of ReportDefinition determines what needs to be done next.  
			    		 */
			    		objReportDefinition.determineAndTakeActions();
					}
			    	catch(Exception e)
					{
				    	// Errors from one schedule file are logged here, and processing continues
				    	// with the next file in the same user directory.
				    	st_logger.error("An unknown error has occurred."); 

				    	st_logger.error(e.getMessage(), e); 
					}
				}
			}
		}
    	catch(Exception e)
		{
	    	st_logger.error("An unknown error has occurred."); 

	    	st_logger.error(e.getMessage(), e); 
		}
		finally
		{
			// Reached only when loading the properties failed before the stream was closed and set
			// to null.
			if( null != isProperties )
			{
				try
				{
					isProperties.close();
				}
				catch(IOException ioe)
				{
					st_logger.error("An IO error has occurred.");
			    	
			    	st_logger.error(ioe.getMessage(), ioe);
				}
			}
		}
		
		st_logger.trace("Leaving the method"); 
	}
	
	/*
	 *	This function is responsible writing the details of the report definition along with the static report data into 2 separate files.
	 *	The name of the file has the appended time attribute as well. Eventually, a copy of the export data file is also copied along with updated configuration file. 
	 */
	private void saveReportAndItsData( String strUserName , String strReportDefinitionName , String strReportDefinitionMetric , String strReportDefinitionDetails , String strDataAsXML , int iReportStatus , int iMetricType , ReportDefinition repDef , String strClientTimeZoneID )
	{
		// Copies the files the data providers left in Reports/Data/<user> into
		// Reports/SavedReportData/Scheduled/<user> under names ending in "&" and the current hour,
		// then writes a configuration .txt holding the parameters and save markers; it returns
		// early, saving nothing, if a directory cannot be created or the user's Data directory is
		// missing.
		try
		{
			st_logger.trace("Entering the method"); 

			st_logger.debug("The name of the file containing exported data for the current report is :- " + URLDecoder.decode(strReportDefinitionName, "UTF-8") + "_" + strReportDefinitionMetric + "_" + st_lCurrentHourInMS);
			
			st_logger.trace("Creating/Updating the SavedReportData directory inside the Reports directory");
			
			// Each directory level is created in turn; a failed mkdirs on any level ends the save
			// without raising an error.
			File fiSavedReportsDataDirectory = new File( ARTUtilities.homePath + "/Reports/SavedReportData" );
			
			if( false == fiSavedReportsDataDirectory.exists() )
			{
				if( false == fiSavedReportsDataDirectory.mkdirs() )
				{
		    		st_logger.debug("An attempt to create the SavedReportData directory has failed.");
		    		
					st_logger.trace("Leaving the method"); 
					
		    		return;
				}
			}
			
			st_logger.trace("Creating/Updating the Scheduled directory under the SavedReportData directory inside the Reports directory");
			
			File fiSavedReportsDataScheduledDirectory = new File( ARTUtilities.homePath + "/Reports/SavedReportData/Scheduled" );
			
			if( false == fiSavedReportsDataScheduledDirectory.exists() )
			{
				if( false == fiSavedReportsDataScheduledDirectory.mkdirs() )
				{
		    		st_logger.debug("An attempt to create the Scheduled directory under the SavedReportData directory has failed.");
		    		
					st_logger.trace("Leaving the method");
					
		    		return;
				}
			}
			
			st_logger.trace("Creating/Updating the User's directory inside the SavedReportData -> Scheduled directory inside the Reports directory");

			File fiUserSavedReportDataDirectory = new File( ARTUtilities.homePath + "/Reports/SavedReportData/Scheduled/" + strUserName);
			
			if( false == fiUserSavedReportDataDirectory.exists() )
			{
				if( false == fiUserSavedReportDataDirectory.mkdirs() )
				{
		    		st_logger.debug("An attempt to create the user's directory inside the SavedReportData -> Scheduled directory for the following user has failed.\n" + strUserName);
		    		
					st_logger.trace("Leaving the method"); 
					
		    		return;
				}
			}
			
			st_logger.trace("Creating/Updating the User's directory inside the Data directory inside the Reports directory");

			// Unlike the target directories, the user's Data directory is never created here,
			// because the files to copy must already be in it.
			File fiUserDataDirectory = new File( ARTUtilities.homePath + "/Reports/Data/" + strUserName);
			
			if( false == fiUserDataDirectory.exists() )
			{
	    		st_logger.debug("The Report -> Data directory does not exist for the following user.\n" + strUserName);
	    		
				st_logger.trace("Leaving the method"); 
				
	    		return;
			}
			
			// Chargeback reports with group UUIDs produce four files (a presentation JSON and
			// group, product and user level XML) that are copied one by one under the same naming
			// scheme.
			if( -1 != strReportDefinitionDetails.indexOf("Chargeback_Group_UUID_") )
			{
				objUtilities.copyFile( fiUserDataDirectory.getCanonicalPath() + File.separator + URLDecoder.decode(strReportDefinitionName, "UTF-8") + "_" + "Presentation_Chargeback" + "&" + st_lCurrentHourInMS + ".json" , fiUserSavedReportDataDirectory.getCanonicalPath() + File.separator + URLDecoder.decode(strReportDefinitionName, "UTF-8") + "_" + "Presentation_Chargeback" + "&" + st_lCurrentHourInMS + ".json" );
				
				objUtilities.copyFile( fiUserDataDirectory.getCanonicalPath() + File.separator + URLDecoder.decode(strReportDefinitionName, "UTF-8") + "_" + "Group_Level_Chargeback" + "&" + st_lCurrentHourInMS + ".xml" , fiUserSavedReportDataDirectory.getCanonicalPath() + File.separator + URLDecoder.decode(strReportDefinitionName, "UTF-8") + "_" + "Group_Level_Chargeback" + "&" + st_lCurrentHourInMS + ".xml" );
				
				objUtilities.copyFile( fiUserDataDirectory.getCanonicalPath() + File.separator + URLDecoder.decode(strReportDefinitionName, "UTF-8") + "_" + "Product_Level_Chargeback" + "&" + st_lCurrentHourInMS + ".xml" , fiUserSavedReportDataDirectory.getCanonicalPath() + File.separator + URLDecoder.decode(strReportDefinitionName, "UTF-8") + "_" + "Product_Level_Chargeback" + "&" + st_lCurrentHourInMS + ".xml" );
				
				objUtilities.copyFile( fiUserDataDirectory.getCanonicalPath() + File.separator + URLDecoder.decode(strReportDefinitionName, "UTF-8") + "_" + "User_Level_Chargeback" + "&" + st_lCurrentHourInMS + ".xml" , fiUserSavedReportDataDirectory.getCanonicalPath() + File.separator + URLDecoder.decode(strReportDefinitionName, "UTF-8") + "_" + "User_Level_Chargeback" + "&" + st_lCurrentHourInMS + ".xml" );
			}
			else
			{
				// Example: a name "Weekly Report", the metric "Peak Usage" and the hour 7200000
				// give the file "Weekly Report_Peak Usage&7200000.xml" in both directories.
				objUtilities.copyFile( fiUserDataDirectory.getCanonicalPath() + File.separator + URLDecoder.decode(strReportDefinitionName, "UTF-8") + "_" + strReportDefinitionMetric + "&" + st_lCurrentHourInMS + ".xml" , fiUserSavedReportDataDirectory.getCanonicalPath() + File.separator + URLDecoder.decode(strReportDefinitionName, "UTF-8") + "_" + strReportDefinitionMetric + "&" + st_lCurrentHourInMS + ".xml" );
			}			
			
			// The source parameter .txt is copied under a "_Parameters" suffix, so it is not
			// overwritten when the configuration file is written at the plain .txt name below.
			if( true == strReportDefinitionMetric.equals("Group_Based_Chargeback") )
			{
				objUtilities.copyFile( fiUserDataDirectory.getCanonicalPath() + File.separator + URLDecoder.decode(strReportDefinitionName, "UTF-8") + "_" + "Chargeback" + "&" + st_lCurrentHourInMS + ".txt" , fiUserSavedReportDataDirectory.getCanonicalPath() + File.separator + URLDecoder.decode(strReportDefinitionName, "UTF-8") + "_" + "Chargeback" + "&" + st_lCurrentHourInMS + "_Parameters" + ".txt" );
			}
			else
			{
				objUtilities.copyFile( fiUserDataDirectory.getCanonicalPath() + File.separator + URLDecoder.decode(strReportDefinitionName, "UTF-8") + "_" + strReportDefinitionMetric + "&" + st_lCurrentHourInMS + ".txt" , fiUserSavedReportDataDirectory.getCanonicalPath() + File.separator + URLDecoder.decode(strReportDefinitionName, "UTF-8") + "_" + strReportDefinitionMetric + "&" + st_lCurrentHourInMS + "_Parameters" + ".txt" );
			}
			
			// This path has the same name as the copy source but lies in the saved directory, and
			// its content is replaced with the details built in runReportDefinitions.
			String strPathToReportConfigFile = fiUserSavedReportDataDirectory.getCanonicalPath() + File.separator + URLDecoder.decode(strReportDefinitionName, "UTF-8") + "_" + strReportDefinitionMetric + "&" + st_lCurrentHourInMS + ".txt";
			
			st_logger.debug("The canonical path to the configuration file for the current report definition is :- " + strPathToReportConfigFile);
			
			File fiReportConfiguration = new File( ARTUtilities.validateFilePath(strPathToReportConfigFile) );
			
			if( false == fiReportConfiguration.exists() )
			{
				fiReportConfiguration.createNewFile();
			}
			
			// Details of a Group_Based_Chargeback report are saved with the metric named plain
			// "Chargeback".
			if( true == strReportDefinitionMetric.equals("Group_Based_Chargeback") )
			{
				strReportDefinitionDetails = strReportDefinitionDetails.replace("Group_Based_Chargeback", "Chargeback");
			}
			
			// FileOutputStream truncates the file, so the configuration holds only what is written
			// in this call.
			OutputStream osReportConfigurationFile = new FileOutputStream(fiReportConfiguration);
			
			osReportConfigurationFile.write(strReportDefinitionDetails.getBytes());
			
			// Save_Time and IsSaved=1 are always appended, and the fields below are added only for
			// certain status and metric values.
			osReportConfigurationFile.write( ( "&Save_Time=" + st_lCurrentHourInMS ).getBytes() ); // time and date when the report was generated
			
    		osReportConfigurationFile.write(("&IsSaved=1").getBytes()); // saved report indicator
			
			// A report status of 2 adds the truncation flag; runReportDefinitions passes
			// iReturnValue, which is set to 0 there.
			if( 2 == iReportStatus )
			{
				osReportConfigurationFile.write( ( "&Truncation=1" ).getBytes() );
			}
			
			// Peak metrics (types 4 and 5) always get an Image_Path entry: a URL on the admin
			// HTTPS port when the status is 1 or 2, otherwise NONE.
			if( ( 4 == iMetricType ) || ( 5 == iMetricType ) ) // metric type - peak
			{
				if( ( 1 == iReportStatus ) || ( 2 == iReportStatus ) )
				{
					/*
					 * This string is used for naming the export data file. 
					 * The same string is used later for storing the image files. 
					 */
					String strNameOfSavedExportFiles = strReportDefinitionName + "_" + strReportDefinitionMetric + "_" + st_lCurrentHourInMS;
						
					st_logger.debug("The name of the file containing exported data for the saved report is :- " + strNameOfSavedExportFiles );
					
					// The stream is opened on every call but the properties are loaded only the
					// first time; the finally block closes it either way.
					InputStream isProperties = new FileInputStream( ARTUtilities.homePath + File.separator + "bootstrap.properties");
					
					try
					{
						if( null == st_propWLPbootstrap )
						{
							st_propWLPbootstrap = new Properties(); 
							
							st_propWLPbootstrap.load(isProperties);
						}
					}
					finally
					{
						isProperties.close();
					}
					
					// The image name uses the report name in its file-name form, not URL-decoded,
					// joined with the metric and the current hour.
					osReportConfigurationFile.write( ( "&Image_Path=https://===:" + st_propWLPbootstrap.getProperty("RCL_ADMIN_SERVER_PORT_HTTPS") + "/rcladmin/reporting/images/" + strNameOfSavedExportFiles + ".png" ).getBytes() ); 
				}
				else
				{
					osReportConfigurationFile.write( ( "&Image_Path=NONE" ).getBytes() ); 
				}
			}
			
			osReportConfigurationFile.close();
		}
    	catch(Exception e)
		{
	    	st_logger.error("An unknown error has occurred."); 

	    	st_logger.error(e.getMessage(), e); 
		}
		
		st_logger.trace("Leaving the method"); 
	}
	
	/*
	 * This function is responsible for updating the next time when the scheduled report definition is to be run.
	 */
	private void UpdateNextRunTime(File fiScheduledReportDefinition , String strLifetimeStartDate , String strLifetimeEndDate , String strFrequencyType , String strFrequencyCategory , ArrayList<String> strarrListOfFrequencyOptions , String strReportDefinitionLocaleCode , String strReportDefinitionOffset , String strReportDefinitionTimeZoneID , long lTimeofNextRunInMS) 
	{
		// Computes the next run time from the schedule's lifetime and frequency, starting from the
		// given time, then writes it into the schedule XML file, or renames the file to Expired
		// when there is no valid run left; errors are logged and the file is then left as it is.
		try 
		{
			st_logger.trace("Entering the method"); 

			// A fresh Utilities object is used so the locale, offset and time zone set here do not
			// alter the shared objUtilities of the current run.
			Utilities objUtilities = new Utilities();
			
			objUtilities.setBaseLanguageFromLocaleCode(strReportDefinitionLocaleCode);
			
			objUtilities.objRequestLocale = new Locale( objUtilities.strBaseLanguage , objUtilities.strVariantLanguage );

			// A non-numeric or empty offset makes Float throw, so the run time is not updated and
			// the generic catch logs the error.
			objUtilities.fTimezoneOffset = new Float(strReportDefinitionOffset);
			
			objUtilities.strClientTimeZoneID = strReportDefinitionTimeZoneID;
			
			long lNextRunTimeInMS = objUtilities.calculateNextScheduleRunTime( strLifetimeStartDate , strLifetimeEndDate , strFrequencyType , strFrequencyCategory , strarrListOfFrequencyOptions , lTimeofNextRunInMS );
					
			// On expiry the method returns before parsing, so the XML on disk keeps its old next
			// run time under the new Expired file name.
			if( -1 == lNextRunTimeInMS ) // no valid next run time within the schedule lifetime
			{
				st_logger.debug("Attempting to mark the current report definition as expired"); 
				
				setStatusToExpired(fiScheduledReportDefinition.getAbsolutePath());

    			st_logger.trace("Leaving the method"); 

    			return;
			}

			Document docReportDefinitionFile = null;
			
			SAXBuilder saxBuilder = new SAXBuilder();
			// The entity resolver is set before build so external entities are handled by
			// IgnoreExternalEntitiesInXML while the file is parsed.
			saxBuilder.setEntityResolver(new IgnoreExternalEntitiesInXML());
			
			docReportDefinitionFile = saxBuilder.build(fiScheduledReportDefinition);
			
			Element elemRoot = docReportDefinitionFile.getRootElement();
			
			List<Element> liRootChildren = elemRoot.getChildren();
			
			// Only next_run_time elements directly under a schedule child of the root are updated;
			// if none exist the file is still rewritten, pretty-printed and otherwise unchanged.
			for( int iLoopCounter = 0 ; iLoopCounter < liRootChildren.size() ; iLoopCounter++)
			{
				Element elemCurrentChild = liRootChildren.get(iLoopCounter);
				
				if( true == elemCurrentChild.getName().equals("schedule") )
				{
					List<Element> liScheduleChildren = elemCurrentChild.getChildren();
					
					for( int iLoopCounter1 = 0 ; iLoopCounter1 < liScheduleChildren.size() ; iLoopCounter1++)
					{
						Element elemCurrentChild1 = liScheduleChildren.get(iLoopCounter1);
						
						if( true == elemCurrentChild1.getName().equals("next_run_time") )
						{
							// Within each schedule element the first next_run_time found is
							// updated, and the inner loop then stops.
							elemCurrentChild1.setText( new Long(lNextRunTimeInMS).toString() );
							
							break;
						}
					}
				}
			}
			
			XMLOutputter xmlOutputter = new XMLOutputter();
			xmlOutputter.setFormat(Format.getPrettyFormat());
			
			// The writer truncates and replaces the original file in UTF-8; a failure during
			// output leaves the file partly written.
			OutputStreamWriter oswWriter = new OutputStreamWriter(new FileOutputStream(fiScheduledReportDefinition),"UTF-8");
			xmlOutputter.output(docReportDefinitionFile, oswWriter);
			oswWriter.close();
		}
		catch(FileNotFoundException fnfe)
		{
	    	st_logger.error("A File Not Found error has occurred.");
	    	
	    	st_logger.error(fnfe.getMessage(), fnfe);
		}
		catch(JDOMException jdome)
		{
	    	st_logger.error("A JDOM error has occurred.");
	    	
	    	st_logger.error(jdome.getMessage(), jdome);
		}
		catch(IOException ioe)
		{
	    	st_logger.error("An IO error has occurred.");
	    	
	    	st_logger.error(ioe.getMessage(), ioe);
		}
		catch(Exception e)
		{
	    	st_logger.error("An unknown error has occurred."); 

	    	st_logger.error(e.getMessage(), e); 
		}
		
		st_logger.trace("Leaving the method"); 
	}
	
	/*
	 * This function is responsible for changing the schedule status of the report definition to Expired when its lifetime expires. 
	 */
	private void setStatusToExpired(String strPathToReportDefinitionFile) 
	{
		// Builds the expired name by replacing the status token in the whole path, then renames
		// the file so that later passes skip it at the Enabled check.
		try
		{
			st_logger.debug("The absolute path to the existing scheduled report definition file is :- " + strPathToReportDefinitionFile);			
			
			String strPathToExpiredReportDefinitionFile = null;
			
			// Every occurrence of the token in the path is replaced; a path with neither token
			// stays the same, so the rename targets the original file.
			if(true == strPathToReportDefinitionFile.contains("===Enabled"))
			{
				strPathToExpiredReportDefinitionFile = strPathToReportDefinitionFile.replace("===Enabled", "===Expired");				
			}
			else
			{
				strPathToExpiredReportDefinitionFile = strPathToReportDefinitionFile.replace("===Disabled", "===Expired");				
			}
			
			st_logger.debug("The absolute path to the changed scheduled report definition file is :- " + strPathToExpiredReportDefinitionFile);
			
			File fiExistingScheduledReportDefinition = new File( ARTUtilities.validateFilePath(strPathToReportDefinitionFile) );

			File fiNewScheduledReportDefinition = new File( ARTUtilities.validateFilePath(strPathToExpiredReportDefinitionFile) );
		
			// The boolean result of renameTo is only logged at debug level, so a failed rename
			// leaves the file with its old status.
			st_logger.debug( fiExistingScheduledReportDefinition.renameTo(fiNewScheduledReportDefinition) );
		}
		catch(Exception e)
		{
			st_logger.error("An unknown error has occurred."); 

			st_logger.error(e.getMessage(), e); 
		}
				
		st_logger.trace("Leaving the method"); 
	}

	/*
	 * This function computes the difference in time from Greenwich Mean Time
	 */
	private long getDifferenceInTimeFromGMT( )
	{
		// Returns milliseconds, despite the variable's name: the time to subtract from the current
		// time so that it falls on a whole UTC hour, or 0 when it already does.
		long lDifferenceInMinutes = 0;
				
		try
		{
			st_logger.trace("Entering the method"); 

			Calendar clToday = Calendar.getInstance();

			clToday.set(Calendar.SECOND, 0);

			clToday.set(Calendar.MILLISECOND, 0);
			
			// get the current time in minutes e.g. if the current time is 12:45, the value of iCurrentMinute would be 45
			
			int iCurrentMinute = clToday.get(Calendar.MINUTE);
			
			 //get the timezone offset in milliseconds for the current time stamp from GMT
			
			int iTimezoneOffset = Calendar.getInstance().getTimeZone().getOffset( clToday.getTimeInMillis() );
			
			// The remainder keeps the sign of the offset: +05:30 gives 30, -03:30 gives -30, and
			// any whole-hour zone gives 0.
			int iTimezoneMinute = ( iTimezoneOffset  % ( 60 * 60 * 1000 ) ) / ( 60 * 1000 );
			
			// Example: minute 10 in a -03:30 zone gives 10 - (-30) = 40 minutes; local 08:10 is
			// 11:40 UTC, and subtracting 40 minutes gives 11:00 UTC. Equal minutes fall to the
			// else branch and give a full 60 minutes.
			if( iCurrentMinute > iTimezoneMinute )
			{
				lDifferenceInMinutes = ( iCurrentMinute - iTimezoneMinute ) * 60 * 1000;
			}
			else
			{
				lDifferenceInMinutes = ( 60 - ( iTimezoneMinute - iCurrentMinute ) ) * 60 * 1000; 
			}
			
			// A full hour (3600000 ms) means the time was already on a UTC hour boundary, so no
			// correction is applied.
			if( 0 == ( lDifferenceInMinutes % ( 60 * 60 * 1000 ) ) )
			{
				lDifferenceInMinutes = 0;
			}
		}
		catch(Exception e)
		{
			st_logger.error("An unknown error has occurred."); 

			st_logger.error(e.getMessage(), e); 
		}
		
		st_logger.trace("Leaving the method"); 

		return lDifferenceInMinutes;
	}
	
	/**
	 * Set once at the start of each pass and read by every method in this class, including
	 * saveReportAndItsData for the saved file names and save time.
	 */
	private static long st_lCurrentHourInMS;
	
	/**
	 * Loaded lazily from bootstrap.properties in runReportDefinitions and kept for the life of the
	 * JVM.
	 */
	private static Properties st_propART = null;
	
	/**
	 * Loaded lazily from the same bootstrap.properties file, but only in saveReportAndItsData for
	 * the HTTPS port used in image paths.
	 */
	private static Properties st_propWLPbootstrap = null;
	
	/**
	 * One instance per task object, shared by all schedule files in a pass, so settings from one
	 * file persist into the next file.
	 */
	private Utilities objUtilities = new Utilities();

	private static final Logger st_logger = LogManager.getLogger( GenerateReport.class );
}
