package com.ibm.rcl.ldap;

import com.ibm.rcl.base.configuration.ARTSecurityConfigurer;
import com.ibm.rcl.utilities.GetResourcesFromBundles;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.naming.CommunicationException;
import javax.naming.InvalidNameException;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.ldap.LdapName;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.ldap.AuthenticationException;
import org.springframework.ldap.NameNotFoundException;
import org.springframework.ldap.UncategorizedLdapException;
import org.springframework.ldap.core.AttributesMapper;
import org.springframework.ldap.core.LdapTemplate;
import org.springframework.ldap.core.support.DefaultIncrementalAttributesMapper;
import org.springframework.ldap.core.support.LdapContextSource;
import org.springframework.ldap.query.LdapQueryBuilder;
import org.springframework.ldap.support.LdapEncoder;
import org.springframework.ldap.support.LdapUtils;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * This class hosts the Servlet which will check if the LDAP configuration parameters are valid or not</br>
 * If this servlet return an HTTP status other than 200, then it can be safely assumed that the given configuration parameters are invalid.
 * In such cases, a finer granularity of the error can be obtained by checking the HTTP status code returned
 *
 */
@Controller
@RequestMapping("/userManagement/servlets/TestLDAPConnection")
public class TestLDAPConnection extends HttpServlet
{
	private static final long serialVersionUID = -6936543488728406953L; //NOSONAR

	private static final Logger st_logger=LogManager.getLogger(TestLDAPConnection.class);

	private static LdapContextSource ldapContextSource = new LdapContextSource();

	private static LdapTemplate ldapTemplate = new LdapTemplate();

