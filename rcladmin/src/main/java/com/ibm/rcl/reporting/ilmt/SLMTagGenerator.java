/*
 * Turns one scheduled report's selection into SLM tag files. generateSLMTagsForScheduledReport
 * borrows a LicenseDataManager from the pool under the current thread's name and picks a query and
 * sub-type from the metric. readValues then runs that query in every schema of the manager and
 * sums one value per product. writeTag writes a file for each product mapped to a persistent id
 * and prunes that product's older files. For License Details, the served licence ids read are
 * passed to IlmtUtil to update their is-new flag after all tags are written; any failure is
 * logged, and the manager is released either way.
 */
package com.ibm.rcl.reporting.ilmt;

import com.ibm.rcl.data.LicenseDataManager;
import com.ibm.rcl.data.LicenseDataManagerPool;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Writes the SLM tags of a scheduled report definition whose name starts with
 * "ILMT_": one tag file per product that has a persistent id in
 * productToPersistentIdMapping.properties, holding the product's measure over
 * the report's data duration (users of a "User Based" report, the peak of a
 * "Peak Usage" report, the newly served licences of a "License Details"
 * report), in the directory ILMTTagConfiguration.properties names.
 */
public class SLMTagGenerator {

	private static final Logger logger = LogManager.getLogger(SLMTagGenerator.class);

	/**
	 * The report selection is fixed at construction; server names arrive URL-encoded as UTF-8 and
	 * are decoded wherever they are used.
	 */
	private final String strUserName;
	private final String strReportDefinitionName;
	private final String strMetric;
	private final List<String> listOfServers;
	private final List<String> listOfProducts;
	/**
	 * One timestamp names every tag file of this run and gives its logTime, so two writes for the
	 * same persistent id with the same time share one file, the later truncating the earlier.
	 */
	private final long lGenerationTimeInMS;
	private final String strStartDate;
	private final String strEndDate;
	private final IlmtUtil ilmtUtil = new IlmtUtil();

	public SLMTagGenerator(String strUserName, String strReportDefinitionName, String strMetric, List<String> listOfServers,
			List<String> listOfProducts, long lGenerationTimeInMS, String strStartDate, String strEndDate) {
		this.strUserName = strUserName;
		this.strReportDefinitionName = strReportDefinitionName;
		this.strMetric = strMetric;
		this.listOfServers = listOfServers;
		this.listOfProducts = listOfProducts;
		this.lGenerationTimeInMS = lGenerationTimeInMS;
		this.strStartDate = strStartDate;
		this.strEndDate = strEndDate;
	}

