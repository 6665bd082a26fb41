/*
 * Serves grid report data, both to browser requests and to scheduled runs. doPost turns the Metric
 * request parameter into a numeric code, configures a fresh Utilities object from the request
 * parameters and calls getReportData with the session user name. The scheduler calls getReportData
 * directly with its own parameter map and bIsCalledFromScheduler set. getReportData builds one
 * SELECT per database schema for that code, joins them with UNION and runs the query on a pooled
 * LicenseDataManager. It passes the rows to the matching Utilities setup method, whose string
 * doPost writes back as UTF-8 text. Both paths share objUtilities while holding this servlet's
 * monitor.
 */
package com.ibm.rcl.reporting.dataProviders;

import com.ibm.rcl.data.DatabaseStatementType;
import com.ibm.rcl.data.LicenseDataManager;
import com.ibm.rcl.data.LicenseDataManagerPool;
import com.ibm.rcl.reporting.util.Utilities;
import com.ibm.rcl.reporting.util.WriteReportParameters;
import com.sun.rowset.CachedRowSetImpl;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Servlet implementation class GetGridBasedReportData
 */
@Controller
@RequestMapping(value = "/reporting/servlets/GetGridBasedReportData")
public class GetGridBasedReportData extends HttpServlet {
	private static final long serialVersionUID = 1L;
	// code logger
	private static final Logger st_logger = LogManager.getLogger(GetGridBasedReportData.class);

	/**
	 * Shared by every request and scheduler call on this servlet instance. It is replaced before
	 * each use and read throughout getReportData, so it is only touched while the monitor of this
	 * object is held.
	 */
	private Utilities objUtilities = null;
       
    /**
     * @see HttpServlet#HttpServlet()
     */
    public GetGridBasedReportData() {
    	super();
    }

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
	 */
	@RequestMapping(method = RequestMethod.POST)
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		try
		{
			st_logger.trace("Entering the method");

			// Only a non-null parameter map is read; otherwise the request is logged as invalid
			// and no body or error status is sent.
			if(null != request.getParameterMap())
			{
					// The label is mapped to the numeric code that getReportData branches on. For
					// example "Chargeback" gives 3 and "User Count" gives 9. A label matching none
					// of the six cases leaves iMetric at 0, so no query branch or setup branch
					// runs for it.
					String strMetric = request.getParameter("Metric");
					int iMetric = 0;

					if(strMetric.equals("License Details"))
					{
						iMetric = 1;
					}
					else if(strMetric.equals("Chargeback"))
					{
						iMetric = 3;
					}
					else if(strMetric.equals("Peak Usage"))
					{
						iMetric = 5;
					}
					else if(strMetric.equals("User Based"))
					{
						iMetric = 6;
					}
					else if(strMetric.equals("Token Value"))
					{
						iMetric = 8;
					}
					else if(strMetric.equals("User Count"))
					{
						iMetric = 9;
					}

					st_logger.info("The metric for this report is :- " + strMetric);

					st_logger.trace("Reading the parameters coming with the request");

					String strResponse;
					// Creating, configuring and using objUtilities must happen under one lock.
					// Without it, another request could replace the object between
					// readConfiguration and the query build. getReportData is itself synchronized
					// on this, and the re-entrant monitor lets this block call it without
					// deadlock.
					synchronized(this)
					{
					objUtilities = new Utilities();
					objUtilities.readConfiguration(request.getParameterMap(), iMetric);

					// The session user name keys both the pooled data manager and the saved report
					// parameters inside getReportData.
					String strUserName = request.getSession().getAttribute("Username").toString();
					st_logger.debug("The current logged-in user is :- " + strUserName);

					// A null parameter map and false are passed because objUtilities was already
					// configured just above. In this mode getReportData does not read the map.
					strResponse = getReportData(iMetric, null, strUserName, false);
					}

					// getReportData starts from an empty string and keeps it when the metric is
					// unknown or the query fails. That empty string is not null, so it takes this
					// branch and sends a zero-length body. Only a null returned by a setup method
					// reaches the else branch.
					if(null != strResponse)
					{
						response.setHeader("Content-type", "text/plain; charset=UTF-8");

						OutputStream osResponse = response.getOutputStream();
						// The text is encoded as UTF-8 to match the charset declared in the header
						// set just above.
						osResponse.write(strResponse.getBytes("UTF-8"), 0, strResponse.getBytes("UTF-8").length);

						osResponse.flush();
						osResponse.close();

						st_logger.debug("Ready to send the response back to the client.");
					}
					else
					{
						st_logger.info("There has been no response from the database.");
						
						// Only codes 1, 3, 6 and 8 log a specific message code; Peak Usage (5) and
						// User Count (9) log only the generic line above.
						if(1 == iMetric)
							st_logger.info("CRALUR0005I :- No license information is available for the selected products.");
						else if(3 == iMetric || 6 == iMetric)
							st_logger.info("CRALUR0006I :- No license usage information is available for the selected parameters.");
						else if(8 == iMetric)
							st_logger.info("CRALUR0008I :- No token usage information is available for the selected parameters.");
					}
			}
			else
			{
				st_logger.error("The request is invalid.");
			}
		}
		catch(Exception ex)
		{
			st_logger.error("An unknown error has occurred.");
			st_logger.error(ex.getMessage(), ex);
			// Once the response is committed its status can no longer be changed, so the 500 error
			// is sent only if nothing has been written yet.
			if(!response.isCommitted())
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}

