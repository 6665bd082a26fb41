/*
 * Answers a GET with a JSON array describing each user entry in Users.ldif under RCLADMIN_HOME.
 * The file is parsed record by record with Spring LDAP's LdifParser. Records whose objectClass
 * values match the user layout are turned into objects holding uid, sn, privilege, creationTime
 * and lastModificationTime as strings, and all other records are skipped. The password attribute
 * is not copied into the response. Parse failures and other errors are logged and answered with
 * status 500.
 */
package com.ibm.rcl.userManagement;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import javax.annotation.Resource;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.core.io.FileSystemResource;
import org.springframework.ldap.core.LdapAttributes;
import org.springframework.ldap.ldif.InvalidAttributeFormatException;
import org.springframework.ldap.ldif.parser.LdifParser;
import org.springframework.ldap.schema.BasicSchemaSpecification;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Servlet implementation to return a JSON array containing the details of users defined in ART.
 */
@Controller
@RequestMapping(value="/userManagement/servlets/ReadUsersDetails")
public class ReadUsersDetails extends HttpServlet
{
	private static final long serialVersionUID = 1L;

	/** Environment implementation of the application */			
	@Resource
	@Autowired
	private Environment environment;

	/**
	 * Default constructor.
	 */
	public ReadUsersDetails()
	{
		super();
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@RequestMapping(method=RequestMethod.GET)
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{ 
		try
		{
			st_logger.trace("Entering the method");

			final String strPathToUsersLDIFFile = environment.getProperty("RCLADMIN_HOME")+File.separator+"conf"+File.separator+"rcladmin"+File.separator+"Users.ldif";

			final LdifParser ldifParser = new LdifParser(new FileSystemResource(strPathToUsersLDIFFile));
			ldifParser.setRecordSpecification(new BasicSchemaSpecification());
			// The parser must be opened before hasMoreRecords and getRecord are used. It is closed
			// in the finally block below even when a record fails to parse.
			ldifParser.open();
			final JSONArray jsonarrProcessedResponse = new JSONArray();
			try
			{
			while (ldifParser.hasMoreRecords()) 
			{
				final LdapAttributes ldapAttributes = ldifParser.getRecord();
				// The comparison is on the whole attribute text, so the four classes must appear
				// in exactly the order createUser writes them; an entry listing the same classes
				// in another order is left out.
				if (ldapAttributes.get("objectClass").toString().equals("objectClass: organizationalPerson, person, inetOrgPerson, top"))
				{
					JSONObject jsonobjUserDetails = new JSONObject();
					String strUID = ldapAttributes.get("uid").toString();
					// Attribute toString yields "name: value", and the value is cut after that
					// prefix; for "uid: alice" the prefix starts at 0, so substring(5) gives
					// "alice". A record that lacks one of these five attributes makes get return
					// null, and the resulting exception ends the request with 500.
					strUID = strUID.substring(strUID.indexOf("uid: ")+5);
					jsonobjUserDetails.put("uid", strUID);
					String strSN = ldapAttributes.get("sn").toString();
					strSN = strSN.substring(strSN.indexOf("sn: ")+4);
					jsonobjUserDetails.put("sn", strSN);
					String strPrivilege = ldapAttributes.get("privilege").toString();
					// The offsets 11, 14 and 22 are the lengths of "privilege: ", "creationTime: "
					// and "lastModificationTime: " respectively.
					strPrivilege = strPrivilege.substring(strPrivilege.indexOf("privilege: ")+11);
					jsonobjUserDetails.put("privilege", strPrivilege);
					String strCreationTime = ldapAttributes.get("creationTime").toString();
					strCreationTime = strCreationTime.substring(strCreationTime.indexOf("creationTime: ")+14);
					jsonobjUserDetails.put("creationTime", strCreationTime);
					String strLastModificationTime = ldapAttributes.get("lastModificationTime").toString();
					strLastModificationTime = strLastModificationTime.substring(strLastModificationTime.indexOf("lastModificationTime: ")+22);					
					jsonobjUserDetails.put("lastModificationTime", strLastModificationTime);
					jsonarrProcessedResponse.add(jsonobjUserDetails);
				}
			}
			}
			finally
			{
				ldifParser.close();
			}
			
			// With no user records nothing is written, so the client gets the default status and
			// an empty body rather than "[]".
			if (0 != jsonarrProcessedResponse.length())
			{
				response.setHeader("Content-type", "text/json; charset=UTF-8");
				final OutputStream osResponse = response.getOutputStream();
				osResponse.write(jsonarrProcessedResponse.toString().getBytes("UTF-8"),0,jsonarrProcessedResponse.toString().getBytes("UTF-8").length);
				osResponse.flush();
				osResponse.close();
				st_logger.debug("The constructed response has been sent to the client.");
				st_logger.debug(jsonarrProcessedResponse.toString().getBytes("UTF-8"));
			}
		}
		catch(final InvalidAttributeFormatException iafe)
		{
			// Raised when an attribute line in the file cannot be parsed; the response becomes 500
			// and no array is sent.
			st_logger.error("An IO error has occurred.");
			st_logger.error(iafe.getMessage(),iafe);
			response.setStatus(500);
		}
		catch(final IOException ioe)
		{
			st_logger.error("An IO error has occurred.");
			st_logger.error(ioe.getMessage(),ioe);
			response.setStatus(500);
		}
		catch(final Exception ex)
		{
			st_logger.error("An unknown error has occurred.");
			st_logger.error(ex.getMessage(),ex);
			response.setStatus(500);
		}
		st_logger.trace("Leaving the method");
	}

	/** LdifParser object used to open the ldif file */			
	private LdifParser ldifParser = null;

	/** Logger implemented using log4j */		
	private static final Logger st_logger = LogManager.getLogger(ReadUsersDetails.class);
}
