/*
 * Saves the global product cost settings from a POST request as an XML file named
 * Global_Settings_Costs.xml in the Reports directory under RCLADMIN_HOME, creating that directory
 * first if needed. The request parameters are read as numbered groups (Product_n, Type_n, Rate_n)
 * plus one Currency value and are built into a JDOM tree with a costs root. The tree is then
 * pretty-printed as UTF-8 over any existing file. Any failure is logged and answered with status
 * 500 and no body.
 */
package com.ibm.rcl.reporting.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.annotation.Resource;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Servlet implementation class SaveGlobalCostSettings
 */
@Controller
@RequestMapping("/reporting/servlets/SaveGlobalCostSettings")
public class SaveGlobalCostSettings extends HttpServlet {

    /**
     * Supplies the RCLADMIN_HOME property that the Reports directory path is built from on each
     * request.
     */
    @Autowired
    @Resource
    private Environment environment;
    
    /*
     * *****************************************************************************
     * 
     * An object from the Log4J Logger class to be used for logging
     * 
     * *****************************************************************************
     */
    private final static Logger st_logger = LogManager.getLogger(SaveGlobalCostSettings.class);
	
    private static final long serialVersionUID = 1L;

    @RequestMapping(method = RequestMethod.POST)
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	try
    	{
    		st_logger.trace("Entering the method");

            st_logger.trace("Creating/Updating the Reports directory");

    		// The declaration for the required File
    		File fiReportsDirectory = new File(environment.getProperty("RCLADMIN_HOME") + File.separator + "Reports");

            // If the Reports directory doesn't exist, then create it
			if (!fiReportsDirectory.exists()){
				// If the directory cannot be created, the method returns at once with status 500,
				// so no settings file is written.
				if(!fiReportsDirectory.mkdirs())
				{
					response.setStatus(500);
		    		st_logger.debug("Ready to send the response back to the client.500 because Reports directory creation failed.");
            		st_logger.trace("Leaving the method");
					return;
				}
			}

            String strPathToGlobalCostSettingsFile = fiReportsDirectory.getCanonicalPath() + File.separator;

            // Construct the canonical path now
            strPathToGlobalCostSettingsFile = strPathToGlobalCostSettingsFile + "Global_Settings_Costs.xml";

            st_logger.debug("The canonical path to the Global Cost Settings file is :- " +strPathToGlobalCostSettingsFile);

    		Document docProductCostData = null;

    		Element elemCosts = new Element("costs"); 
    		docProductCostData = new Document(elemCosts);
    		// Each product adds three sibling elements to products, in the order name,
    		// license_type, rate. Products are not wrapped in their own element, so a reader must
    		// rely on this order to regroup them.
    		Element elemProducts = new Element("products"); 
    		docProductCostData.getRootElement().addContent(elemProducts);
    		int iLoopCounter = 0;
    		// Indexes are read from 0 upward and the loop stops at the first missing Product_n.
    		// For example, with Product_0, Product_1 and Product_3, only the first two products
    		// are saved.
    		while(null != request.getParameter("Product_"+iLoopCounter))
    	 	{
    			String strProduct = request.getParameter("Product_"+iLoopCounter).replace('+',' ');
    			// The '+' signs were turned into spaces on the line above, so "C++" would arrive
    			// here as "C  ". This restores the name: for example, "C++ Tools" becomes "C
    			// Tools" and then "C++ Tools" again.
    			strProduct = strProduct.replace("C  ", "C++");
    			st_logger.debug("Product = " +StringEscapeUtils.escapeJava(strProduct));
    			Element elemName = new Element("name"); 
        		elemName.setText(StringEscapeUtils.escapeJava(strProduct));
        		elemProducts.addContent(elemName);
    			Element elemLicenseType = new Element("license_type"); 
        		elemLicenseType.setText(request.getParameter("Type_"+iLoopCounter));
        		elemProducts.addContent(elemLicenseType);
    			st_logger.debug("License Type = " + request.getParameter("Type_"+iLoopCounter));
    			Element elemRatePerUnit = new Element("rate"); 
        		elemRatePerUnit.setText(request.getParameter("Rate_"+iLoopCounter));
        		elemProducts.addContent(elemRatePerUnit);
        		st_logger.debug("Rate = " + request.getParameter("Rate_"+iLoopCounter));
    			iLoopCounter++;
    	 	}	
    		// The currency is appended after products, so it is the second child of the costs
    		// root.
    		Element elemCurrency = new Element("currency"); 
    		elemCurrency.setText(request.getParameter("Currency"));
    		docProductCostData.getRootElement().addContent(elemCurrency);
    		st_logger.debug("Currency = " + request.getParameter("Currency") + iLoopCounter);
   			st_logger.trace("Constructing a XML Outputter");
   			XMLOutputter xmlOutputter = new XMLOutputter();

   			xmlOutputter.setFormat(Format.getPrettyFormat());
   			// Create a OutputStreamWriter object to write to the File object, and store the returned value in a Writer object
   			try (OutputStreamWriter oswWriter = new OutputStreamWriter(new FileOutputStream(new File(strPathToGlobalCostSettingsFile).getAbsoluteFile()), "UTF-8"))
   			{
   				// The FileOutputStream is opened without append, so each save replaces the whole
   				// file. Products left out of the request are therefore dropped from the stored
   				// settings.
   				xmlOutputter.output(docProductCostData, oswWriter);
   				// Close the Writer object
   				oswWriter.close();
   			}
		}
		catch(Exception e)
		{
    		// Errors are logged and not rethrown; the response status is set to 500.
    		st_logger.error("An unknown error has occurred.");
    		st_logger.error(e.getMessage(), e);
    		response.setStatus(500);
		}
		st_logger.trace("Leaving the method");
    }
}
