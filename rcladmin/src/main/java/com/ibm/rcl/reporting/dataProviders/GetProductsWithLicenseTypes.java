package com.ibm.rcl.reporting.dataProviders;

import com.ibm.rcl.data.DatabaseStatementType;
import com.ibm.rcl.data.LicenseDataManager;
import com.ibm.rcl.data.LicenseDataManagerPool;
import com.ibm.rcl.reporting.util.Utilities;
import com.sun.rowset.CachedRowSetImpl;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping(value = "/reporting/servlets/GetProductsWithLicenseTypes")
public class GetProductsWithLicenseTypes extends HttpServlet
{
private static final long serialVersionUID = 1L;

/**
 * 
 * This methods gets the products and their token counts from the database.
 * As the response from the database is received, it is processed and XML is prepared from that response. The prepared XML is then
 * sent back to the client as the servlet response.
 * 
 */
@RequestMapping(method = {RequestMethod.GET})
public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
{
	try
	{
		st_logger.trace("Entering the method");

		st_licenseDataManager = LicenseDataManagerPool.getInstance().getManager("Reporting"+ request.getSession().getId());
		
		String[] listOfSchemas = st_licenseDataManager.getListOfSchemas();
		String strQuery = "";
		
		//Construct the query using token count
		for(int i = 0; i < listOfSchemas.length; i++)
		{
			strQuery = strQuery + "select distinct product, token_count"  +
					" from "+listOfSchemas[i]+".license "
					+ "where token_count != -3 and product!='null'";
			if(i<listOfSchemas.length-1)
				strQuery += " UNION ";
		}
		strQuery = strQuery + " order by product, token_count ";
		
		st_licenseDataManager.setStatement(strQuery);
	    st_licenseDataManager.setStatementType(DatabaseStatementType.SELECT);
	    
	    st_logger.debug("The query to be executed is as follows.");
	    st_logger.debug(strQuery);
	    
	    //Execute the SELECT statement and get data from the database
	    CachedRowSetImpl crsFromDatabase = (CachedRowSetImpl)st_licenseDataManager.execute();
		 
	    //Check whether this query returned any results
	    if(null != crsFromDatabase)
	    {
	    	//Match the products with their license types and rates per unit
	        String strResponse = this.matchProductsAndCosts(crsFromDatabase);
	        if(null != strResponse)
	        {
	           //Prepare the HTTP response header
	            response.setHeader("Content-type", "text/xml; charset=UTF-8");
	            
	            OutputStream osResponse = response.getOutputStream();
	            osResponse.write(strResponse.toString().getBytes("UTF-8"), 0, strResponse.toString().getBytes("UTF-8").length);
	           	            
		        osResponse.flush();
		        osResponse.close();
	            
	            st_logger.debug("Ready to send the response back to the client.");
	        }
	        
	    }//If the return set contains data
	    else
	    {
	          st_logger.error("There has been no response from the database.");
	    }
	}
	catch(Exception ex)
	{
	    st_logger.error("An unknown error has occurred.");
	    st_logger.error(ex.getMessage(), ex);
	}
	LicenseDataManagerPool.getInstance().releaseManager("Reporting"+ request.getSession().getId());
	st_logger.trace("Leaving the method");
}

/**
 * 
 * This method gets the data from the database in the form of a CachedRowSet.
 * This CachedRowSet is then processed so as to form products and their license types.
 * 
 * @param crsFromDatabase - CachedRowSet
 * 
 * @return - The refined XML containing the products and their license types in an XML format.
 * 
 */
private String matchProductsAndCosts(CachedRowSetImpl crsFromDatabase)
{
	String strRefinedXML = null;
	
	try
	{
        //The array List used to store the list of products gotten from the database
        ArrayList<String> strarrListOfProducts = new ArrayList<String>();
	
        //The array List used to store the list of licenses available for each product as per the data in the database
        ArrayList<String> strarrListOfLicenseTypes = new ArrayList<String>();
        
        //Traverse through the return set using a while loop till there is a record in return set
        while(crsFromDatabase.next())
        {
            //Get the token count for which execution is taking place in this cycle and store it
            int iLicenseType = crsFromDatabase.getInt("token_count");
            if(-2 <= iLicenseType)
            	strarrListOfProducts.add(crsFromDatabase.getString("product"));
            if(0<=iLicenseType)
            	strarrListOfLicenseTypes.add("Tokens");
            else if(-1==iLicenseType)
            	strarrListOfLicenseTypes.add("Floating - Rational License Key Server");
            else if(-2==iLicenseType)
            	strarrListOfLicenseTypes.add("Floating - Collaborative Lifecycle Management");
        }//while(crsFromDatabase.next())
        
        //Start preparing the XML document that would be sent to the client
        Document docProductCostData = null;

        //Create the 'Refined_Data' element
        Element elemRefinedData = new Element("Refined_Data");
        docProductCostData = new Document(elemRefinedData);
        
        //Load the rates per unit keyed by product and license type
    	Map<String, String[]> mapProductLicenseTypeAndRatePerUnit = new HashMap<String, String[]>();
    	Utilities.loadProductLicenseTypeRatePerUnits(mapProductLicenseTypeAndRatePerUnit);    
            
        //Traverse through the array list and prepare Product-License type-Rate per unit sets
        for(int iLoopCounter = 0; iLoopCounter < strarrListOfProducts.size(); iLoopCounter++)
        {
            //Create a 'Record' element that will hold details about the license type and rate per unit of a specific product
            Element elemRecord = new Element("Record");
            
            //Create a 'Product' element that will hold the product name
            Element elemUserName = new Element("Product");
            elemUserName.setText(strarrListOfProducts.get(iLoopCounter));
            elemRecord.addContent(elemUserName);
            
            //Create a 'License_Type' element that will contain the license type
            Element elemLicenseType = new Element("License_Type");
            elemLicenseType.setText(strarrListOfLicenseTypes.get(iLoopCounter));
            elemRecord.addContent(elemLicenseType);
            
            //Create a 'Rate_Per_Unit' element that will contain the rate per unit
            Element elemRatePerUnit = new Element("Rate_Per_Unit");
            String strRatePerUnit = null;

            try
            {
            	strRatePerUnit = ((false==mapProductLicenseTypeAndRatePerUnit.isEmpty())?(mapProductLicenseTypeAndRatePerUnit.get(strarrListOfProducts.get(iLoopCounter)+strarrListOfLicenseTypes.get(iLoopCounter))[0]):("0.0"));
            }
            catch(Exception e)
            {
            	strRatePerUnit = "0.0";
            }
            
            elemRatePerUnit.setText(strRatePerUnit);
            
            elemRecord.addContent(elemRatePerUnit);
            
            docProductCostData.getRootElement().addContent(elemRecord);
        }

        //Create a 'Currency' element that will contain the currency in which the unit cost is provided by the administrator
        Element elemCurrency = new Element("Currency");
        elemCurrency.setText(((false==mapProductLicenseTypeAndRatePerUnit.isEmpty())?(mapProductLicenseTypeAndRatePerUnit.get("Currency")[0]):("USD")));
        
        docProductCostData.getRootElement().addContent(elemCurrency);

        //Convert the XML document to a string and assign that string to an XML string dedicated for refined XML
        XMLOutputter xmlOutputter = new XMLOutputter();
        xmlOutputter.setFormat(Format.getPrettyFormat());
        strRefinedXML = xmlOutputter.outputString(docProductCostData);
        
	}
    catch(Exception e)
    {
    	st_logger.error("An unknown error has occurred.");
    	st_logger.error(e.getMessage(), e);
    }
	
	return strRefinedXML;
}

private static final Logger st_logger = LogManager.getLogger(GetProductsWithLicenseTypes.class.getName());
private static LicenseDataManager st_licenseDataManager = null;
}
