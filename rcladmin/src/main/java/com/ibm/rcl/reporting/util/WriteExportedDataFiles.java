package com.ibm.rcl.reporting.util;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Locale;

import javax.annotation.Resource;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * 
 * Servlet that writes exported report data in the requested format
 */
@Controller
@RequestMapping( "/reporting/servlets/WriteExportedDataFiles" )
public class WriteExportedDataFiles extends HttpServlet  
{
	@Autowired
	@Resource
	private Environment environment;
	
	private Utilities objUtilities;
	/**
	 * The serialVersionUID
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Default constructor.
	 */
	public WriteExportedDataFiles( ) 
	{
		super( );
		objUtilities = new Utilities( );
	}

	/**
	 * This method will accept the incoming request from the client,
	 * parse the needed arguments and then have the exported data
	 * converted to the needed format
	 * 
	 * @param request the incoming request from client
	 * 			containing the needed parameters
	 * @param response the HttpServletResponse object where a failure
	 * 			status would be set for the user interface / client
	 * 
	 * @throws ServletException
	 * @throws IOException
	 * 
	 */
	@RequestMapping( method=RequestMethod.POST)
	protected void doPost( HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		try
		{
			st_logger.trace( "Entering the method" );
			
			String strFileName = URLDecoder.decode( request.getParameter( "Name" ), "UTF-8" );
			
			if( !isPlainFileName( strFileName ) )
			{
				throw new IllegalArgumentException( "The file name must not contain a path." );
			}
			
			//File type could either be csv or tsv or json
			String strFileExtension = URLDecoder.decode( request.getParameter( "Type" ), "UTF-8" );

			/**
			 * Username of the current user, read from the session
			 */
			String strUserName = request.getSession( ).getAttribute( "Username" ).toString( );
            
            /**
             * Name of the metric that is being exported
             */
            String strMetric = URLDecoder.decode( request.getParameter( "Metric" ), "UTF-8" );
                        
            /**
             * Locale code used for internationalization of resource bundle files
             */
            String strLocaleCode = URLDecoder.decode( request.getParameter( "Locale_Code" ), "UTF-8" );
            
            String strReportType = null;
            if( null != request.getParameter( "ReportType" ) )
            {
            	strReportType = URLDecoder.decode( request.getParameter( "ReportType" ), "UTF-8" );
            }
            
            String strReportBasedOnCLMRoles = request.getParameter( "IsReportBasedOnCLMRoles" );
                                      
			writeDataForReports( strUserName, strFileName, strFileExtension, strMetric, 
					strLocaleCode, strReportType, strReportBasedOnCLMRoles );
		}
		catch( Exception ex )
		{			
			st_logger.error( "CRALUR0010E :- A file containing exported data could not be created." );
			st_logger.error(ex.getMessage(),ex);
            response.setStatus(500);
		}
		st_logger.trace( "Leaving the method" );
	}
	
	/**
	 * This method will convert the exported data to CSV, TSV or JSON
	 * depending on the requested file extension
	 */
	private void writeDataForReports( String strUserName, String strFileName, 
			String strFileExtension, String strMetric, String strLocaleCode, 
			String strReportType, String strReportBasedOnCLMRoles ) throws Exception
	{
		try
		{
			st_logger.trace( "Entering the method" );
                        
            Utilities objUtilities = new Utilities( );
            objUtilities.setBaseLanguageFromLocaleCode( strLocaleCode );
				      
            objUtilities.objRequestLocale = new Locale( objUtilities.strBaseLanguage, objUtilities.strVariantLanguage );
                        
            if( null != strReportBasedOnCLMRoles )
            {
            	objUtilities.setJazzRoleInformationNeededFlag( true );
            }
            else
            {
            	objUtilities.setJazzRoleInformationNeededFlag( false );
            }
			
			/**
			 * Chargeback metrics:
			 * 
			 * 1. Group Level Chargeback
			 * 2. Product Level Chargeback
			 * 3. User Level Chargeback
			 * 
			 */
			
			if( strMetric.equals( "Group_Level_Chargeback" ) || 
				strMetric.equals( "Product_Level_Chargeback" ) || 
				strMetric.equals( "User_Level_Chargeback" ) )
			{
				if( strFileExtension.equals( "csv" ) )
				{
					st_logger.debug( "Trying to save the exported data in a CSV/TSV" );
					objUtilities.convertXMLToCSVTSV( strFileName + "_Attachment", "csv", ",",
							strUserName, objUtilities.objRequestLocale, strReportType );
				}
				else if( strFileExtension.equals( "tsv" ) )
				{
					st_logger.debug( "Trying to save the exported data in a CSV/TSV" );
					objUtilities.convertXMLToCSVTSV( strFileName + "_Attachment", "tsv", "\t",
							strUserName, objUtilities.objRequestLocale, strReportType );	
				}
				else if( strFileExtension.equals( "json" ) )
				{
					st_logger.debug( "Trying to save the exported data in a JSON" );
					objUtilities.convertXMLToJSON( strFileName + "_Attachment", strUserName, strReportType );
				}
			}	
			/**
			 * All the other reporting metrics
			 */
			else
			{
				if( strFileExtension.equals( "csv" ) )
				{
					st_logger.debug( "Trying to save the exported data in a CSV/TSV" );
					objUtilities.convertXMLToCSVTSV( strFileName + "_Attachment", "csv", ",",
							strUserName, objUtilities.objRequestLocale, strReportType );
				}
				else if( strFileExtension.equals( "tsv" ) )
				{
					st_logger.debug( "Trying to save the exported data in a CSV/TSV" );
					objUtilities.convertXMLToCSVTSV( strFileName + "_Attachment", "tsv", "\t",
							strUserName, objUtilities.objRequestLocale, strReportType );	
				}
				else if( strFileExtension.equals( "json" ) )
				{
					st_logger.debug( "Trying to save the exported data in a JSON" );
					objUtilities.convertXMLToJSON( strFileName + "_Attachment", strUserName, strReportType );
				}
			}
		}
		catch ( Exception ex )
		{
			st_logger.error( "An unknown error has occurred." );
			st_logger.error(ex.getMessage(),ex);
			
			throw ex;
		}
		st_logger.trace( "Leaving the method" );		
	}
	
	/**
	 * Checks that the given name is a single file name without any
	 * directory part
	 */
	private static boolean isPlainFileName( String strName )
	{
		return strName.indexOf( '/' ) < 0 && strName.indexOf( '\\' ) < 0 && strName.indexOf( '\0' ) < 0;
	}
	
    private static final Logger st_logger = LogManager.getLogger( WriteExportedDataFiles.class );
}