		st_logger.trace("Leaving the method");
	}

	/**
	 * Builds and runs the report query for one metric code, then returns the formatted string from
	 * the matching Utilities setup method, or an empty string if the code matches no branch or an
	 * exception is caught. When bIsCalledFromScheduler is false, objUtilities must already have
	 * been configured, because this method reads it without creating it. Any exception is logged
	 * and swallowed, and the pooled manager is always released in finally.
	 */
	public synchronized String getReportData(int iMetric, Map<String, String[]> st_mapPOSTRequestParameters, String strUserName, boolean bIsCalledFromScheduler)
	{
    	String strResponse = "";

    	try
    	{
    		st_logger.trace("Entering the method");

    		if(bIsCalledFromScheduler)
    		{
    			st_logger.trace("Reading the parameters coming with the request");

    			// On the scheduler path there is no doPost to configure the shared object, so a
    			// new one is built here from the supplied parameter map.
    			objUtilities = new Utilities();

    			objUtilities.readConfiguration(st_mapPOSTRequestParameters, iMetric);
    		}

    		// The pool key is "Reporting" plus the user name. The finally block releases the
    		// manager under the same key.
    		LicenseDataManager licenseDataManager = LicenseDataManagerPool.getInstance().getManager("Reporting" + strUserName);

    		// Each schema contributes one SELECT of the same shape. They are joined with UNION,
    		// which also drops rows that are identical across schemas. For three schemas A, B and
    		// C the text becomes "select…A… UNION select…B… UNION select…C… order by …".
    		String[] listOfSchemas = licenseDataManager.getListOfSchemas();

    		String strQuery = "";

    		if(1 == iMetric)
    		{
    			for(int i = 0; i < listOfSchemas.length; i++)
    			{
    				// The server and product strings are placed directly inside IN (...), so they
    				// must already be comma-separated SQL literals. The final filters keep only
    				// active rows and skip rows whose issue_date equals the fixed literal.
    				strQuery += "select product, SL.hostname_portnumber, version, issue_date, expiry_date, quantity, token_count, isActive from " + listOfSchemas[i] + ".served_license SL inner join " + listOfSchemas[i] + ".license L on SL.license_id = L.license_id inner join " + listOfSchemas[i] + ".license_server LS on SL.hostname_portnumber = LS.hostname_portnumber "
    							+ "where LS.hostname_portnumber in (" + objUtilities.strRegularExpressionForLicenseServers + ") and product in (" + objUtilities.strRegularExpressionForProducts + ") "
    							+ "and issue_date != '2000-01-01' AND isactive = '1' ";
    		
    				// The separator is added only between selects, so the last select is followed
    				// directly by the ORDER BY, which then sorts the whole union.
    				if(i < listOfSchemas.length - 1)
    				{
    					strQuery += " UNION ";
    				}
    			}
    		
    			strQuery += " order by product, hostname_portnumber, version, issue_date ";
    		}
    		else if(3 == iMetric || 6 == iMetric)
    		{
    			//for chargeback and user based data

    			if(objUtilities.isbJazzRoleInformationNeeded())
    			{
        			if(objUtilities.isUserNameCaseSensitive())
        			{
        				for(int i = 0; i < listOfSchemas.length; i++)
        				{
                			// The license-type string follows the product IN clause with no
                			// connector of its own, so it must either be empty or begin with its
                			// own keyword. The date range is half-open: time_of_day may equal the
                			// start but must be before the end. role_name is compared with the
                			// text 'null', not SQL NULL.
                			strQuery += "select username, hostname, product, token_count, role_name, time_of_day, license_hours " +
                					"from " + listOfSchemas[i] + ".per_user_fact as PUF inner join " + listOfSchemas[i] + ".served_license as SL on PUF.served_license_id = SL.served_license_id " +
                					"inner join " + listOfSchemas[i] + ".license as L on SL.license_id = L.license_id " +
                					"inner join " + listOfSchemas[i] + ".user_host as UH on PUF.user_host_id = UH.user_host_id " +
                					"where hostname_portnumber in (" + objUtilities.strRegularExpressionForLicenseServers + ") and " +
                					"product in (" + objUtilities.strRegularExpressionForProducts + ")"+ objUtilities.strRegularExpressionForLicenseTypes + " and " +
                					"time_of_day >= TIMESTAMP_FORMAT('" + objUtilities.strStartDate + "', 'YYYY-MM-DD HH24:MI:SS') " +
                					"and time_of_day < TIMESTAMP_FORMAT('" + objUtilities.strEndDate + "', 'YYYY-MM-DD HH24:MI:SS') " +
                					" and role_name!='null' ";
                			
                			if(i < listOfSchemas.length - 1)
                			{
                				strQuery += " UNION ";
                			}
        				}

        				strQuery += " order by username, hostname, product, token_count, role_name, time_of_day ";
        			}
        			else
        			{
        				for(int i = 0; i < listOfSchemas.length; i++)
        				{
                			// LOWER(username) is aliased back to username, so the ORDER BY and the
                			// downstream setup code see the same column name as in the
                			// case-sensitive branch. Names that differ only in case become equal
                			// here and can merge under UNION.
                			strQuery += "select LOWER(username) as username, hostname, product, token_count, role_name, time_of_day, license_hours " +
                					"from " + listOfSchemas[i] + ".per_user_fact as PUF inner join " + listOfSchemas[i] + ".served_license as SL on PUF.served_license_id = SL.served_license_id " +
                					"inner join " + listOfSchemas[i] + ".license as L on SL.license_id = L.license_id " +
                					"inner join " + listOfSchemas[i] + ".user_host as UH on PUF.user_host_id = UH.user_host_id " +
                					"where hostname_portnumber in (" + objUtilities.strRegularExpressionForLicenseServers + ") and " +
                					"product in (" + objUtilities.strRegularExpressionForProducts + ")"+ objUtilities.strRegularExpressionForLicenseTypes + " and " +
                					"time_of_day >= TIMESTAMP_FORMAT('" + objUtilities.strStartDate + "', 'YYYY-MM-DD HH24:MI:SS') " +
                					"and time_of_day < TIMESTAMP_FORMAT('" + objUtilities.strEndDate + "', 'YYYY-MM-DD HH24:MI:SS') " +
                					" and role_name!='null' ";
                			
                			if(i < listOfSchemas.length - 1)
                			{
                				strQuery += " UNION ";
                			}
        				}
        				
        				strQuery += " order by username, hostname, product, token_count, role_name, time_of_day ";
        			}
    			}
    			else
    			{
        			if(objUtilities.isUserNameCaseSensitive())
        			{
        				for(int i = 0; i < listOfSchemas.length; i++)
        				{
                			// Same joins and filters as the role branch, but without role_name in
                			// the select list or the role filter, so rows are not split by role.
                			strQuery += "select username, hostname, product, token_count, time_of_day, license_hours " +
                					"from " + listOfSchemas[i] + ".per_user_fact as PUF inner join " + listOfSchemas[i] + ".served_license as SL on PUF.served_license_id = SL.served_license_id " +
                					"inner join " + listOfSchemas[i] + ".license as L on SL.license_id = L.license_id " +
                					"inner join " + listOfSchemas[i] + ".user_host as UH on PUF.user_host_id = UH.user_host_id " +
                					"where hostname_portnumber in (" + objUtilities.strRegularExpressionForLicenseServers + ") and " +
                					"product in (" + objUtilities.strRegularExpressionForProducts + ")"+ objUtilities.strRegularExpressionForLicenseTypes + " and " +
                					"time_of_day >= TIMESTAMP_FORMAT('" + objUtilities.strStartDate + "', 'YYYY-MM-DD HH24:MI:SS') " +
                					"and time_of_day < TIMESTAMP_FORMAT('" + objUtilities.strEndDate + "', 'YYYY-MM-DD HH24:MI:SS') ";
                			
                			if(i < listOfSchemas.length - 1)
                			{
                				strQuery += " UNION ";
                			}
        				}
        				
        				strQuery += " order by username, hostname, product, token_count, time_of_day ";
        			}
        			else
        			{
        				for(int i = 0; i < listOfSchemas.length; i++)
        				{
                			strQuery += "select LOWER(username) as username, hostname, product, token_count, time_of_day, license_hours " +
                					"from " + listOfSchemas[i] + ".per_user_fact as PUF inner join " + listOfSchemas[i] + ".served_license as SL on PUF.served_license_id = SL.served_license_id " +
                					"inner join " + listOfSchemas[i] + ".license as L on SL.license_id = L.license_id " +
                					"inner join " + listOfSchemas[i] + ".user_host as UH on PUF.user_host_id = UH.user_host_id " +
                					"where hostname_portnumber in (" + objUtilities.strRegularExpressionForLicenseServers + ") and " +
                					"product in (" + objUtilities.strRegularExpressionForProducts + ")"+ objUtilities.strRegularExpressionForLicenseTypes + " and " +
                					"time_of_day >= TIMESTAMP_FORMAT('" + objUtilities.strStartDate + "', 'YYYY-MM-DD HH24:MI:SS') " +
                					"and time_of_day < TIMESTAMP_FORMAT('" + objUtilities.strEndDate + "', 'YYYY-MM-DD HH24:MI:SS') ";
                			
                			if(i < listOfSchemas.length - 1)
                			{
                				strQuery += " UNION ";
                			}
        				}
        				
        				strQuery += " order by username, hostname, product, token_count, time_of_day ";
        			}
    			}    			
    		}
    		else if(5 == iMetric) //for peak usage
    		{
    			if(objUtilities.isbJazzRoleInformationNeeded())
    			{
    				for(int i = 0; i < listOfSchemas.length; i++)
    				{
			    		// This branch keeps only rows whose role_name is not the text 'null'; the
			    		// branch below keeps only rows whose role_name is that text. Both drop
			    		// rows with zero peak usage. The two branches therefore never return the
			    		// same rows.
			    		strQuery += "select time_of_day, product, role_name, concurrent_peak_usage " +
			    				"from " + listOfSchemas[i] + ".all_user_fact as AUF inner join " + listOfSchemas[i] + ".served_license as SL on AUF.served_license_id = SL.served_license_id " +
			    				"inner join " + listOfSchemas[i] + ".license as L on SL.license_id = L.license_id " +
			    				"where SL.hostname_portnumber in (" + objUtilities.strRegularExpressionForLicenseServers + ") and " +
			    				"product in (" + objUtilities.strRegularExpressionForProducts + ")" + objUtilities.strRegularExpressionForLicenseTypes + " and " +
			    				"time_of_day >= TIMESTAMP_FORMAT('" + objUtilities.strStartDate + "', 'YYYY-MM-DD HH24:MI:SS') " +
			    				"and time_of_day < TIMESTAMP_FORMAT('" + objUtilities.strEndDate + "', 'YYYY-MM-DD HH24:MI:SS') and role_name != 'null' and concurrent_peak_usage > 0 ";
    		
			    		if(i < listOfSchemas.length - 1)
		    			{
			    			strQuery += " UNION ";
		    			}
    				}
    				
    				strQuery += " order by time_of_day, product, role_name ";
    			}
    			else
    			{
    				for(int i = 0; i < listOfSchemas.length; i++)
    				{
			    		strQuery += "select time_of_day, product, concurrent_peak_usage " +
			    				"from " + listOfSchemas[i] + ".all_user_fact as AUF inner join " + listOfSchemas[i] + ".served_license as SL on AUF.served_license_id = SL.served_license_id " +
			    				"inner join " + listOfSchemas[i] + ".license as L on SL.license_id = L.license_id " +
			    				"where SL.hostname_portnumber in (" + objUtilities.strRegularExpressionForLicenseServers + ") and " +
			    				"product in (" + objUtilities.strRegularExpressionForProducts + ")" + objUtilities.strRegularExpressionForLicenseTypes + " and " +
			    				"time_of_day >= TIMESTAMP_FORMAT('" + objUtilities.strStartDate + "', 'YYYY-MM-DD HH24:MI:SS') " +
			    				"and time_of_day < TIMESTAMP_FORMAT('" + objUtilities.strEndDate + "', 'YYYY-MM-DD HH24:MI:SS') and role_name = 'null' and concurrent_peak_usage > 0 ";
    		
			    		if(i < listOfSchemas.length - 1)
			    		{
			    			strQuery += " UNION ";
			    		}
    				}
    				
    				strQuery += " order by time_of_day, product ";
    			}
    		}
    		else if(8 == iMetric) //for token value
    		{
    			// The token-value query applies no license-type filter. It keeps rows with
    			// token_count of zero or more and sorts by username, product and role only.
    			if(objUtilities.isUserNameCaseSensitive())
    			{
    				for(int i = 0; i< listOfSchemas.length; i++)
    				{
	    				strQuery += "select username, product, role_name, time_of_day, license_hours , product_usage_hours " +
	    						"from " + listOfSchemas[i] + ".per_user_fact as PUF inner join " + listOfSchemas[i] + ".served_license as SL on PUF.served_license_id = SL.served_license_id " +
	    						"inner join " + listOfSchemas[i] + ".license as L on SL.license_id = L.license_id " +
	    						"inner join " + listOfSchemas[i] + ".user_host as UH on PUF.user_host_id = UH.user_host_id " +
	    						"where hostname_portnumber in (" + objUtilities.strRegularExpressionForLicenseServers + ") and " +
	    						"product in (" + objUtilities.strRegularExpressionForProducts + ") and token_count >= 0 and time_of_day >= TIMESTAMP_FORMAT('" + objUtilities.strStartDate + "', 'YYYY-MM-DD HH24:MI:SS') " +
	    						"and time_of_day < TIMESTAMP_FORMAT('" + objUtilities.strEndDate + "', 'YYYY-MM-DD HH24:MI:SS') ";
	    	
	    				if(i < listOfSchemas.length - 1)
	    				{
	    					strQuery += " UNION ";
	    				}
    				}
    				
    				strQuery += " order by username, product, role_name ";
    			}
    			else
    			{
    				for(int i = 0; i< listOfSchemas.length; i++)
    				{
	    				strQuery += "select LOWER(username) as username, product, role_name, time_of_day, license_hours , product_usage_hours " +
	    						"from " + listOfSchemas[i] + ".per_user_fact as PUF inner join " + listOfSchemas[i] + ".served_license as SL on PUF.served_license_id = SL.served_license_id " +
	    						"inner join " + listOfSchemas[i] + ".license as L on SL.license_id = L.license_id " +
	    						"inner join " + listOfSchemas[i] + ".user_host as UH on PUF.user_host_id = UH.user_host_id " +
	    						"where hostname_portnumber in (" + objUtilities.strRegularExpressionForLicenseServers + ") and " +
	    						"product in (" + objUtilities.strRegularExpressionForProducts + ") and token_count >= 0 and time_of_day >= TIMESTAMP_FORMAT('" + objUtilities.strStartDate + "', 'YYYY-MM-DD HH24:MI:SS') " +
	    						"and time_of_day < TIMESTAMP_FORMAT('" + objUtilities.strEndDate + "', 'YYYY-MM-DD HH24:MI:SS') ";
	    	
	    				if(i < listOfSchemas.length - 1)
	    				{
	    					strQuery += " UNION ";
	    				}
    				}
    				
    				strQuery += " order by username, product, role_name ";
    			}
    		}
    		else if(9 == iMetric)
    		{
    			// The select list and filters match the token-value query above. The only
    			// difference is that time_of_day is also in the ORDER BY, so rows within a user,
    			// product and role come out in time order.
    			if(objUtilities.isUserNameCaseSensitive())
    			{
    				for(int i = 0; i< listOfSchemas.length; i++)
					{
	    				strQuery += "select username, product, role_name, time_of_day, license_hours , product_usage_hours " +
	    						"from " + listOfSchemas[i] + ".per_user_fact as PUF inner join " + listOfSchemas[i] + ".served_license as SL on PUF.served_license_id = SL.served_license_id " +
	    						"inner join " + listOfSchemas[i] + ".license as L on SL.license_id = L.license_id " +
	    						"inner join " + listOfSchemas[i] + ".user_host as UH on PUF.user_host_id = UH.user_host_id " +
	    						"where hostname_portnumber in (" + objUtilities.strRegularExpressionForLicenseServers + ") and " +
	    						"product in (" + objUtilities.strRegularExpressionForProducts + ") and token_count >= 0 and time_of_day >= TIMESTAMP_FORMAT('" + objUtilities.strStartDate + "', 'YYYY-MM-DD HH24:MI:SS') " +
	    						"and time_of_day < TIMESTAMP_FORMAT('" + objUtilities.strEndDate + "', 'YYYY-MM-DD HH24:MI:SS')";
	    	
	    				if(i < listOfSchemas.length - 1)
	    				{
	    					strQuery += " UNION ";
	    				}
					}
    				
    				strQuery += " order by username, product, role_name, time_of_day ";
    			}
    			else
    			{
    				for(int i = 0; i< listOfSchemas.length; i++)
					{
	    				strQuery += "select LOWER(username) as username, product, role_name, time_of_day, license_hours , product_usage_hours " +
	    						"from " + listOfSchemas[i] + ".per_user_fact as PUF inner join " + listOfSchemas[i] + ".served_license as SL on PUF.served_license_id = SL.served_license_id " +
	    						"inner join " + listOfSchemas[i] + ".license as L on SL.license_id = L.license_id " +
	    						"inner join " + listOfSchemas[i] + ".user_host as UH on PUF.user_host_id = UH.user_host_id " +
	    						"where hostname_portnumber in (" + objUtilities.strRegularExpressionForLicenseServers + ") and " +
	    						"product in (" + objUtilities.strRegularExpressionForProducts + ") and token_count >= 0 and time_of_day >= TIMESTAMP_FORMAT('" + objUtilities.strStartDate + "', 'YYYY-MM-DD HH24:MI:SS') " +
	    						"and time_of_day < TIMESTAMP_FORMAT('" + objUtilities.strEndDate + "', 'YYYY-MM-DD HH24:MI:SS') ";
	    	
	    				if(i < listOfSchemas.length - 1)
	    				{
	    					strQuery += " UNION ";
	    				}
					}
    				
    				strQuery += " order by username, product, role_name , time_of_day ";
    			}
    		
    		}

    		// The statement and its type are set on the manager first. execute() is then called
    		// inside the matching branch below, and its result is cast to CachedRowSetImpl for the
    		// setup method.
    		licenseDataManager.setStatement(strQuery);
    		licenseDataManager.setStatementType(DatabaseStatementType.SELECT);

    		st_logger.debug("The query to be executed is as follows.");
    		st_logger.debug(strQuery);

    		// The same numeric code picks the setup method, so each code has to match the columns
    		// its query branch selected. For code 0 no branch runs and strResponse stays empty.
    		if(1 == iMetric)
    		{
    			strResponse = objUtilities.setupLicenseDetailsData((CachedRowSetImpl) licenseDataManager.execute(), strUserName);
    		}
    		else if(3 == iMetric)
    		{
    			strResponse = objUtilities.setupChargebackData((CachedRowSetImpl) licenseDataManager.execute(), strUserName);
    		}
    		else if(5 == iMetric)
    		{
    			strResponse = objUtilities.setupPeakUsageData((CachedRowSetImpl) licenseDataManager.execute(), strUserName);
    		}
    		else if(6 == iMetric)
    		{
    			strResponse = objUtilities.setupUserBasedData((CachedRowSetImpl) licenseDataManager.execute(), strUserName);
    		}
    		else if(8 == iMetric)
    		{
	    		strResponse = objUtilities.setupTokenValueData((CachedRowSetImpl) licenseDataManager.execute(), strUserName);
    		}
    		else if(9 == iMetric)
    		{
    			strResponse = objUtilities.setupUserCountData((CachedRowSetImpl) licenseDataManager.execute(), strUserName);
    		}

    		st_logger.trace(strResponse);

    		if(1 != iMetric) //license details have no data duration to localize
    		{
    			// This runs after the setup method and before the parameter write, which passes
    			// the localized start and end date fields.
    			objUtilities.localizeDataDurationTime();
    		}

			//writing last successful params to a file
			WriteReportParameters writeReportParameters = new WriteReportParameters();
			// This is reached only when every earlier step in the try block succeeded. The license
			// server values are copied from the map into a new list before being written.
			writeReportParameters.writeParametersToATextFile(strUserName, objUtilities.strReportDefinitionName, objUtilities.iTimeInMS, new ArrayList<String>(objUtilities.mapLicenseServerHostAndUserGivenNames.values()), objUtilities.strarrListOfProducts, iMetric, objUtilities.strListOfLicenseTypes, objUtilities.strFrequency, objUtilities.strEffectiveLocalizedStartDate, objUtilities.strEffectiveLocalizedEndDate, objUtilities.objRequestLocale);
    	}
    	catch(Exception e)
    	{
    		st_logger.error("An unknown error has occurred.");
    		st_logger.error(e.getMessage(), e);
    	}
    	finally
    	{
    		// Releasing in finally returns the manager to the pool even when the query or a setup
    		// method throws, using the same user-based key it was obtained with.
    		LicenseDataManagerPool.getInstance().releaseManager("Reporting" + strUserName);
    	}

    	st_logger.trace("Leaving the method");

    	// On a caught exception this returns whatever strResponse held at that point, which is the
    	// initial empty string if the failure came before a setup method returned.
    	return strResponse;
	}
}