	public void generateSLMTagsForScheduledReport() {
		logger.debug("Generating the SLM tags of " + strReportDefinitionName + " for " + strUserName);
		// Both lists must be non-empty, because readValues builds its IN lists from them and an
		// empty list would leave an empty IN clause.
		if (null == listOfServers || listOfServers.isEmpty() || null == listOfProducts || listOfProducts.isEmpty()) {
			logger.debug("No server or product is selected; no SLM tag is written.");
			return;
		}
		// The manager is looked up by thread name, so the release in the finally block must run on
		// this same thread.
		LicenseDataManager licenseDataManager = LicenseDataManagerPool.getInstance().getManager(Thread.currentThread().getName());
		try {
			PropertiesConfiguration pcIlmtConfig = ilmtUtil.readIlmtConfigProperties();
			PropertiesConfiguration pcPersistentIds = ilmtUtil.readPersistentIdMapping();
			Connection connection = licenseDataManager.getConnection();
			List<String> servedLicenseIds = new ArrayList<String>();
			Map<String, Long> mapProductValues;
			String strSubType;
			// Each metric picks a query and the SubType written into its tags; the two timed
			// queries group by product only, while the License Details query also groups by served
			// licence so that its ids can be collected.
			if (IlmtConstants.USER_BASED_METRIC.equals(strMetric)) {
				strSubType = IlmtConstants.DEFAULT_USER_SUB_METRIC_TYPE;
				mapProductValues = readValues(connection, licenseDataManager.getListOfSchemas(),
						"select product, count(distinct username) from %s.per_user_fact PUF inner join %s.served_license SL on PUF.served_license_id = SL.served_license_id "
						+ "inner join %s.license L on SL.license_id = L.license_id inner join %s.user_host UH on PUF.user_host_id = UH.user_host_id", true, null);
			} else if (IlmtConstants.PEAK_USAGE_METRIC.equals(strMetric)) {
				strSubType = IlmtConstants.DEFAULT_PEAK_SUB_METRIC_TYPE;
				mapProductValues = readValues(connection, licenseDataManager.getListOfSchemas(),
						"select product, max(concurrent_peak_usage) from %s.all_user_fact AUF inner join %s.served_license SL on AUF.served_license_id = SL.served_license_id "
						+ "inner join %s.license L on SL.license_id = L.license_id", true, null);
			} else if (IlmtConstants.LICENSE_DETAILS_METRIC.equals(strMetric)) {
				strSubType = IlmtConstants.LICENSE_DETAILS_METRIC;
				mapProductValues = readValues(connection, licenseDataManager.getListOfSchemas(),
						"select product, sum(quantity), SL.served_license_id from %s.served_license SL inner join %s.license L on SL.license_id = L.license_id", false, servedLicenseIds);
			} else {
				logger.debug("SLM tags are not written for the metric " + strMetric);
				return;
			}
			// The configured directory is used, or IlmtUtil's default when the key is absent;
			// writing goes on only if the directory exists or mkdirs succeeds.
			File fiOutputDir = new File(pcIlmtConfig.getString(IlmtConstants.SLM_TAG_OUTPUT_DIR, ilmtUtil.getDefaultSLMTagDirectoryPath()));
			if (!fiOutputDir.isDirectory() && !fiOutputDir.mkdirs()) {
				logger.error("The SLM tag directory cannot be created: " + fiOutputDir);
				return;
			}
			// At most this many tag files are kept per persistent id, 10 when the key is not set.
			int iMaxFiles = pcIlmtConfig.getInt(IlmtConstants.SLM_TAG_MAX_FILE_NUMBER, 10);
			for (Map.Entry<String, Long> entry : mapProductValues.entrySet()) {
				String strPersistentId = pcPersistentIds.getString(entry.getKey());
				// A skipped product's served licence ids stay in servedLicenseIds and are still
				// passed on below.
				if (null == strPersistentId) {
					logger.debug("No persistent id is mapped for the product " + entry.getKey() + "; no SLM tag is written for it.");
					continue;
				}
				writeTag(fiOutputDir, iMaxFiles, strPersistentId, entry.getKey(), strSubType, entry.getValue());
			}
			// Reached only when every tag was written, since an exception jumps to the catch and
			// leaves the flags as they were; the ids go as one comma-separated list such as
			// 12,15,20.
			if (!servedLicenseIds.isEmpty()) {
				ilmtUtil.updateIsNewFlagOnSuccessfulTagGeneration(String.join(",", servedLicenseIds));
			}
		} catch (Exception e) {
			logger.error("The SLM tags of " + strReportDefinitionName + " could not be written.");
			logger.error(e.getMessage(), e);
		} finally {
			LicenseDataManagerPool.getInstance().releaseManager(Thread.currentThread().getName());
		}
	}

	/**
	 * Runs the query over each schema for the report's servers and products,
	 * within its data duration where bTimed, else for the licences not yet
	 * tagged (whose ids go to servedLicenseIds), and sums the value of each product.
	 */
	private Map<String, Long> readValues(Connection connection, String[] listOfSchemas, String strQueryFormat, boolean bTimed,
			List<String> servedLicenseIds) throws SQLException, UnsupportedEncodingException {
		Map<String, Long> mapProductValues = new LinkedHashMap<String, Long>();
		Date dtStart = parseGMTDateTime(strStartDate);
		Date dtEnd = parseGMTDateTime(strEndDate);
		// Only the timed queries need the dates; the License Details query still runs when they
		// cannot be parsed.
		if (bTimed && (null == dtStart || null == dtEnd)) {
			logger.debug("The data duration of the report cannot be read; no SLM tag is written.");
			return mapProductValues;
		}
		List<String> listOfDecodedServers = new ArrayList<String>();
		for (String strServer : listOfServers) {
			listOfDecodedServers.add(URLDecoder.decode(strServer, "UTF-8"));
		}
		for (String strSchema : listOfSchemas) {
			// Every %s becomes the schema name and the filters are appended, so parameters bind in
			// this order: servers, products, then start and end. With two servers and one product
			// the clause reads hostname_portnumber in (?, ?) and product in (?).
			String strQuery = strQueryFormat.replace("%s", strSchema)
					+ " where SL.hostname_portnumber in (" + placeholders(listOfDecodedServers.size()) + ")"
					+ " and product in (" + placeholders(listOfProducts.size()) + ")"
					+ (bTimed ? " and time_of_day >= ? and time_of_day < ? group by product" : " and is_new = 'Y' group by product, SL.served_license_id");
			try (PreparedStatement statement = connection.prepareStatement(strQuery)) {
				int iIndex = 1;
				for (String strServer : listOfDecodedServers) {
					statement.setString(iIndex++, strServer);
				}
				for (String strProduct : listOfProducts) {
					statement.setString(iIndex++, strProduct);
				}
				if (bTimed) {
					// Start is inclusive and end exclusive; Timestamp.valueOf takes the yyyy-mm-dd
					// hh:mm:ss text itself, so surrounding spaces are trimmed first.
					statement.setTimestamp(iIndex++, Timestamp.valueOf(strStartDate.trim()));
					statement.setTimestamp(iIndex, Timestamp.valueOf(strEndDate.trim()));
				}
				try (ResultSet resultSet = statement.executeQuery()) {
					while (resultSet.next()) {
						// Values of the same product add up across schemas and, for License
						// Details, across its served licences: rows of 3 and 4 for one product
						// give 7. Column 3 exists only in the License Details query, the one call
						// that passes a list.
						mapProductValues.merge(resultSet.getString(1), resultSet.getLong(2), Long::sum);
						if (null != servedLicenseIds) {
							servedLicenseIds.add(String.valueOf(resultSet.getLong(3)));
						}
					}
				}
			}
		}
		return mapProductValues;
	}

