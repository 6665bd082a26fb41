package com.ibm.rcl.userManagement;

import com.ibm.rcl.utilities.ARTUtilities;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.directory.api.ldap.model.constants.LdapSecurityConstants;
import org.apache.directory.api.ldap.model.password.PasswordUtil;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.core.env.Environment;
import org.springframework.security.ldap.server.ApacheDSContainer;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Servlet implementation to add a new or edit an existing user.
 */
@Controller
@RequestMapping(value="/userManagement/servlets/AddEditAUser")
public class AddEditAUser extends HttpServlet
{
	private static final long serialVersionUID = 1L;

	/**
	 * Application context.
	 */
	@Autowired
	private ApplicationContext applicationContext;

	/** Environment implementation of the application */	
	@Resource
	@Autowired
	private Environment environment;

	/**
	 * Default constructor.
	 */
	public AddEditAUser()
	{
		super();
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@RequestMapping(method=RequestMethod.POST)
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException 
	{ 
		try
		{
			st_logger.trace("Entering the method");
			if (null != request.getParameterMap())
			{
				final String strUserID = singleLineValue(URLDecoder.decode(request.getParameter("UserID"), "UTF-8"));
				final String strFullName = singleLineValue(request.getParameter("FullName"));
				final String strPrivilege = singleLineValue(request.getParameter("Privilege"));
				String strPassword = null;
				if (null != request.getParameter("Password"))
					strPassword = URLDecoder.decode(request.getParameter("Password"), "UTF-8");
				final String strWhichFlow = request.getParameter("WhichFlow");
				long lTimeOfDay = 0;
				final String strPathToUsersLDIFFile = environment.getProperty("RCLADMIN_HOME")+File.separator+"conf"+File.separator+"rcladmin"+File.separator+"Users.ldif";
				synchronized (AddEditAUser.class)
				{
					if (strWhichFlow.equals("Add"))
						lTimeOfDay = createUser(strPathToUsersLDIFFile, strUserID, strFullName, strPrivilege, strPassword);
					else
						lTimeOfDay = editUserDetails(strPathToUsersLDIFFile, strUserID, strFullName, strPrivilege, strPassword);
				}

				final boolean bWasServerRestartSuccessful = ARTUtilities.restartLDAPServer((ApacheDSContainer)applicationContext.getBean("internalApacheDsContainer"));
				if (!bWasServerRestartSuccessful)
					response.setStatus(501);

				response.setHeader("Content-type", "text/plain; charset=UTF-8");
				final OutputStream osResponse = response.getOutputStream();
				osResponse.write(new Long(lTimeOfDay).toString().getBytes("UTF-8"),0,new Long(lTimeOfDay).toString().getBytes("UTF-8").length);
				osResponse.flush();
				osResponse.close();
				st_logger.debug("The constructed response has been sent to the client.");
			}
			else
			{
				st_logger.error("One or more parameters in the request are either invalid or absent.");
				response.setStatus(400);
			}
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

	/**
	 * This method will add a new user to the Users.ldif file.
	 * @param strPathToUsersLDIFFile : The path to the Users.ldif file.
	 * @param strUserID : The user ID of the user to be created.
	 * @param strFullName : The surname of the user to be created.
	 * @param strPrivilege : The privilege of the user being created.
	 * @param strPassword : The password of the user to be created.
	 * @return A long representing the current time of day in milliseconds (from January 1, 1970) on the host machine.
	 * @throws IOException if something goes wrong while accessing the Users.ldif file.
	 */
	private long createUser(final String strPathToUsersLDIFFile, final String strUserID, final String strFullName, final String strPrivilege, final String strPassword) throws IOException
	{
		final long lTimeOfDay = Calendar.getInstance().getTimeInMillis();
		try
		{
			st_logger.trace("Entering the method");

			st_logger.debug("Reading the existing file contents into a string");
			final List<String> strListExistingFileContents  = FileUtils.readLines(new File(strPathToUsersLDIFFile), "UTF-8");

			if (strListExistingFileContents.contains("dn: cn="+strUserID+",ou=users,o=rcl,dc=ibm,dc=com"))
				throw new IllegalArgumentException("A user with the given user ID already exists.");

			st_logger.debug("Creating lines that will represent the new user in the LDIF file");

			// Adding the new user's base details.
			strListExistingFileContents.add("\ndn: cn="+strUserID+",ou=users,o=rcl,dc=ibm,dc=com");
			strListExistingFileContents.add("objectClass: organizationalPerson");
			strListExistingFileContents.add("objectClass: person");
			strListExistingFileContents.add("objectClass: inetOrgPerson");
			strListExistingFileContents.add("objectClass: top");
			strListExistingFileContents.add("cn: "+strUserID);
			strListExistingFileContents.add("sn: "+strFullName);
			strListExistingFileContents.add("uid: "+strUserID);
			strListExistingFileContents.add("userPassword: "+new String(PasswordUtil.createStoragePassword(strPassword,LdapSecurityConstants.HASH_METHOD_SSHA),"UTF-8"));
			strListExistingFileContents.add("privilege: "+strPrivilege);
			strListExistingFileContents.add("creationTime: "+lTimeOfDay);
			strListExistingFileContents.add("lastModificationTime: "+lTimeOfDay);

			// Adding the user to the corresponding Privelege group.
			final int iIndexOfPrivilege = strListExistingFileContents.indexOf("cn: "+strPrivilege);
			if (-1 == iIndexOfPrivilege)
				throw new IllegalArgumentException("The given privilege does not exist.");
			strListExistingFileContents.add(iIndexOfPrivilege+1, "uniqueMember: cn="+strUserID+",ou=users,o=rcl,dc=ibm,dc=com");

			ARTUtilities.removeTrailingEmptyLines(strListExistingFileContents);
			FileUtils.writeLines(new File(strPathToUsersLDIFFile), "UTF-8", strListExistingFileContents);
		}
		catch(final Exception ex)
		{
			st_logger.error("An unknown error has occurred.");
			st_logger.error(ex.getMessage(),ex);
			throw ex;
		}
		st_logger.trace("Leaving the method");
		return lTimeOfDay;
	}

	/**
	 * This method will edit the details of the selected user in the Users.ldif file.
	 * @param strPathToUsersLDIFFile : The path to the Users.ldif file.
	 * @param strUserID : The user ID of the user to be edited.
	 * @param strFullName : The new surname of the user.
	 * @param strPrivilege : The new privilege of the user.
	 * @param strPassword : The new password of the user, or null to keep the existing one.
	 * @return A long representing the current time of day in milliseconds (from January 1, 1970) on the host machine.
	 * @throws IOException if something goes wrong while accessing the Users.ldif file.
	 */
	private long editUserDetails(final String strPathToUsersLDIFFile, final String strUserID, final String strFullName, final String strPrivilege, final String strPassword) throws IOException	
	{
		final long lTimeOfDay = Calendar.getInstance().getTimeInMillis();
		try
		{
			st_logger.trace("Entering the method");
			st_logger.debug("Reading the existing file contents into a string");
			final List<String> strListExistingFileContents  = FileUtils.readLines(new File(strPathToUsersLDIFFile), "UTF-8");

			final int iIndexOfUserDN = strListExistingFileContents.indexOf("dn: cn="+strUserID+",ou=users,o=rcl,dc=ibm,dc=com");
			if (-1 == iIndexOfUserDN)
				throw new IllegalArgumentException("The given user ID does not exist.");
			strListExistingFileContents.remove(iIndexOfUserDN+6);
			strListExistingFileContents.add(iIndexOfUserDN+6,"sn: "+strFullName);
			if (null != strPassword)
			{
				strListExistingFileContents.remove(iIndexOfUserDN+8);
				strListExistingFileContents.add(iIndexOfUserDN+8,"userPassword: "+new String(PasswordUtil.createStoragePassword(strPassword,LdapSecurityConstants.HASH_METHOD_SSHA),"UTF-8"));
			}
			strListExistingFileContents.remove(iIndexOfUserDN+9);
			strListExistingFileContents.add(iIndexOfUserDN+9,"privilege: "+strPrivilege);
			strListExistingFileContents.remove(iIndexOfUserDN+11);
			strListExistingFileContents.add(iIndexOfUserDN+11,"lastModificationTime: "+lTimeOfDay);

			// Remove user from existing privilege.
			int iIndexOfOldPrivilege = strListExistingFileContents.indexOf("uniqueMember: cn="+strUserID+",ou=users,o=rcl,dc=ibm,dc=com");
			strListExistingFileContents.remove(iIndexOfOldPrivilege);

			// Adding the user to the new Privelege group.
			final int iIndexOfNewPrivilege = strListExistingFileContents.indexOf("cn: "+strPrivilege);
			if (-1 == iIndexOfNewPrivilege)
				throw new IllegalArgumentException("The given privilege does not exist.");
			strListExistingFileContents.add(iIndexOfNewPrivilege+1, "uniqueMember: cn="+strUserID+",ou=users,o=rcl,dc=ibm,dc=com");

			ARTUtilities.removeTrailingEmptyLines(strListExistingFileContents);
			FileUtils.writeLines(new File(strPathToUsersLDIFFile), "UTF-8", strListExistingFileContents);
		}
		catch(final Exception ex)
		{
			st_logger.error("An unknown error has occurred.");
			st_logger.error(ex.getMessage(),ex);
			throw ex;
		}
		st_logger.trace("Leaving the method");
		return lTimeOfDay;
	}

	/**
	 * Ensures that a value written as an LDIF attribute value occupies a single line.
	 * @param strValue : The value to be checked.
	 * @return The value as passed in.
	 */
	private static String singleLineValue(final String strValue)
	{
		if (null != strValue && (strValue.indexOf('\n') >= 0 || strValue.indexOf('\r') >= 0))
			throw new IllegalArgumentException("Line breaks are not permitted in LDIF attribute values.");
		return strValue;
	}

	/** Logger implemented using log4j */		
	private static final Logger st_logger = LogManager.getLogger(AddEditAUser.class);
}