	/**
	 * Checks if the LDAP configuration given as parameters is correct and returns the required HTTP status code
	 *
	 * It takes the following parameters:-
	 *
	 * LDAPURL - The URL to the LDAP server. The URL should be in the following format:- ldap://ldap.example:389/DC=ldap,DC=example or ldaps://ldap.example:636/DC=ldap,DC=example
	 *
	 * Username - The distinguished name of the user with which to bind ART to the LDAP server
	 *
	 * Password - The password of the user with which to bind ART to the LDAP server
	 *
	 * BaseUserDN - The base distinguished name from where user objects are to be searched in LDAP
	 *
	 * UserPropertyMapping - The mapping of ART to LDAP user object attributes - "ART_ATTR=LDAP_ATTR".
	 *                       It has a specific format with pairs separated by a comma(,)
	 *
	 * BaseGroupDN - The base distinguished name from where the group objects are to be searched in LDAP -
	 *
	 * ARTToLDAPGroupMapping - The mapping of ART to LDAP group objects -"ART_ATTR=LDAP_ATTR".
	 *                         It has a specific format with pairs separated by a comma(,)
	 *
	 * GroupNameProperty - The property of LDAP from where the group name is to be obtained
	 *
	 * GroupMemberProperty - The LDAP group attribute which links a group to the user(s).
	 *
	 * @param request - The HttpServletRequest object which has all the required parameters required to test the given LDAP configuration
	 * @param response - The HttpServletRespone object used to send the HTTP status code
	 * @throws ServletException - In case the doPost method does not exist
	*/
	@RequestMapping(method = RequestMethod.POST)
	protected void doPost(final HttpServletRequest request, final HttpServletResponse response) throws ServletException
	{
		boolean bDidAuthenticationSucceed = false;
		short shErrorCode = 0;
		String strGroupBaseDN = null;
		String strGroupMapping = null;
		String strGroupNameAttribute = null;
		String userGroupMappingAttribute = null;

		try
		{
			if(null != request.getParameterMap())
			{
				String strLDAPURL = URLDecoder.decode(request.getParameter("LDAPURL"), "UTF-8");
				st_logger.info(strLDAPURL);
				String userDN = URLDecoder.decode(request.getParameter("Username"), "UTF-8");
				st_logger.info(userDN);
				String strPassword = URLDecoder.decode(request.getParameter("Password"), "UTF-8");
				String strBaseUserDN = URLDecoder.decode(request.getParameter("BaseUserDN"), "UTF-8");
				st_logger.info(strBaseUserDN);
				String strUserPropertiesMapping = URLDecoder.decode(request.getParameter("UserPropertyMapping"), "UTF-8");
				st_logger.info(strUserPropertiesMapping);
				strGroupBaseDN = URLDecoder.decode(request.getParameter("BaseGroupDN"), "UTF-8");
				st_logger.info(strGroupBaseDN);
				strGroupMapping = URLDecoder.decode(request.getParameter("ARTToLDAPGroupMapping"), "UTF-8");
				st_logger.info(strGroupMapping);
				strGroupNameAttribute = URLDecoder.decode(request.getParameter("GroupNameProperty"), "UTF-8");
				st_logger.info(strGroupNameAttribute);
				userGroupMappingAttribute = URLDecoder.decode(request.getParameter("GroupMemberProperty"), "UTF-8");
				st_logger.info(userGroupMappingAttribute);

				Utilities.getUserAttributeMappings(strUserPropertiesMapping);

				st_logger.debug("Setting up the LDAP context source with requisite properties");

				LdapContextSource ldapContextSource = new LdapContextSource();
				LdapTemplate ldapTemplate = new LdapTemplate();

				ldapContextSource.setUrl(strLDAPURL);
				ldapContextSource.setUserDn(userDN);
				ldapContextSource.setPassword(strPassword);
				ldapContextSource.afterPropertiesSet();

				String identifierAttribute = userDN.split("=")[0];
				String identifierAttributeValue = LdapUtils.getStringValue(new LdapName(userDN), identifierAttribute);

				st_logger.info(identifierAttribute+" = "+identifierAttributeValue);

				st_logger.info("Performing actual authentication against LDAP server");

				ldapTemplate.setContextSource(ldapContextSource);
				ldapTemplate.setIgnorePartialResultException(true);

				bDidAuthenticationSucceed = ldapTemplate.authenticate(strBaseUserDN, identifierAttribute+"="+LdapEncoder.filterEncode(identifierAttributeValue), strPassword);

				if(! bDidAuthenticationSucceed)
				{
					//bDidAuthenticationSucceed is false
					st_logger.info("The authentication failed.");
					throw new AuthenticationException();
				}

				st_logger.info("The authentication succeeded. We will check user properties now.");

				final Map<String, String> mappedUserAttributes = Utilities.getUserAttributeMappings(strUserPropertiesMapping);

				List<?> userIdMappedAttribute = DefaultIncrementalAttributesMapper.lookupAttributeValues(ldapTemplate, userDN, mappedUserAttributes.get("userId"));

				if(1 != userIdMappedAttribute.size())
				{
					//The specific LDAP attribute does not exist or has more than one value
					st_logger.error("Attribute :- "+mappedUserAttributes.get("userId")+" does not exist or has more than one values.");
					shErrorCode = 505;
					throw new Exception("CRALUU0012E :- The mapped attributes for the userId and/or name are either absent or have more than one values.");
				}
				else
				{
					//The attribute exists, but we don't need the value per se
					st_logger.info("Attribute :- "+mappedUserAttributes.get("userId") + " = " + userIdMappedAttribute.get(0));
				}

				List<?> nameMappedAttribute = DefaultIncrementalAttributesMapper.lookupAttributeValues(ldapTemplate, userDN, mappedUserAttributes.get("name"));

				if(1 != nameMappedAttribute.size())
				{
					//The specific LDAP attribute does not exist or has more than one value
					st_logger.error("Attribute :- "+mappedUserAttributes.get("name")+" does not exist or has more than one values.");
					shErrorCode = 505;
					throw new Exception("CRALUU0012E :- The mapped attributes for the userId and/or name are either absent or have more than one values.");
				}
				else
				{
					//The attribute exists, but we don't need the value per se
					st_logger.info("Attribute :- "+mappedUserAttributes.get("name") + " = " + nameMappedAttribute.get(0));
				}

				st_logger.info("Verifying the Group mappings");

				shErrorCode = validateGroupsInLDAP(ldapTemplate, strGroupBaseDN, strGroupMapping, strGroupNameAttribute, userGroupMappingAttribute);
			}
			else
			{
				st_logger.error("One or more parameters in the request are either invalid or absent.");
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			}

			if(0 == shErrorCode)
			{
				st_logger.info("The given LDAP configuration parameters are valid and can be saved for future access to LDAP.");
			}
		}
		catch(InvalidNameException | org.springframework.ldap.InvalidNameException ine)
		{
			st_logger.error(ine.getMessage());

			String errorMessage = ine.getMessage();

			if(errorMessage.contains("com.sun.jndi.ldap.LdapDnsProviderService.lookupEndpoints"))
			{
				shErrorCode = 502;
				st_logger.error("The supplied URL is malformed.");
			}
			else
			{
				st_logger.error("The User DN or User Base DN or both are malformed.");
				shErrorCode = 509;
			}
		}
		catch(MalformedURLException mue)
		{
			st_logger.error(mue.getMessage(), mue);
			shErrorCode = 502;
		}
		catch(UncategorizedLdapException ule)
		{
			st_logger.error(ule.getMessage());
			String errorMessage = ule.getMessage();

			if(errorMessage.contains("javax.naming.NamingException: LDAP response read timed out"))
			{
				shErrorCode = 501;
				st_logger.error("The supplied LDAP server is unreachable.");
			}
			else
			{
				shErrorCode = 502;
				st_logger.error("The supplied URL is malformed.");
			}
		}
		catch(CommunicationException | org.springframework.ldap.CommunicationException ce)
		{
			st_logger.error(ce.getMessage());
			String errorMessage = ce.getMessage();

			if(errorMessage.contains("javax.net.ssl.SSLHandshakeException") || errorMessage.contains("java.security.cert.CertificateException"))
			{
				//The supplied certificate from the server is not in the client's truststore
				shErrorCode = 510;
			}
			else
			{
				shErrorCode = 501;
			}
		}
		catch(AuthenticationException ae)
		{
			st_logger.error(ae.getMessage(), ae);
			shErrorCode = 503;
		}
		catch(NameNotFoundException nnfe)
		{
			st_logger.error(nnfe.getMessage(), nnfe);
			shErrorCode = 504;
		}
		catch(IncorrectResultSizeDataAccessException irsdae)
		{
			st_logger.error(irsdae.getMessage(), irsdae);
			shErrorCode = 503;
		}
		catch(IOException ioe)
		{
			st_logger.error(ioe.getMessage(), ioe);
		}
		catch(Exception ex)
		{
			//Here we check whether the exception is a PartialResultException
			String exceptionClassName = ex.getClass().getCanonicalName();

			if(exceptionClassName.equals("org.springframework.ldap.PartialResultException"))
			{
				//We check the message to get the specific error report
				String strErrorMessage = ex.getMessage();

				if(strErrorMessage.contains("LDAP: error code 10 - 0000202B: RefErr: DSID-0310082F"))
				{
					shErrorCode = 504;
					st_logger.error("The supplied base DN couldn't be found in the LDAP server.");
				}
			}
			st_logger.error(ex.getMessage(), ex);
			if(0 == shErrorCode)
			{
				shErrorCode = (short) HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
			}
		}
		response.setStatus(0 == shErrorCode ? HttpServletResponse.SC_OK : shErrorCode);
	}

