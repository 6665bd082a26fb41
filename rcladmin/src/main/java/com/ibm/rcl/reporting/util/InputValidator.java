package com.ibm.rcl.reporting.util;

import com.ibm.rcl.utilities.ARTUtilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringEscapeUtils;

/**
 * This class shall have some utility functions related to reporting only.
 */
public class InputValidator
{

	/**
	 * This method can be used whenever a product name needs to be validated. A product name can be a valid product name which needs to be kept as it is. It can also be an invalid product name say <tt>&lt;script&gt;&lt;br&gt;</tt> in which case the product name must
	 * be completely replaced by an empty string. This method determines whether any of the two has been passed in as the strProduct parameter and accordingly either returns it as it is, or decides it to be invalid, in which case it returns an empty string
	 * 
	 * @param strProduct
	 *            This is the product name that is being validated
	 * @return The method returns the strProduct as it has been received if it is valid, otherwise it completely replaces the strProduct by an empty string and returns empty string. In case it cannot validate the given product by some error condition, it will
	 *         return an empty string. A null product yields null
	 */
	public synchronized String validateProducts(String strProduct)
	{
		st_logger.trace("Entering the method");
		// Product can never be null, if it is NULL, then, the product is invalid.
		if (null == strProduct)
			return null;
		String strValidatedProduct = strProduct;
		try
		{
			// The file is read on the first successful call only and is kept for all later calls,
			// so edits to it are not seen until the class is reloaded. After a read error the
			// field stays null and the next call tries again.
			if (null == st_strarrListOfProducts)
			{
				String strPathToPropertiesFile = ARTUtilities.homePath + File.separator + "conf" + File.separator + "rcladmin" + File.separator + "featureToProduct.properties";
				st_logger.debug("The absolute path to the properties file is as follows.");
				st_logger.debug(strPathToPropertiesFile);
				st_strarrListOfProducts = StringEscapeUtils.unescapeJava(FileUtils.readFileToString(new File(strPathToPropertiesFile), "UTF-8"));
			}
			st_logger.debug("The product being validated is :- " + strProduct);
			// The whole file text is searched, not the product names alone, so any substring of
			// the file is accepted, whether it comes from a key or a value. An empty product
			// matches at index 0 and is kept.
			if (-1 == st_strarrListOfProducts.indexOf(strProduct))
				strValidatedProduct = "";
		}
		catch (FileNotFoundException fnfe)
		{
			st_logger.error("The properties file has not been found.", fnfe);
			// A read error gives an empty string, the same answer as an unknown product.
			return "";
		}
		catch (IOException e)
		{
			st_logger.error("An IO error has occurred.", e);
			return "";
		}
		st_logger.trace("Leaving the method");
		return strValidatedProduct;
	}

	/**
	 * To validate the metric sterotypes param and that it contains valid values only.
	 * 
	 * @param metricSterotypes
	 *            The metric sterotypes received.
	 * @return The validated string. Else null if invalid string received.
	 */
	public synchronized String validateMetricSterotypes(String metricSterotypes)
	{
		st_logger.trace("Validating metric flavours");
		if (null == metricSterotypes)
		{
			st_logger.debug("metric sterotypes param not found.");
			return null;
		}
		// The trimmed value is what gets returned, so " includeRole " comes back as "includeRole".
		// Only that word, in any case, or an empty value passes. Anything else gives null, as a
		// missing parameter does.
		metricSterotypes = metricSterotypes.trim();
		if (metricSterotypes.equalsIgnoreCase("includeRole"))
		{
			st_logger.trace("includeRole found");
		}
		else if (!metricSterotypes.isEmpty())
		{
			st_logger.error("Invalid metric flavours provided. " + metricSterotypes);
			return null;
		}
		else
		{
			st_logger.trace("No metric flavours provided.");
		}
		st_logger.debug("Valid metric flavours: " + metricSterotypes);
		return metricSterotypes;
	}

	/**
	 * A static member variable to store the names of the different products of which to display usage.
	 */
	private static String									st_strarrListOfProducts	= null;

	/** The logger for the class. */
	private static final org.apache.logging.log4j.Logger	st_logger				= org.apache.logging.log4j.LogManager.getLogger(InputValidator.class);
}
