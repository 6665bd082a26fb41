package com.ibm.rcl.reporting.util;

import com.ibm.rcl.data.LicenseDataManagerPool;
import com.ibm.rcl.reporting.datamodel.DenialDetails;
import com.ibm.rcl.reporting.datamodel.DenialSummary;
import com.ibm.rcl.utilities.ARTUtilities;

import java.io.File;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class will get the details of the Denials occurred by the user and writes them to the file </br>
 * <b>Reports/Data/DenialDetails.csv</b></br>
 * It will also generate the summary of the denials occurred per product and write it to the file </br>
 * <b>Reports/Data/DenialSummary.csv</b></br>
 */
public class GenerateDenialReport
{
	/**
	 * This method will write the details of the Denials to the file </br>
	 * <b>Reports/Data/DenialDetails.csv</b></br>
	 * and the summary of the Denials to the file </br>
	 * <b>Reports/Data/DenialSummary.csv</b>
	 * 
	 * @throws Exception
	 */
	public static void writeDetails() throws Exception
	{
		// Get the DB connection
		Statement jdbcStatement = LicenseDataManagerPool.getInstance().getManager(Thread.currentThread().getName())
				.getConnection().createStatement();

		// Create the query to be executed to get the data for the file
		ResultSet rs = jdbcStatement.executeQuery(
				"SELECT varchar_format(TIME_OF_DAY, 'DD-MONTH-YYYY HH24:MI') AS Time, uh.USERNAME, uh.HOSTNAME, l.PRODUCT, COALESCE(pud.ROLE_NAME, '') AS Role, l.TOKEN_COUNT, ATTEMPTS, LICENSES "
						+ "FROM PER_USER_DENIAL pud INNER JOIN SERVED_LICENSE sl ON (pud.SERVED_LICENSE_ID = sl.SERVED_LICENSE_ID) "
						+ "INNER JOIN LICENSE l ON (sl.LICENSE_ID = l.LICENSE_ID) "
						+ "INNER JOIN USER_HOST uh ON (pud.USER_HOST_ID = uh.USER_HOST_ID) "
						+ "WHERE pud.REASON = '-4'  ORDER BY TIME_OF_DAY, uh.USERNAME, l.PRODUCT, pud.ROLE_NAME, l.TOKEN_COUNT, ATTEMPTS, LICENSES");
		// Create a list to hold the Denial Details objects
		List<DenialDetails> listOfDenialDetails = new ArrayList<>();
		// Create a map to hold the summaries of the denials objects
		Map<String, DenialSummary> mapProductDenialSummary = new LinkedHashMap<>();

		while (rs.next())
		{
			DenialDetails denialDetail = new DenialDetails();

			denialDetail.setAttempts(rs.getShort("ATTEMPTS"));
			denialDetail.setElmRoleName(rs.getString("ROLE"));
			denialDetail.setHost(rs.getString("HOSTNAME"));
			denialDetail.setLicenses(rs.getInt("LICENSES"));
			denialDetail.setProduct(rs.getString("PRODUCT"));
			denialDetail.setTime(rs.getString("TIME"));
			denialDetail.setType(rs.getShort("TOKEN_COUNT") > -1 ? "Tokens" : "Floating");
			denialDetail.setUsername(rs.getString("USERNAME"));

			st_logger.trace(denialDetail);

			listOfDenialDetails.add(denialDetail);

			// Generate the summary of the denial per product per date
			// Check if the product is floating or token
			rs.getShort("TOKEN_COUNT");
			String summaryKey = rs.getShort("TOKEN_COUNT") > -1 ? "Tokens" : rs.getString("PRODUCT");
			// Append the date to the summary key
			summaryKey += "===" + rs.getString("TIME");
			// Get the summary object from the map
			DenialSummary summary = mapProductDenialSummary.get(summaryKey);
			// if this is null, then you have not encountered the product before, so create it
			if (null == summary)
			{
				summary = new DenialSummary();
				summary.setLicensesDenied(rs.getInt("LICENSES"));
				summary.setProduct(rs.getShort("TOKEN_COUNT") > -1 ? "Tokens" : rs.getString("PRODUCT"));
				summary.setTime(rs.getString("TIME"));
				summary.setUniqueUsers(1);
			} else
			{
				// Increment the data as you got on encountering the product again
				summary.setLicensesDenied(summary.getLicensesDenied() + rs.getInt("LICENSES"));
				summary.setUniqueUsers(summary.getUniqueUsers() + 1);
			}

			st_logger.trace(summary);

			mapProductDenialSummary.put(summaryKey, summary);
		}
		rs.close();

		if (0 == listOfDenialDetails.size())
		{
			st_logger.info("No record found");
			return;
		}

		// Creating the directory to store the files for all the date-time
		File fiReportsDataDirectory = new File(ARTUtilities.homePath + File.separator + "Reports/Data");
		// Create the Reports/Data directory if it is not present
		fiReportsDataDirectory.mkdirs();

		String[] headers = new String[]
		{ "Time", "User", "Host", "Product", "Role", "Type", "Licenses", "Attempts" };

		// Write to the Details file
		writeAsCSV(st_filepathDenialDetails, headers, listOfDenialDetails);

		// Write to the Summary file
		headers = null;
		headers = new String[]
		{ "Time", "Product", "Unique Users", "Licenses" };
		writeAsCSV(st_filepathDenialSummary, headers,
				mapProductDenialSummary.values().stream().collect(Collectors.toList()));
	}

	/**
	 * This method internally uses the <code>Files</code> class and it's methods to write the contents of the
	 * <code>Collection</code> to the <code>CSV</code> file</br>
	 * 
	 * @param filePath</br>
	 *            <code>String</code> path to the file which has to be written as a <code>CSV</code> file
	 * @param headers</br>
	 *            <code>String[]</code> headers for the <code>CSV</code> file
	 * @param listOfData</br>
	 *            <code>List</code> data to written
	 * @throws Exception
	 */
	public static void writeAsCSV(String filePath, String[] headers, List<?> listOfData) throws Exception
	{
		PrintWriter csvWriter = new PrintWriter(Files.newBufferedWriter(Paths.get(filePath).normalize(),
				StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING));

		// write headers
		for (String header : headers)
		{
			csvWriter.print(header);
			csvWriter.append(",");
		}
		csvWriter.println();

		// write data
		for (Iterator<?> dataIterator = listOfData.iterator(); dataIterator.hasNext();)
		{
			csvWriter.print(dataIterator.next());
			csvWriter.println();
		}

		// Close the writer
		csvWriter.close();
	}

	/**
	 * File path of the Data file
	 */
	private static final String st_filepathDenialDetails = ARTUtilities.homePath + File.separator
			+ "Reports/Data/DenialDetails.csv";

	/**
	 * File path of the Data file
	 */
	private static final String st_filepathDenialSummary = ARTUtilities.homePath + File.separator
			+ "Reports/Data/DenialSummary.csv";

	/**
	 * Define the logger for this class</br>
	 */
	private static final Logger st_logger = LogManager.getLogger(GenerateDenialReport.class);
}
