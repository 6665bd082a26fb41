/*
 * Deletes one or more users from the Users.ldif file under RCLADMIN_HOME and then restarts the
 * LDAP server bean. The user IDs arrive in one request parameter. The file is read into a list of
 * lines, edited and written back while holding the lock that AddEditAUser also takes, so the
 * read-modify-write cycles of the two servlets never interleave. A request that names the caller's
 * own account is refused before anything is changed.
 */
package com.ibm.rcl.userManagement;

import com.ibm.rcl.utilities.ARTUtilities;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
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
 * Servlet implementation to delete a user.
 */
@Controller
@RequestMapping(value="/userManagement/servlets/DeleteUsers")
public class DeleteUsers extends HttpServlet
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
	public DeleteUsers()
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
				// The IDs arrive URL-encoded and joined by "!!!"; for example "alice!!!bob"
				// decodes and splits into ["alice", "bob"].
				final String[] strarrListOfUserIDs = URLDecoder.decode(request.getParameter("UserIDs"), "UTF-8").split("!!!");

				final String strPathToUsersLDIFFile = environment.getProperty("RCLADMIN_HOME")+File.separator+"conf"+File.separator+"rcladmin"+File.separator+"Users.ldif";

				st_logger.debug("Reading the existing file contents into a string");
				// The same lock as AddEditAUser, which rewrites the same file.
				synchronized (AddEditAUser.class)
				{
				final List<String> strListExistingFileContents  = FileUtils.readLines(new File(strPathToUsersLDIFFile), "UTF-8");

				final short shNoOfUserIDs = (short)strarrListOfUserIDs.length;

				// Should not delete one's own account
				for (short shLoopCounter=0;shLoopCounter<shNoOfUserIDs;shLoopCounter++)
				{
					// Every ID is checked before any line is removed, so a request that includes
					// the caller's own ID deletes nobody, not even the other listed users, and the
					// file is not written.
					if (strarrListOfUserIDs[shLoopCounter].equals(request.getSession().getAttribute("Username").toString()))
					{
						st_logger.info("You cannot delete your own account.");
						response.setStatus(506);
						st_logger.trace("Leaving the method");
						return;
					}
				}

				for (short shLoopCounter=0;shLoopCounter<shNoOfUserIDs;shLoopCounter++)
				{
					final int iIndexOfUserDN = strListExistingFileContents.indexOf("dn: cn="+strarrListOfUserIDs[shLoopCounter]+",ou=users,o=rcl,dc=ibm,dc=com");
					// The twelve lines from the DN onward are the block createUser writes for a
					// user: the dn line, four objectClass lines, cn, sn, uid, userPassword,
					// privilege, creationTime and lastModificationTime. Each remove at the same
					// index pulls the next line up. An unknown ID gives index -1, so remove
					// throws, the generic catch answers 500 and the file is left unwritten.
					for (short shLoopCounter1=0;shLoopCounter1<12;shLoopCounter1++)
						strListExistingFileContents.remove(iIndexOfUserDN);
					// indexOf returns an int, so this removes by position: it drops the user's
					// uniqueMember line from whichever privilege group holds it.
					strListExistingFileContents.remove(strListExistingFileContents.indexOf("uniqueMember: cn="+strarrListOfUserIDs[shLoopCounter]+",ou=users,o=rcl,dc=ibm,dc=com"));
				}
System.out.println("Before :- "+strListExistingFileContents.size());				
				ARTUtilities.removeTrailingEmptyLines(strListExistingFileContents);
System.out.println("After :- "+strListExistingFileContents.size());				
				FileUtils.writeLines(new File(strPathToUsersLDIFFile), "UTF-8", strListExistingFileContents);
				}

				// This runs after the synchronized block, so the lock is not held during the
				// restart. A failed restart answers 501 while the edited file stays written.
				final boolean bWasServerRestartSuccessful = ARTUtilities.restartLDAPServer((ApacheDSContainer)applicationContext.getBean("internalApacheDsContainer"));
				if (!bWasServerRestartSuccessful)
					response.setStatus(501);				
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

	/** Logger implemented using log4j */		
	private static final Logger st_logger = LogManager.getLogger(DeleteUsers.class);
}
