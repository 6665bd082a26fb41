/*
 * Static checks for request headers, query strings, parameters, file paths, URLs and command
 * arrays. Each check stands alone, and they share only the logger. Most return the input unchanged
 * when it passes and null when it fails, so callers test for null; isValidRequest and isValidURL
 * answer with a boolean instead. Both path checks accept a path only when it starts with
 * ARTUtilities.homePath as text and also stays under it after normalizing.
 */
package com.ibm.rcl.serverAdmin.util;

import com.ibm.rcl.utilities.ARTUtilities;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class URLValidator {

	private static final Logger st_logger = LogManager
			.getLogger(URLValidator.class);


	public static boolean isValidRequest(HttpServletRequest req) {
		String referer = req.getHeader("referer");
		st_logger.debug("isValidRequest Referrer : "+referer);
		if(referer!=null){
			st_logger.debug("Referrer header is not null");
			if(isTrustedReferer(referer, req)){
				st_logger.debug("Referrer has the index rcladmin");
				return true;
			}else{
				st_logger.debug("Http request is not valid");
				return false;
			}
		}else{
			st_logger.debug("Referrer header is null");
			return false;
		}
	}
	
	private static boolean isTrustedReferer(String referer, HttpServletRequest req) {
		try {
			URL refUrl = new URL(referer);
			return refUrl.getHost().equalsIgnoreCase(req.getServerName())
					&& refUrl.getPath().indexOf("rcladmin")!=-1;
		} catch (MalformedURLException e) {
			return false;
		}
	}
	
	/**
	 * Any exception, such as the one new File throws on null input, is logged and gives null.
	 */
	public static String fileValidator(String inputFile) {
		try {

			st_logger.debug("File Validator " + inputFile);
			
			File f = new File(inputFile);
			String retStr = null;
			
			if(f.exists()){
				
				String PATH_URL = ARTUtilities.homePath;
				st_logger.debug("PATH_URL " + PATH_URL);
				// The text prefix alone is not enough: with home /opt/rcl/, the path
				// /opt/rcl/../etc/passwd starts with it but normalizes to /etc/passwd, so
				// isWithinBase rejects it.
				if (inputFile.startsWith(PATH_URL) && isWithinBase(inputFile, PATH_URL)) {
					retStr = inputFile;
					st_logger.debug("Input file is valid");
				} else {
					st_logger.info("Input file is invalid");
				}
			}else{
				st_logger.info("Input file is invalid");
			}
			return retStr;

		} catch (Exception e) {
			st_logger.error("Exception while validating file path", e);
			st_logger.info("Input file is invalid");
			return null;
		}
		
	}
	/**
	 * Makes the same two home checks as fileValidator but skips the existence test, so it also
	 * accepts paths not yet created.
	 */
	public static String filePathValidator(String inputFile) {
		try {

			st_logger.debug("File Path Validator " + inputFile);
			
			String retStr = null;
			String PATH_URL = ARTUtilities.homePath;
			st_logger.debug("PATH_URL " + PATH_URL);
			if (inputFile.startsWith(PATH_URL) && isWithinBase(inputFile, PATH_URL)) {
				retStr = inputFile;
				st_logger.debug("Input file path is valid");
			} else {
				st_logger.info("Input file path is invalid");
			}
		
			return retStr;

		} catch (Exception e) {
			st_logger.error("Exception while validating file path", e);
			st_logger.info("Input file path is invalid");
			return null;
		}
		
	}
	
	/**
	 * Relative paths are resolved against the working directory first; Path.startsWith compares
	 * whole name elements, so /opt/rclx/f is not within /opt/rcl.
	 */
	private static boolean isWithinBase(String inputFile, String basePath) {
		Path base = Paths.get(basePath).toAbsolutePath().normalize();
		Path target = Paths.get(inputFile).toAbsolutePath().normalize();
		return target.startsWith(base);
	}
	
	public static boolean isValidURL(String pUrl){
		
		 URL u = null;
		    try {
		        u = new URL(pUrl);
		    } catch (MalformedURLException e) {
		        return false;
		    }

		    try {
		        // URL accepts some strings that URI does not, such as a path with a space, so
		        // toURI is the stricter second test.
		        u.toURI();
		    } catch (URISyntaxException e) {
		        return false;
		    }

		    return true;
		    
	}
	
	public static String getValidURL(String pUrl){
		
		 URL u = null;
		    try {
		        u = new URL(pUrl);
		    } catch (MalformedURLException e) {
		        return null;
		    }

		    try {
		        u.toURI();
		        return pUrl;
		    } catch (URISyntaxException e) {
		        return null;
		    }

		    
	    
	}
	
	public static String[] verifiedExecCmd(String[] cmd) {		
		st_logger.debug(" inside verifiedExecCmd "  );
		
		// Only arrays of exactly two elements are considered, and only the second one is
		// inspected; it passes when it contains performCustomSetup.sh anywhere, and the array is
		// returned as given.
		if (cmd.length != 2) {			
			st_logger.debug("Command Array is not equal to 2 "  );			
			return null;
		}
		
		String tmpCmd = cmd[1];
		st_logger.debug(" Command to be verified  " + tmpCmd);
		
		if (tmpCmd.indexOf("performCustomSetup.sh") != -1) {
			st_logger.debug(" Command is verified");
			return cmd;
		} else {
			st_logger.debug(" Command is not verified");
			return null;
		}
		
	}
	
	public static String getValidatedQuery(HttpServletRequest request){
		
		String cquery = request.getQueryString();
		
		if(cquery != null) {
			// Lower-casing makes the match ignore case, so %3C is caught as well as %3c; a passing
			// query is returned in its original case.
			String query = cquery.toLowerCase();
			st_logger.debug("query : "+query);
			if(query.indexOf("alert")!=-1 || 
					query.indexOf("script")!=-1 ||
					query.indexOf("window")!=-1 ||
					query.indexOf("location")!=-1 ||
					 query.indexOf("mouseover")!=-1 ||
					query.indexOf("onclick")!=-1 ||
					query.indexOf("<")!=-1 ||
					query.indexOf("%3c")!=-1){
				return null;
			}else{
				return cquery;
			}
		} 
		return null;	
	}
	
	public static String getValidatedParam(HttpServletRequest request, String param){

		// Only alert and script are looked for here; a missing parameter gives null, like a null
		// request or name.
		if(request == null || param == null) {
			st_logger.debug("Request or param is null. Returning null.");
			return null;
		} else {
			String paramValue = request.getParameter(param);
			st_logger.debug("query : "+paramValue);
			if(null != paramValue){
				String lowerValue = paramValue.toLowerCase();
				if(lowerValue.indexOf("alert")!=-1 || 
						lowerValue.indexOf("script")!=-1){
					st_logger.error("Description had script contents.");
					return null;
				}
				return paramValue;
			}else{
				st_logger.error("Description had script contents.");
				return null;
			}
		}
	
	}
	
	public static String validateFullName(String input) {
		
		if (input == null){
			return null;
		}
		
		st_logger.debug("Input String " + input);
		// Each ^ inside the brackets is a literal, so every character except $ # ! & * ( ) + = / ,
		// . and ^ is allowed, and the lookahead rejects alert, script or iframe anywhere. For
		// example, "ab cd" passes, "a.b" fails, and "" passes.
		String regexStr = "^(?![^$^#^!^&^*^(^)^+^=^/^,^.]*(alert|script|javascript|iframe))[^$^#^!^&^*^(^)^+^=^/^,^.]*$";
		
		if (input.toLowerCase().matches(regexStr)) {
			st_logger.debug("Input string is verified correctly.");
			return input;
		} else {
			return null;
		}
	}
	/**
	 * Traced: a%20b+c becomes a#PLUS#b+c, decoding turns its plus into a space, and the
	 * placeholder becomes a plus, giving a+b c. Any #PLUS# already in the input also ends up as a
	 * plus, and a bad escape such as %zz is logged and gives null.
	 */
	public static String handlePlusEncoding(String inputParam) {
		
		String result = null;
		
		try {
			// %20 is swapped for a placeholder before decoding so that it ends up as a plus sign.
			
			inputParam = inputParam.replaceAll("%20", "#PLUS#");
			inputParam = URLDecoder.decode(inputParam, "UTF-8");
			inputParam  = inputParam.replaceAll("#PLUS#", "+");
			result = inputParam;
		} catch (Exception e) {	
			
			st_logger.error("RCL_ADMIN_ERROR", e);
			st_logger.debug("Error while handling the plus encoding");
		}
		return result;
	}
	
}
