package com.ibm.rcl.reporting.dataProviders;

import com.ibm.rcl.data.DatabaseStatementType;
import com.ibm.rcl.data.LicenseDataManager;
import com.ibm.rcl.data.LicenseDataManagerPool;
import com.ibm.rcl.reporting.util.InputValidator;
import com.sun.rowset.CachedRowSetImpl;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping(value = "/reporting/servlets/GetProducts")
public class GetProducts extends HttpServlet
{
private static final long serialVersionUID = 1L;

/**
 * 
 * This methods gets the list of products from the database. The license servers for which the products are requested are sent by the
 * client as the values of the query string parameters. This method processes the query string to extract the license server names. It
 * then constructs the SELECT SQL query using those license server names. This SELECT SQL query is then sent to the database and the
 * response from the database is sent back as a JSON array in the servlet response.
 * 
 */
@RequestMapping(method = {RequestMethod.GET})
public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
{
	try
	{
		st_logger.trace("Entering the method");
		
		//Begin: Determine the list of license servers
		String strLicenseServer = null;
		String strListOfLicenseServers = "";
		
		st_logger.debug("The query string sent by the client is as follows.");
		String strQueryString = request.getQueryString();
		st_logger.debug(strQueryString);
		
		//Parse the query string
		String[] strListOfParameters = strQueryString.split("&");
		
		//Extract the name of the license server from the first parameter
		strLicenseServer = strListOfParameters[0].split("=")[1];
		st_logger.debug("Server 0 :- " + strLicenseServer);
		strListOfLicenseServers = strListOfLicenseServers + "'" + strLicenseServer.replace("'", "''") + "'";
		
		//Extract the name of the license servers from the remaining parameters
		for(int iLoopCounter = 1; iLoopCounter < strListOfParameters.length; iLoopCounter++)
		{
			strLicenseServer = strListOfParameters[iLoopCounter].split("=")[1];
			strListOfLicenseServers = strListOfLicenseServers + ", '" + strLicenseServer.replace("'", "''") + "'";
		}
		
		st_logger.debug("The SQL expression for the license servers is as follows.");
		st_logger.debug(strListOfLicenseServers);
		//End: Determine the list of license servers
		
		st_licenseDataManager = LicenseDataManagerPool.getInstance().getManager("Reporting" + request.getSession().getId());
		
		String[] listOfSchemas = st_licenseDataManager.getListOfSchemas();
		String strQuery = "";
		
		for(int i = 0; i < listOfSchemas.length; i++)
		{
			strQuery = strQuery + "select "+ listOfSchemas[i] +".license.product as Product from "+listOfSchemas[i]+".license"  + 
							" join "+listOfSchemas[i]+".served_license on "+listOfSchemas[i]+".license.license_id = "+listOfSchemas[i]+".served_license.license_id" +
							" and "+listOfSchemas[i]+".served_license.hostname_portnumber in (" + strListOfLicenseServers + ")" +
							" where "+listOfSchemas[i]+".license.feature != 'null' and Product!='null'";
			if(i<listOfSchemas.length-1)
				strQuery += " UNION ";
		}
		strQuery= strQuery + " order by product";
			
		st_licenseDataManager.setStatement(strQuery);
	    st_licenseDataManager.setStatementType(DatabaseStatementType.SELECT);
	    
	    st_logger.debug("The query to be executed is as follows.");
	    st_logger.debug(strQuery);
	    
	    //Execute the SELECT statement and get data from the database
	    CachedRowSetImpl crsFromDatabase = (CachedRowSetImpl)st_licenseDataManager.execute();
	    
        //Prepare the JSON array object that'll be sent as the servlet response.
	    JSONArray jsonarrProcessedResponse = new JSONArray();
		 
		if(null != crsFromDatabase)
		{
		    //Process the data fetched from the database and assign it to the Product JSON object and
		    //assign that object to the JSON array 
		    while (crsFromDatabase.next())
		    {
		    	
		    	String strProduct = inputValidator.validateProducts(crsFromDatabase.getString("Product"));
		    	st_logger.trace("Product = "+strProduct);
		    	if((strProduct!=null&&!strProduct.isEmpty()))
		    	{
			    	JSONObject jsonobjLicenseServer = new JSONObject();

			    	//Consider the value of the 'Product' parameter.....
			        jsonobjLicenseServer.put("Product", strProduct);
			        
			        jsonarrProcessedResponse.add(jsonobjLicenseServer);
		    	}
		    }//while loop
		    
		    //Close the CachedRowSet object
		    crsFromDatabase.close();
		    
		    //Check whether there is any data to be sent back to the client. If there are any product names, then send it back to the client.
	        if(null != jsonarrProcessedResponse.toString())
	        {
	            //Prepare the HTTP response header
	            response.setHeader("Content-type", "text/json; charset=UTF-8");
	            
	            OutputStream osResponse = response.getOutputStream();
	            osResponse.write(jsonarrProcessedResponse.toString().getBytes("UTF-8"), 0, jsonarrProcessedResponse.toString().getBytes("UTF-8").length);
	            osResponse.flush();
	            osResponse.close();
	            
	            st_logger.debug("Ready to send the response back to the client.");
	        }
		}//If ret set contains data
		else
		{	
            st_logger.info("There has been no response from the database.");
            st_logger.info("CRALUR0001I :- No license server data is available in the database.");
		}
	}
	catch (JSONException jsone) 
	{
		st_logger.error("A JSON error has occurred.");
		st_logger.error(jsone.getMessage(), jsone);
	}
	catch(Exception e)
	{
		st_logger.error("An unknown error has occurred.");
		st_logger.error(e.getMessage(), e);
	}
	LicenseDataManagerPool.getInstance().releaseManager("Reporting"+ request.getSession().getId());
	st_logger.trace("Leaving the method");
}

private static final Logger st_logger = LogManager.getLogger(GetProducts.class.getName());
private static LicenseDataManager st_licenseDataManager = null;
private InputValidator inputValidator = new InputValidator();
}
