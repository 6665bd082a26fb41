/*
 * Handles a POST from the SMTP settings page and sends one test mail. It loads the submitted
 * server, credential, TLS and sender values into the shared SMTPServerSettingsBean singleton,
 * builds a localized message in the shared EmailSpecificationsBean singleton, and runs the mail
 * work horse once. The bean's test-connection flag is raised before the send and cleared in a
 * finally block, which also sets the reread flag. On success the response body is empty. On a mail
 * failure the stack trace text is matched against known phrases, a status token such as
 * CREDENTIALS_INVALID is written, and status 500 is set; any other failure also ends in 500.
 */
package com.ibm.rcl.reporting.util;

import com.ibm.rcl.reporting.actionperformers.ARTWorkHorseFactory;
import com.ibm.rcl.reporting.actionperformers.EnumARTAction;
import com.ibm.rcl.reporting.actionperformers.IARTWorkHorse;
import com.ibm.rcl.reporting.datamodel.EmailSpecificationsBean;
import com.ibm.rcl.reporting.datamodel.SMTPServerSettingsBean;
import com.ibm.rcl.utilities.ARTUtilities;
import com.ibm.rcl.utilities.GetResourcesFromBundles;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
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
 * Servlet that will create an SMTP session based on the provided
 * credentials and will send a test mail
 * 
 */
@Controller
@RequestMapping("/reporting/servlets/TestGlobalSMTPSettings")
public class TestGlobalSMTPSettings extends HttpServlet
{
    @Autowired
    @Resource
	private Environment environment;
   
	/**
	 * The serialVersionUID
	 */
	private static final long serialVersionUID = 1L; 

