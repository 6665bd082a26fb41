/*
 * Writes the parameters chosen for a report into a localized, column-aligned UTF-8 text file under
 * the user's Reports/Data folder. writeParametersToATextFile builds the file path from the home
 * path, user name, report definition name, metric code and a millisecond value, then passes
 * everything to writeToATextFile. writeToATextFile looks up each label for the client locale and
 * writes label/value lines, padding every label to a fixed column so the values line up. License
 * type names are translated through a static map that is filled once when the class loads.
 * Failures are logged and not rethrown, so the caller sees nothing but the log.
 */
package com.ibm.rcl.reporting.util;

import com.ibm.rcl.utilities.ARTUtilities;
import com.ibm.rcl.utilities.GetResourcesFromBundles;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class writes the various report parameters to the data file.
 */
public class WriteReportParameters {

	/**
	 * This method writes the various report parameters to the text file.
	 * 
	 * @param strUserName - the name of the user.
	 * @param strReportDefinitionName - the name of the report definition.
	 * @param lTimeInMS - time in MilliSeconds.
	 * @param arrListOfServers - list of license servers.
	 * @param arrListOfProducts - list of products on which to display the data.
	 * @param iMetric - the current metric.
	 * @param arrListOfTypes - list of license types.
	 * @param strFrequency - the frequency of the data.
	 * @param strStartDate - the starting date for the data.
	 * @param strEndDate - the ending date for the data.
	 * @param loClientLocale - the locale of the client requesting the data.
	 */
	public void writeParametersToATextFile(String strUserName, String strReportDefinitionName, long lTimeInMS,
			ArrayList<String> arrListOfServers, ArrayList<String> arrListOfProducts, int iMetric,
			ArrayList<String> arrListOfTypes, String strFrequency, String strStartDate, String strEndDate, Locale loClientLocale)
	{
		try
		{ // creates the file name and gets the canonical path to the file name.			
			// mkdirs creates Reports/Data and any missing parents under ARTUtilities.homePath, and
			// does nothing if the folders already exist; its boolean result is not checked, so a
			// failure shows up only later, when the file is opened.
			st_logger.trace("Creating/Updating the Data directory inside the Reports directory");
			File fiReportsDataDirectory = new File(ARTUtilities.homePath + File.separator + "Reports/Data");
			fiReportsDataDirectory.mkdirs();

			st_logger.trace("Creating/Updating the User's directory inside the Data directory inside the Reports directory");
			// Each user gets a subfolder named exactly by strUserName, so parameter files of
			// different users are kept apart.
			File fiUserDataDirectory = new File(ARTUtilities.homePath + File.separator + "Reports/Data/" + strUserName);
			fiUserDataDirectory.mkdirs();

			// stores the canonical path to the file in a String variable
			String strPathToTheParametersFile = fiUserDataDirectory.getCanonicalPath() + File.separator;
			// With a null definition name, both the name part and its "_" separator are left out,
			// so the file name starts with the metric label.
			if(null != strReportDefinitionName)
				strPathToTheParametersFile += Utilities.fileNamePart(strReportDefinitionName) + "_";

			// Maps the metric code to a fixed English file-name label, using the same codes as the
			// switch in writeToATextFile; any other code adds nothing. For example, a name part
			// "Q", metric 5 and time 12345 give "Q_Peak Usage&12345.txt".
			switch(iMetric)
			{ 
			case 1:
				strPathToTheParametersFile += "License Details";
				break;
			case 4:
				strPathToTheParametersFile += "Peak Denial";
				break;
			case 5:
				strPathToTheParametersFile += "Peak Usage";
				break;
			case 9:
				strPathToTheParametersFile += "User Count";
				break;
			case 6:
				strPathToTheParametersFile += "User Based";
				break;
			case 3:
				strPathToTheParametersFile += "Chargeback";
				break;
			case 8:
				strPathToTheParametersFile += "Token Value";
				break;
			}					
			// The "&" plus lTimeInMS suffix keeps names apart when the same definition and metric
			// are written with different time values; an equal value would overwrite the earlier
			// file.
			strPathToTheParametersFile += "&" + lTimeInMS;
			strPathToTheParametersFile += ".txt";									
			st_logger.debug("The canonical path to the data/parameters file for the current report/report definition is :- " + strPathToTheParametersFile);

			// IOExceptions thrown while closing streams in writeToATextFile's finally block reach
			// the catch below.
			this.writeToATextFile(strPathToTheParametersFile, strReportDefinitionName, arrListOfServers, arrListOfProducts, 
					iMetric, arrListOfTypes, strFrequency, strStartDate, strEndDate, loClientLocale);
		}
		catch(Exception ex)
		{
			// The error is logged only; the method returns normally and the caller gets no sign
			// that the file is missing.
			st_logger.error("CRALUR0010E :- A file containing exported data could not be created.");
			st_logger.error(ex.getMessage(), ex);
		}
	}	