	/**
	 * Checks if all the mapped groups are present in the LDAP server or not</br>
	 * Next, it checks if the attribute mentioned as the user member of a group is present in at least one of the groups or not
	 * @param ldapTemplate - The LDAPTemplate object from Spring LDAP
	 * @param strGroupBaseDN - The base DN from where the search has to start
	 * @param strARTLDAPGroupNameMapping - The mapping of ART groups to the corresponding LDAP groups. The keys are:-</br>
	 * RCLAdmin,RCLChargebackUser,RCLReportingUser</br>
	 * Each of these has to be mapped to a group that is present in the target LDAP server
	 * @param strGroupNameAttribute - The name of the attribute which contains the name of the group
	 * @param userGroupMappingAttribute - The name of the attribute which maps a user against a group
	 * @return - A short value - <b>0</b> indicates that all groups were found.</br></br>
	 *
	 * <b>507</b> indicates that at least one group was absent in the LDAP server</br></br>
	 *
	 * <b>511</b> indicates that the group search base DN is malformed</br></br>
	 *
	 * <b>508</b> indicates that the membership attribute to map a user against a group is absent
	 */
	private short validateGroupsInLDAP(LdapTemplate ldapTemplate, String strGroupBaseDN, String strARTLDAPGroupNameMapping, String strGroupNameAttribute, String userGroupMappingAttribute)
	{
		short shReturnValue = 0;
		Map<String, String> mapGroupName = null;

		try
		{
			if(ARTSecurityConfigurer.bIsAdLdapConfigured)
			{
				return validateGroupsInADLDAP(ldapTemplate, strGroupBaseDN, strARTLDAPGroupNameMapping, strGroupNameAttribute, userGroupMappingAttribute);
			}

			mapGroupName= Utilities.getGroupsNameMappings(strARTLDAPGroupNameMapping);

			try
			{
				List<String> liMatchedObjects = ldapTemplate.search(LdapQueryBuilder.query().base(strGroupBaseDN).where(strGroupNameAttribute).is(mapGroupName.get("RCLAdmin").substring(5)), new SingleAttributesMapper(strGroupNameAttribute));

				if((null != liMatchedObjects) && (0 != liMatchedObjects.size()))
				{
					liMatchedObjects = ldapTemplate.search(LdapQueryBuilder.query().base(strGroupBaseDN).where(strGroupNameAttribute).is(mapGroupName.get("RCLChargebackUser").substring(5)), new SingleAttributesMapper(strGroupNameAttribute));

					if((null != liMatchedObjects) && (0 != liMatchedObjects.size()))
					{
						liMatchedObjects = ldapTemplate.search(LdapQueryBuilder.query().base(strGroupBaseDN).where(strGroupNameAttribute).is(mapGroupName.get("RCLReportingUser").substring(5)), new SingleAttributesMapper(strGroupNameAttribute));

						if((null == liMatchedObjects) || (0 == liMatchedObjects.size()))
						{
							st_logger.error("The following group does not exist in the given LDAP server :- "+mapGroupName.get("RCLReportingUser").substring(5)+".");
							st_logger.error(GetResourcesFromBundles.GetResource(Locale.ENGLISH, "ldap.error.groupsDontExist"));
							shReturnValue = -1;
						}
					}
					else
					{
						st_logger.error("The following group does not exist in the given LDAP server :- "+mapGroupName.get("RCLChargebackUser").substring(5)+".");
						st_logger.error(GetResourcesFromBundles.GetResource(Locale.ENGLISH, "ldap.error.groupsDontExist"));
						shReturnValue = -1;
					}
				}
				else
				{
					st_logger.error("The following group does not exist in the given LDAP server :- "+mapGroupName.get("RCLAdmin").substring(5)+".");
					st_logger.error(GetResourcesFromBundles.GetResource(Locale.ENGLISH, "ldap.error.groupsDontExist"));
					shReturnValue = -1;
				}
			}
			catch(org.springframework.ldap.InvalidNameException ine)
			{
				st_logger.error(ine.getMessage());
				st_logger.error("The group search Base DN is malformed.");
				shReturnValue = 511;
			}
			catch(Exception e)
			{
				st_logger.error(e.getMessage(), e);
				shReturnValue = 506;
			}
		}
		catch(Exception e)
		{
			st_logger.error(e.getMessage(), e);
			shReturnValue = 506;
		}

		if( -1 == shReturnValue)
		{
			shReturnValue = 507;
		}

		if(0 == shReturnValue)
		{
			//This means that all the mapped groups existed in the LDAP as expected
			st_logger.info("All mapped groups are present.");

			st_logger.info("Checking if the attribute linking the user to a group exists or not");

			String adminGroupDN = strGroupNameAttribute + "=" + mapGroupName.get("RCLAdmin").substring(5);

			adminGroupDN += ","+strGroupBaseDN;

			List<?> liMatchedObjects = DefaultIncrementalAttributesMapper.lookupAttributeValues(ldapTemplate, adminGroupDN, userGroupMappingAttribute);

			if(0 == liMatchedObjects.size())
			{
				st_logger.error("The attribute \""+userGroupMappingAttribute+"\" does not exist in the Group entries.");
				shReturnValue = 508;
			}
			else
			{
				st_logger.info("The attribute \""+userGroupMappingAttribute+"\" exists in the Group entries.");
			}
		}

		//Returning the value which indicates if all the groups are present in the given LDAP server

		return shReturnValue;
	}