	/**
	 * The report's effective start and end are GMT times written as
	 * yyyy-MM-dd HH:mm:ss, as the reporting queries take them.
	 */
	private static Date parseGMTDateTime(String strDateTime) {
		SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdfDateTime.setTimeZone(TimeZone.getTimeZone("GMT"));
		try {
			// Null or unreadable text gives null, which readValues treats as an unknown duration
			// for timed queries and writeTag as no Period.
			return null == strDateTime ? null : sdfDateTime.parse(strDateTime.trim());
		} catch (ParseException e) {
			logger.debug("The date " + strDateTime + " cannot be read.");
			return null;
		}
	}

	private static String placeholders(int iCount) {
		// For example, 3 gives "?, ?, ?".
		return String.join(", ", Collections.nCopies(iCount, "?"));
	}

	/**
	 * Writes one tag file and keeps no more than iMaxFiles tag files of the
	 * product, removing the oldest.
	 */
	private void writeTag(File fiOutputDir, int iMaxFiles, String strPersistentId, String strProduct, String strSubType, long lValue)
			throws IOException {
		SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		sdfTime.setTimeZone(TimeZone.getTimeZone("GMT"));
		Date dtStart = parseGMTDateTime(strStartDate);
		Date dtEnd = parseGMTDateTime(strEndDate);
		// InstanceId names the single selected server, otherwise the default host for a report
		// spanning several servers.
		String strInstance = listOfServers.size() == 1 ? URLDecoder.decode(listOfServers.get(0), "UTF-8") : IlmtConstants.DEFAULT_ART_HOST;
		// The name starts with the persistent id and an underscore, which is the prefix the
		// pruning below matches.
		File fiTag = new File(fiOutputDir, strPersistentId + "_" + lGenerationTimeInMS + ".slmtag");
		try (Writer writer = Files.newBufferedWriter(fiTag.toPath(), StandardCharsets.UTF_8)) {
			writer.write("<SchemaVersion>2.1.1</SchemaVersion>\n");
			writer.write("<SoftwareIdentity>\n");
			writer.write("  <PersistentId>" + xml(strPersistentId) + "</PersistentId>\n");
			writer.write("  <Name>" + xml(strProduct) + "</Name>\n");
			writer.write("  <InstanceId>" + xml(strInstance) + "</InstanceId>\n");
			writer.write("</SoftwareIdentity>\n");
			writer.write("<Metric logTime=\"" + sdfTime.format(new Date(lGenerationTimeInMS)) + "\">\n");
			writer.write("  <Type>" + xml(strMetric) + "</Type>\n");
			writer.write("  <SubType>" + xml(strSubType) + "</SubType>\n");
			writer.write("  <Value>" + lValue + "</Value>\n");
			// The Period is written only when both report dates parse.
			if (null != dtStart && null != dtEnd) {
				writer.write("  <Period>\n");
				writer.write("    <StartTime>" + sdfTime.format(dtStart) + "</StartTime>\n");
				writer.write("    <EndTime>" + sdfTime.format(dtEnd) + "</EndTime>\n");
				writer.write("  </Period>\n");
			}
			writer.write("</Metric>\n");
		}
		// Files are sorted oldest modification first and the surplus is removed from the front:
		// with 12 matching files and a maximum of 10, the two oldest are deleted.
		File[] arrTags = fiOutputDir.listFiles((dir, name) -> name.startsWith(strPersistentId + "_") && name.endsWith(".slmtag"));
		if (null != arrTags && arrTags.length > iMaxFiles) {
			Arrays.sort(arrTags, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
			for (int i = 0; i < arrTags.length - iMaxFiles; i++) {
				Files.deleteIfExists(arrTags[i].toPath());
			}
		}
	}

	private static String xml(String strValue) {
		// The ampersand is replaced first, so the &lt; and &gt; added afterwards are not escaped
		// again; "A&B<C" becomes "A&amp;B&lt;C".
		return strValue.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