	/**
	 * This method writes the report parameters to the file.
	 * 
	 * @param strPathToTheParametersFile - contains the absolute path to the parameters file.
	 * @param strReportDefinitionName - the name of the report definition.
	 * @param arrListOfServers - list of license servers.
	 * @param arrListOfProducts - list of products on which to display the data.
	 * @param iMetric - the current metric.
	 * @param arrListOfTypes - list of license types.
	 * @param strFrequency - the frequency of the data.
	 * @param strStartDate - the starting date for the data.
	 * @param strEndDate - the ending date for the data.
	 * @param loClientLocale - the locale of the client requesting the data.
	 */
	private void writeToATextFile(String strPathToTheParametersFile, String strReportDefinitionName,
			ArrayList<String> arrListOfServers, ArrayList<String> arrListOfProducts, int iMetric,
			ArrayList<String> arrListOfTypes, String strFrequency, String strStartDate, String strEndDate, Locale loClientLocale) throws IOException
	{
		// The four handles are declared outside the try so that the finally block can close
		// whichever ones were actually opened.
		File fiReportParameters = null;
		FileOutputStream fosReportParameters = null;
		OutputStreamWriter oswReportParameters = null;
		BufferedWriter bwReportParameters = null;

		try
		{
			st_logger.trace("Writing data to the file");
			// The path goes through ARTUtilities.validateFilePath before being opened;
			// FileOutputStream then creates the file or truncates an existing one.
			fiReportParameters = new File(ARTUtilities.validateFilePath(strPathToTheParametersFile));

			fosReportParameters = new FileOutputStream(fiReportParameters);
			// UTF-8 is given explicitly so localized labels are encoded the same way whatever the
			// platform default charset is.
			oswReportParameters = new OutputStreamWriter(fosReportParameters,"UTF-8");
			bwReportParameters = new BufferedWriter(oswReportParameters);

			StringBuilder sbFileContents = new StringBuilder();
			
			// Write the name of the report definition
			String strReportDefinitionLabel = GetResourcesFromBundles.GetResource(loClientLocale, "bodyReportDefinition");
			// The asterisk rule is exactly as long as the localized label, e.g. a 17-character
			// label gives 17 asterisks above and below it.
			for(short shLoopCounter = 0; shLoopCounter < strReportDefinitionLabel.length(); shLoopCounter++)
				sbFileContents.append("*");
			
			// Write *'s just above Report Definition Details...
			bwReportParameters.write(sbFileContents.toString());
			bwReportParameters.newLine();
			
			// Write Report Definition Details...
			sbFileContents.setLength(0);
			// setLength(0) empties the shared builder and trimToSize releases its spare capacity
			// before the next line is built; this pair is repeated after every write.
			sbFileContents.trimToSize();
			sbFileContents.append(strReportDefinitionLabel);
			// Pads the label with spaces up to column 44, then ":- " follows, so every value
			// starts at column 47; a 6-character label gets 38 spaces, and a label of 44 or more
			// characters gets none.
			for(short shLoopCounter = (short)strReportDefinitionLabel.length(); shLoopCounter < 44; shLoopCounter++)
				sbFileContents.append(" ");
			sbFileContents.append(":- ");
			// A null definition name leaves the value empty after ":- " while the header is still
			// written.
			if(null != strReportDefinitionName)
				sbFileContents.append(strReportDefinitionName);
			bwReportParameters.write(sbFileContents.toString());
			bwReportParameters.newLine();
			
			// Write *'s just below Report Definition Details...
			sbFileContents.setLength(0);
			sbFileContents.trimToSize();
			for(short shLoopCounter = 0; shLoopCounter < strReportDefinitionLabel.length(); shLoopCounter++)
				sbFileContents.append("*");
			bwReportParameters.write(sbFileContents.toString());
			bwReportParameters.newLine();
			// The second newLine leaves a blank line between sections.
			bwReportParameters.newLine();
			sbFileContents.setLength(0);
			sbFileContents.trimToSize();
			
			// Write the Metric...
			String strMetricLabel = GetResourcesFromBundles.GetResource(loClientLocale, "bodyMetric");
			sbFileContents.append(strMetricLabel);
			for(short shLoopCounter = (short)strMetricLabel.length(); shLoopCounter < 44; shLoopCounter++)
				sbFileContents.append(" ");
			sbFileContents.append(":- ");
			// Uses the same metric codes as the file name; an unlisted code leaves the value empty
			// after ":- ".
			switch(iMetric)
			{ 
			case 1:
				sbFileContents.append(GetResourcesFromBundles.GetResource(loClientLocale, "licenseDetails"));
				break;
			case 4:
				sbFileContents.append(GetResourcesFromBundles.GetResource(loClientLocale, "peakDenial"));
				break;
			case 5:
				sbFileContents.append(GetResourcesFromBundles.GetResource(loClientLocale, "peakUsage"));
				break;
			case 9:
				sbFileContents.append(GetResourcesFromBundles.GetResource(loClientLocale, "userCount"));
				break;
			case 6:
				sbFileContents.append(GetResourcesFromBundles.GetResource(loClientLocale, "userBased"));
				break;
			case 3:
				sbFileContents.append(GetResourcesFromBundles.GetResource(loClientLocale, "chargeback"));
				break;
			case 8:
				sbFileContents.append(GetResourcesFromBundles.GetResource(loClientLocale, "tokenValue"));
				break;
			}
			bwReportParameters.write(sbFileContents.toString());
			bwReportParameters.newLine();
			bwReportParameters.newLine();			
			sbFileContents.setLength(0);
			sbFileContents.trimToSize();
			
			// Write license Types...
			if((null != arrListOfTypes) && 0 < arrListOfTypes.size())
			{
				String strLicenseTypesLabel = GetResourcesFromBundles.GetResource(loClientLocale, "bodyLicenseTypes");
				sbFileContents.append(strLicenseTypesLabel);
				for(short shLoopCounter = (short)strLicenseTypesLabel.length(); shLoopCounter < 44; shLoopCounter++)
					sbFileContents.append(" ");
				sbFileContents.append(":- ");
				// The first type goes on the label line; a type with no entry in the map makes get
				// return null, which StringBuilder appends as the text "null".
				sbFileContents.append(WriteReportParameters.mapTypesInDBVsUI.get(arrListOfTypes.get(0)));
				bwReportParameters.write(sbFileContents.toString());
				bwReportParameters.newLine();
				sbFileContents.setLength(0);
				sbFileContents.trimToSize();
				
				for(short shLoopCounter = 1; shLoopCounter < arrListOfTypes.size(); shLoopCounter++)
				{
					// 47 spaces equal 44 columns of label plus the three characters of ":- ", so
					// each further type lines up under the first value.
					for(short shLoopCounter1 = 0; shLoopCounter1 < 47; shLoopCounter1++)
						sbFileContents.append(" ");
					sbFileContents.append(WriteReportParameters.mapTypesInDBVsUI.get(arrListOfTypes.get(shLoopCounter)));
					bwReportParameters.write(sbFileContents.toString());
					bwReportParameters.newLine();
					sbFileContents.setLength(0);
					sbFileContents.trimToSize();
				}
			}
			bwReportParameters.newLine();
			
			// Frequency is optional; a value other than the six listed names writes the label with
			// an empty value, and the null check keeps the string switch from throwing.
			if(null != strFrequency)
			{
				// Write Frequency...
				String strFrequencyLabel = GetResourcesFromBundles.GetResource(loClientLocale, "bodyFrequency");
				sbFileContents.append(strFrequencyLabel);
				for(short shLoopCounter = (short)strFrequencyLabel.length(); shLoopCounter < 44; shLoopCounter++)
					sbFileContents.append(" ");
				sbFileContents.append(":- ");
				switch(strFrequency)
				{
				case "Hourly":
					sbFileContents.append(GetResourcesFromBundles.GetResource(loClientLocale, "hourly"));
					break;
				case "Daily":
					sbFileContents.append(GetResourcesFromBundles.GetResource(loClientLocale, "daily"));
					break;
				case "Weekly":
					sbFileContents.append(GetResourcesFromBundles.GetResource(loClientLocale, "weekly"));
					break;
				case "Monthly":
					sbFileContents.append(GetResourcesFromBundles.GetResource(loClientLocale, "monthly"));
					break;
				case "Quarterly":
					sbFileContents.append(GetResourcesFromBundles.GetResource(loClientLocale, "quarterly"));
					break;
				case "Yearly":
					sbFileContents.append(GetResourcesFromBundles.GetResource(loClientLocale, "yearly"));
					break;
				}
				bwReportParameters.write(sbFileContents.toString());
				bwReportParameters.newLine();
				bwReportParameters.newLine();
				sbFileContents.setLength(0);
				sbFileContents.trimToSize();
			}
			
			// Both dates must be present; if either is null, neither the start line nor the end
			// line is written.
			if((null != strStartDate) && (null != strEndDate))
			{
				// Write data export time period...
				String strStartDateLabel = GetResourcesFromBundles.GetResource(loClientLocale, "bodyDataDurationStartDate");
				sbFileContents.append(strStartDateLabel);
				for(short shLoopCounter = (short)strStartDateLabel.length(); shLoopCounter < 44; shLoopCounter++)
					sbFileContents.append(" ");
				sbFileContents.append(":- ");
				sbFileContents.append(strStartDate);
				bwReportParameters.write(sbFileContents.toString());
				bwReportParameters.newLine();
				bwReportParameters.newLine();
				sbFileContents.setLength(0);
				sbFileContents.trimToSize();
				
				String strEndDateLabel = GetResourcesFromBundles.GetResource(loClientLocale, "bodyDataDurationEndDate");
				sbFileContents.append(strEndDateLabel);
				for(short shLoopCounter = (short)strEndDateLabel.length(); shLoopCounter < 44; shLoopCounter++)
					sbFileContents.append(" ");
				sbFileContents.append(":- ");
				sbFileContents.append(strEndDate);
				bwReportParameters.write(sbFileContents.toString());
				bwReportParameters.newLine();
				bwReportParameters.newLine();
				sbFileContents.setLength(0);
				sbFileContents.trimToSize();				
			}
			
			// Write servers...
			String strLicenseServerLabel = GetResourcesFromBundles.GetResource(loClientLocale, "bodyLicenseServers");
			sbFileContents.append(strLicenseServerLabel);
			for(short shLoopCounter = (short)strLicenseServerLabel.length(); shLoopCounter < 44; shLoopCounter++)
				sbFileContents.append(" ");
			sbFileContents.append(":- ");
			// Collections.sort sorts the caller's list in place. get(0) on an empty list throws
			// IndexOutOfBoundsException and a null list throws NullPointerException; either is
			// caught and logged below, and the lines already buffered are still flushed when the
			// writer is closed.
			Collections.sort(arrListOfServers);
			sbFileContents.append(arrListOfServers.get(0));
			bwReportParameters.write(sbFileContents.toString());
			bwReportParameters.newLine();
			sbFileContents.setLength(0);
			sbFileContents.trimToSize();
			
			for(short shLoopCounter = 1; shLoopCounter < arrListOfServers.size(); shLoopCounter++)
			{
				for(short shLoopCounter1 = 0; shLoopCounter1 < 47; shLoopCounter1++)
					sbFileContents.append(" ");
				sbFileContents.append(arrListOfServers.get(shLoopCounter));
				bwReportParameters.write(sbFileContents.toString());
				bwReportParameters.newLine();
				sbFileContents.setLength(0);
				sbFileContents.trimToSize();
			}
			bwReportParameters.newLine();
			
			// Write products...						
			String strProductLabel = GetResourcesFromBundles.GetResource(loClientLocale, "bodyProducts");
			sbFileContents.append(strProductLabel);
			for(short shLoopCounter = (short)strProductLabel.length(); shLoopCounter < 44; shLoopCounter++)
				sbFileContents.append(" ");
			sbFileContents.append(":- ");
			// The products list is sorted in place and laid out the same way as servers, so it
			// also needs at least one element.
			Collections.sort(arrListOfProducts);
			sbFileContents.append(arrListOfProducts.get(0));
			bwReportParameters.write(sbFileContents.toString());
			bwReportParameters.newLine();
			sbFileContents.setLength(0);
			sbFileContents.trimToSize();
			
			for(short shLoopCounter = 1; shLoopCounter < arrListOfProducts.size(); shLoopCounter++)
			{
				for(short shLoopCounter1 = 0; shLoopCounter1 < 47; shLoopCounter1++)
					sbFileContents.append(" ");
				sbFileContents.append(arrListOfProducts.get(shLoopCounter));
				bwReportParameters.write(sbFileContents.toString());
				bwReportParameters.newLine();
				sbFileContents.setLength(0);
				sbFileContents.trimToSize();
			}
			
			// Flush the writer
			bwReportParameters.flush();
		}
		catch(IOException ioe)
		{
			// IOExceptions from opening or writing are logged here and not passed to the caller.
			st_logger.error("An IO error has occurred.");
			st_logger.error(ioe.getMessage(), ioe);
		}
		catch(Exception ex)
		{
			st_logger.error("CRALUR0010E :- A file containing exported data could not be created.");
			st_logger.error(ex.getMessage(), ex);
		}
		finally
		{
			// The streams are null when opening the file failed
			if(null != bwReportParameters)
				bwReportParameters.close();
			// Closing the buffered writer normally closes the whole chain; these extra close calls
			// still release the file if wrapping failed after the stream opened. An IOException
			// from any close leaves this method and is logged by writeParametersToATextFile.
			if(null != fosReportParameters)
				fosReportParameters.close();
			if(null != oswReportParameters)
				oswReportParameters.close();
		}
	}	

	/**
	 * Translates the license type strings passed in arrListOfTypes into the text written to the
	 * file; it is filled only in the static block below, and the shown code only reads it
	 * afterwards.
	 */
	private static final Map<String, String> mapTypesInDBVsUI = new TreeMap<String, String>();
	
	static {
		// Lookups need an exact, case-sensitive match on these keys; any other type string finds
		// no entry.
		WriteReportParameters.mapTypesInDBVsUI.put("Flex Floating", "Floating - Rational License Key Server");
		WriteReportParameters.mapTypesInDBVsUI.put("Tokens", "Tokens");
		WriteReportParameters.mapTypesInDBVsUI.put("Jazz Floating", "Floating - Collaborative Lifecycle Management");
		WriteReportParameters.mapTypesInDBVsUI.put("Jazz AuthorizedUser", "Authorized User - Collaborative Lifecycle Management");
	}

	/**
	 * Logger
	 */
	private static final Logger st_logger = LogManager.getLogger(WriteReportParameters.class);
}