	/**
	 * This method will accept only a POST request that has
	 * various parameters defined in the settings page, which 
	 * will be used to send a test mail
	 * 
	 * @param request incoming HttpServletRequest object
	 * @param response the HttpServletResponse object where a successful 
	 * or a failure message to be sent to the user interface / client
	 * @throws ServletException
	 * @throws IOException
	 */
	@RequestMapping( method=RequestMethod.POST)
	protected void doPost( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException 
	{
		try
		{
			st_logger.trace( "Entering the method" );
            
			/* Parse out the parameters from the incoming request and set the same in the singleton bean */
			SMTPServerSettingsBean objSMTPBean = SMTPServerSettingsBean.getInstance( );
			
			objSMTPBean.setTestConnectionIndicator( true );
			
			objSMTPBean.setFQDN( request.getParameter( "FQDN" ) );
			// new Integer throws NumberFormatException for a missing or non-numeric Port, such as
			// "25a", which jumps to the outer catch and a 500 before any mail is attempted.
			objSMTPBean.setPort( new Integer( request.getParameter( "Port" ) ) );
			
			if( null != request.getParameter( "UserName" ) )
			{
				objSMTPBean.setUserName( request.getParameter( "UserName" ) );
			}
			else
			{
				// Setting null explicitly overwrites any user name left in the singleton by an
				// earlier request.
				objSMTPBean.setUserName( null );
			}	
			
			if( null != request.getParameter( "Password" ) )
			{
				objSMTPBean.setPassword( request.getParameter( "Password" ) );
			}
			else if( null != objSMTPBean.getUserName( ) && 0 != objSMTPBean.getUserName( ).length( ) )
			{
				/**
				 * No password was sent by the client, so the stored
				 * mail password is read on the server side, for the
				 * saved mail server and user name alone
				 */				
				boolean bIsSavedServer = String.valueOf( Utilities.readProperty( "RCLServerAdminConfiguration.properties", "FQDN" ) ).equalsIgnoreCase( objSMTPBean.getFQDN( ) ) &&
						String.valueOf( Utilities.readProperty( "RCLServerAdminConfiguration.properties", "UserName" ) ).equals( objSMTPBean.getUserName( ) );
				// The stored password is used only when the submitted FQDN equals the saved one
				// ignoring case and the user name matches exactly. For example, saved "mail1" and
				// submitted "MAIL1" with the same user qualifies, while any other user gets null.
				// When neither a password nor a user name is sent, the bean's current password is
				// left unchanged.
				objSMTPBean.setPassword( bIsSavedServer ? ARTUtilities.readPassword( "Mail" ) : null );
			}
			
			// A missing IsTLSRequired throws NullPointerException here and ends in the outer 500;
			// only the exact value "1" turns TLS on.
			if( request.getParameter( "IsTLSRequired" ).equals( "1" ) )
			{
				objSMTPBean.setTLSRequirement( true );
			}
			else
			{
				objSMTPBean.setTLSRequirement( false );
			}	
			
			// A null or empty result, which includes a name rejected by getVerifiedParam, falls
			// back to the fixed administrator sender name.
			if( ( getVerifiedParam(request, "SendersName") == null || getVerifiedParam(request, "SendersName").equals("") ) )
			{
				objSMTPBean.setSendersName( "RLKS Administration & Reporting Tool Administrator" );
			}
			else
			{
				objSMTPBean.setSendersName( getVerifiedParam(request, "SendersName") );
			}	
			
			objSMTPBean.setSendersEmailAddress( request.getParameter( "SendersMail" ) );
            
            Utilities objUtilities = new Utilities( );
            
            objUtilities.setBaseLanguageFromLocaleCode( request.getParameter( "Locale" ) );
            
            objUtilities.objRequestLocale = new Locale( objUtilities.strBaseLanguage,
                                                           objUtilities.strVariantLanguage );
            
            st_logger.debug( "Request Locale from the client = " + request.getParameter( "Locale" ) );
            st_logger.debug( "Request Locale computed = " + objUtilities.objRequestLocale );
                  
            EmailSpecificationsBean objEmailSpecificationBean = EmailSpecificationsBean.getInstance( );
            
            objEmailSpecificationBean.addATORecipient( request.getParameter( "ReceiverEmail" ) );
            
            objEmailSpecificationBean.setSubject( GetResourcesFromBundles.GetResource( objUtilities.objRequestLocale,
                                                                                       "smtpServerSettingsValidityCheck" ) );
            String strEmailBody = "<body style=\"font-family: Trebuchet MS; font-size: 12pt\" dir=\"ltr\"><div>" +
									GetResourcesFromBundles.GetResource( objUtilities.objRequestLocale, "testMailBody" ) +
									"</div></body>";
			
			// indexOf returning 0 means the base language starts with "ar" or "he", and only then
			// is the body switched to right-to-left; every other language keeps ltr.
			if( 0 == objUtilities.strBaseLanguage.indexOf( "ar" ) ||
				0 == objUtilities.strBaseLanguage.indexOf( "he" ) )
			{
				strEmailBody = strEmailBody.replace( "dir=\"ltr\"", "dir=\"rtl\"" );
			}
			
			objEmailSpecificationBean.setBody( strEmailBody );
			
			// reset discards any buffered headers and content, so the plain-text UTF-8 status
			// token is the only body sent.
			response.reset( );
			
			response.setContentType( "text/plain" );
			response.setCharacterEncoding( "UTF-8" );
			
			OutputStream objServletResponseStream = response.getOutputStream( );
			
			IARTWorkHorse objEmailer = ARTWorkHorseFactory.getInstance( EnumARTAction.MAIL );

			try
			{
				// execute takes no arguments, so the singleton beans filled above are the only
				// input this method hands to the send.
				objEmailer.execute( );
            }
            catch( Exception e )
			{
				//Map known mail errors to a status code for the client
				ByteArrayOutputStream baosStackTrace = new ByteArrayOutputStream();
                // The whole trace, including nested causes, is captured as text so the underlying
                // mail exception's messages can be found with contains.
                PrintStream psStackTrace = new PrintStream(baosStackTrace);
				e.printStackTrace(psStackTrace);
	            String strErrorMessage = baosStackTrace.toString("UTF-8");
				
				if (strErrorMessage.contains("Please log in via your web browser"))
				{
					objServletResponseStream.write("LOG_IN_VIA_WEB_BROWSER".getBytes( ),
												   0, 
												   "LOG_IN_VIA_WEB_BROWSER".getBytes().length );
					
				}
				else if (strErrorMessage.contains("Authentication Required"))
				{
					objServletResponseStream.write("AUTHENTICATION_REQUIRED".getBytes( ),
												   0, 
												   "Authentication Required".getBytes().length );
				}
				else if (strErrorMessage.contains("Username and Password not accepted."))
				{
					objServletResponseStream.write("CREDENTIALS_INVALID".getBytes( ),
												   0, 
												   "CREDENTIALS_INVALID".getBytes().length );					
				}
				else if (strErrorMessage.contains("com.sun.mail.smtp.SMTPAddressFailedException"))
				{
					objServletResponseStream.write("RECIPIENT_DOES_NOT_EXIST".getBytes( ),
												   0, 
												   "RECIPIENT_DOES_NOT_EXIST".getBytes().length );										 
				}
				else if (strErrorMessage.contains("Network is unreachable: connect"))
				{
					objServletResponseStream.write("NETWORK_UNREACHABLE".getBytes( ),
												   0, 
												   "NETWORK_UNREACHABLE".getBytes().length );
				}
				else if (strErrorMessage.contains("Unknown SMTP host"))
				{
					objServletResponseStream.write("SERVER_NOT_FOUND".getBytes( ),
												   0, 
												   "SERVER_NOT_FOUND".getBytes().length );
				}
				// Every send failure gets 500, including one that matches none of the phrases
				// above, whose body then stays empty.
				response.setStatus(500);
				st_logger.error( "An email error has occurred." );
				st_logger.error(strErrorMessage);

			}
            finally
			{
				// Runs whether or not the send failed, so after each attempt that reached the
				// emailer the test flag is cleared and the reread flag is set.
				objSMTPBean.setRereadIndicator( true); 
				objSMTPBean.setTestConnectionIndicator( false ); 
			}
			
			objServletResponseStream.close( );
		}
        catch( Exception e )
		{
			response.setStatus(500);
			st_logger.error( "An unknown error has occurred." );
			st_logger.error(e.getMessage(),e);
		}
 		st_logger.trace( "Leaving the method" );
	}
	
	/**
	 * Returns the param if it is not injection based
	 * @param request the HttpServletRequest
	 * @param param the param to retrieve from the request
	 * @return param from request if validated else returns null
	 */
	public static String getVerifiedParam( HttpServletRequest request, String param )
	{
		// Returns null when the request or param is null, and also for any param other than
		// SendersName, since only that one is screened.
		if( request == null || param == null )
		{
			st_logger.debug( "request or param is null. returning null." );
			return null;
		}
		
		if( param.equals("SendersName") )
		{
			String paramValue = request.getParameter( param );
			// The lookahead rejects a value that contains any listed word anywhere,
			// case-sensitively. So "Update team" passes but "update team" does not, and because
			// the dot stops at line breaks, a value spanning several lines never matches.
			String sendNameRegexStr = "^(?!.*(WAITFOR|DELAY|javascript|script|create|update|exec|insert|delete|remove|iframe|alert)).*$";
			
			if( paramValue != null && paramValue.matches( sendNameRegexStr ) )
			{
				st_logger.debug( "returning " + paramValue );
				return paramValue;
			} 
		}
		st_logger.debug( "returning null." );
		return null;
	}
    
    private static final Logger st_logger = LogManager.getLogger( TestGlobalSMTPSettings.class );
}
