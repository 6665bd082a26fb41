/*
 * Holds shared string constants: property keys for the license metric tag logger, configuration
 * file names, a saved report data directory, default metric type and host labels, and a default
 * license end date with its date pattern.
 */
package com.ibm.rcl.reporting.ilmt;

public interface IlmtConstants {
	public static final String SLM_TAG_OUTPUT_DIR = "license.metric.logger.output.dir";
	public static final String SLM_TAG_FILE_MAX_FILE_SIZE = "license.metric.logger.file.size";
	public static final String SLM_TAG_MAX_FILE_NUMBER = "license.metric.logger.file.number";
	public static final String ILMT_CONFIG_FILE_NAME = "ILMTTagConfiguration.properties";
	public static final String PRODUCT_PERSISTENT_ID_MAPPING_FILE_NAME = "productToPersistentIdMapping.properties";
	
	public static final String SCHEDULE_REPORT_SAVED_REPORT_DATA_DIR = "/Reports/SavedReportData/Scheduled/";
	
	public static final String DEFAULT_USER_SUB_METRIC_TYPE = "User Usage";
	public static final String DEFAULT_PEAK_SUB_METRIC_TYPE = "Peak Product Usage";
	public static final String DEFAULT_ART_HOST = "/Multiple_Servers_Selected"; 
	
	public static final String USER_BASED_METRIC = "User Based";
	public static final String PEAK_USAGE_METRIC = "Peak Usage";
	public static final String LICENSE_DETAILS_METRIC = "License Details";
	
	/**
	 * This string must keep the layout of DEFAULT_LICENSE_END_DATE_PATTERN below, since a
	 * SimpleDateFormat built from that pattern parses it.
	 */
	public static final String DEFAULT_LICENSE_END_DATE = "12-31-9999 23:59:59";
	public static final String DEFAULT_LICENSE_END_DATE_PATTERN = "MM-dd-yyyy HH:mm:ss";
}