	/**
	 * Checks if all the mapped groups are present in the LDAP server or not</br>
	 * Next, it checks if the attribute mentioned as the user member of a group is present in at least one of the groups or not
	 * @param ldapTemplate - The LDAPTemplate object from Spring LDAP
	 * @param strGroupBaseDN - The base DN from where the search has to start
	 * @param strARTLDAPGroupNameMapping - The mapping of ART groups to the corresponding LDAP groups. The keys are:-</br>
	 * RCLAdmin,RCLChargebackUser,RCLReportingUser</br>
	 * Each of these has to be mapped to a group that is present in the target LDAP server
	 * @param strGroupNameAttribute - The name of the attribute which contains the name of the group
	 * @param userGroupMappingAttribute - The name of the attribute which maps a user against a group
	 * @return - A short value - <b>0</b> indicates that all groups were found.</br></br>
	 *
	 * <b>507</b> indicates that at least one group was absent in the LDAP server</br></br>
	 *
	 * <b>511</b> indicates that the group search base DN is malformed</br></br>
	 *
	 * <b>508</b> indicates that the membership attribute to map a user against a group is absent
	 */
	private short validateGroupsInADLDAP(LdapTemplate ldapTemplate, String strGroupBaseDN, String strARTLDAPGroupNameMapping, String strGroupNameAttribute, String userGroupMappingAttribute)
	{
		short shReturnValue = 0;
		Map<String, String> mapGroupName = null;

		try
		{
			mapGroupName= Utilities.getGroupsNameMappings(strARTLDAPGroupNameMapping);

			try
			{
				List<String> liMatchedObjects = ldapTemplate.search(LdapQueryBuilder.query().base(strGroupBaseDN).where(strGroupNameAttribute).is(mapGroupName.get("RCLAdmin")), new ADSingleAttributesMapper(strGroupNameAttribute));

				if((null != liMatchedObjects) && (0 != liMatchedObjects.size()))
				{
					liMatchedObjects = ldapTemplate.search(LdapQueryBuilder.query().base(strGroupBaseDN).where(strGroupNameAttribute).is(mapGroupName.get("RCLChargebackUser")), new ADSingleAttributesMapper(strGroupNameAttribute));

					if((null != liMatchedObjects) && (0 != liMatchedObjects.size()))
					{
						liMatchedObjects = ldapTemplate.search(LdapQueryBuilder.query().base(strGroupBaseDN).where(strGroupNameAttribute).is(mapGroupName.get("RCLReportingUser")), new ADSingleAttributesMapper(strGroupNameAttribute));

						if((null == liMatchedObjects) || (0 == liMatchedObjects.size()))
						{
							st_logger.error("The following group does not exist in the given LDAP server :- "+mapGroupName.get("RCLReportingUser")+".");
							st_logger.error(GetResourcesFromBundles.GetResource(Locale.ENGLISH, "ldap.error.groupsDontExist"));
							shReturnValue = -1;
						}
					}
					else
					{
						st_logger.error("The following group does not exist in the given LDAP server :- "+mapGroupName.get("RCLChargebackUser")+".");
						st_logger.error(GetResourcesFromBundles.GetResource(Locale.ENGLISH, "ldap.error.groupsDontExist"));
						shReturnValue = -1;
					}
				}
				else
				{
					st_logger.error("The following group does not exist in the given LDAP server :- "+mapGroupName.get("RCLAdmin")+".");
					st_logger.error(GetResourcesFromBundles.GetResource(Locale.ENGLISH, "ldap.error.groupsDontExist"));
					shReturnValue = -1;
				}
			}
			catch(org.springframework.ldap.InvalidNameException ine)
			{
				st_logger.error(ine.getMessage());
				st_logger.error("The group search Base DN is malformed.");
				shReturnValue = 511;
			}
			catch(Exception e)
			{
				st_logger.error(e.getMessage(), e);
				shReturnValue = 506;
			}
		}
		catch(Exception e)
		{
			st_logger.error(e.getMessage(), e);
			shReturnValue = 506;
		}

		if( -1 == shReturnValue)
		{
			shReturnValue = 507;
		}

		if(0 == shReturnValue)
		{
			//This means that all the mapped groups existed in the LDAP as expected
			st_logger.info("All mapped groups are present.");

			st_logger.info("Checking if the attribute linking the user to a group exists or not");

			String adminGroupDN = strGroupNameAttribute + "=" + mapGroupName.get("RCLAdmin");

			adminGroupDN += ","+strGroupBaseDN;

			List<?> liMatchedObjects = DefaultIncrementalAttributesMapper.lookupAttributeValues(ldapTemplate, adminGroupDN, userGroupMappingAttribute);

			if(0 == liMatchedObjects.size())
			{
				st_logger.error("The attribute \""+userGroupMappingAttribute+"\" does not exist in the Group entries.");
				shReturnValue = 508;
			}
			else
			{
				st_logger.info("The attribute \""+userGroupMappingAttribute+"\" exists in the Group entries.");
			}
		}

		//Returning the value which indicates if all the groups are present in the given LDAP server

		return shReturnValue;
	}

	private static class SingleAttributesMapper implements AttributesMapper<String>
	{
		public SingleAttributesMapper(String groupNameAttribute)
		{
		}

		@Override
		public String mapFromAttributes(Attributes attrs) throws NamingException
		{
			return null;
		}
	}

	private static class ADSingleAttributesMapper implements AttributesMapper<String>
	{
		String st_groupNameAttribute="";

		public ADSingleAttributesMapper(String groupNameAttribute)
		{
			st_groupNameAttribute = groupNameAttribute;
		}

		@Override
		public String mapFromAttributes(Attributes attrs) throws NamingException
		{
			return attrs.get(st_groupNameAttribute).get().toString();
		}
	}
}
