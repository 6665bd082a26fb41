/*
 * Holds the name of the pool manager that reporting operations share.
 */
package com.ibm.rcl.data.pull;

/**
 * Contains constants
 * 
 * 
 */
public class DataPullUtils {

	public static String DB_CON_NAME_REPORTING_OPERATION = "reportingOperation";

}
