package com.ibm.rcl.ldap;

import com.ibm.rcl.base.configuration.ARTSecurityConfigurer;
import com.ibm.rcl.utilities.ARTUtilities;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Utilities
{
	private static final Logger st_logger=LogManager.getLogger(Utilities.class);

	/**
	 * Obtains the mapping between ART and user object attributes in the corporate user registry</br>
	 * Of the many user object attributes in the user registry, only a few of them are used in ART. Of these, we enforce the presence of a userId and a name.
	 * @param strUserPropertiesMapping The mapping of user object attributes from an LDAP server to ART user properties
	 * @return A Map which contains the mapping of user properties from LDAP to ART
	 */
	public static Map<String, String> getUserAttributeMappings(String strUserPropertiesMapping)
	{
		Map<String, String> mapUserAttributes = new HashMap<String, String>();

		try
		{
			st_logger.trace("Entering the method");

			String[] strarrMappings = strUserPropertiesMapping.split(",");
			String[] strarrCurrentPair;

			st_logger.debug("Validating and obtaining the mapping between ART and LDAP server attributes");

			for(String strCurrentPair : strarrMappings)
			{
				//Here strCurrentPair would contain ART Attribute = LDAP_Server_Attribute
				strarrCurrentPair = strCurrentPair.split("=");

				switch(strarrCurrentPair[0]) //Here the 0 stands for the left hand side of the mapping and 1 for the right hand side
				{
					case "userId":
						st_logger.debug("The current ART attribute is :- userId.");
						mapUserAttributes.put("userId", strarrCurrentPair[1]);
						st_logger.debug("The corresponding LDAP server attribute is :- "+ strarrCurrentPair[1] + ".");
						break;

					case "name":
						st_logger.debug("The current ART attribute is :- name.");
						mapUserAttributes.put("name", strarrCurrentPair[1]);
						st_logger.debug("The corresponding LDAP server attribute is :- " + strarrCurrentPair[1] + ".");
						break;

					default:
						st_logger.debug("The following attribute is not used in ART.");
						st_logger.debug(strarrCurrentPair[1]);
						break;
				}
			}
		}
		catch(Exception ex)
		{
			st_logger.error("An unknown error has occurred.");

			st_logger.error(ex.getMessage(), ex);
		}

		st_logger.trace("Leaving the method");

		return mapUserAttributes;
	}

	/**
	 * Obtains the mapping between ART group names and LDAP group names</br>
	 * Currently, ART expects 3 group names - RCLAdmin, RCLChargebackUser, RCLReportingUser
	 * @param strARTLDAPGroupNameMapping - The mapping of ART groups and LDAP groups - "ART_ATTR=LDAP_ATTR".
	 *                                     It has a specific format with pairs separated by a comma(,)
	 * @return A Map which contains the mapping of ART group names and LDAP group names
	 */
	public static Map<String, String> getGroupsNameMappings(String strARTLDAPGroupNameMapping)
	{
		Map<String, String> mapGroupName = new HashMap<String, String>();

		try
		{
			st_logger.trace("Entering the method");

			String[] strarrMappings = strARTLDAPGroupNameMapping.split(",");
			String[] strarrCurrentPair;

			st_logger.debug("Validating and obtaining the mapping between ART and LDAP server group names");

			for(String strCurrentPair : strarrMappings)
			{
				//Here strCurrentPair would contain ART Group Name = LDAP_Server_Group_Name
				strarrCurrentPair = strCurrentPair.split("=");

				switch(strarrCurrentPair[0]) //Here the 0 stands for the left hand side of the mapping and 1 for the right hand side
				{
					case "RCLAdmin":
						st_logger.debug("The current ART attribute is :- RCLAdmin.");

						if(!ARTSecurityConfigurer.bIsAdLdapConfigured)
						{
							//If AD LDAP is used, then ROLE_ has to be excluded
							mapGroupName.put("RCLAdmin", "ROLE_" + strarrCurrentPair[1]);
						}
						else
						{
							mapGroupName.put("RCLAdmin", strarrCurrentPair[1]);
						}

						st_logger.debug("The corresponding LDAP server attribute is :- " + strarrCurrentPair[1] + ".");
						break;

					case "RCLChargebackUser":
						st_logger.debug("The current ART attribute is :- RCLChargebackUser.");

						if(!ARTSecurityConfigurer.bIsAdLdapConfigured)
						{
							//If AD LDAP is used, then ROLE_ has to be excluded
							mapGroupName.put("RCLChargebackUser", "ROLE_" + strarrCurrentPair[1]);
						}
						else
						{
							mapGroupName.put("RCLChargebackUser", strarrCurrentPair[1]);
						}

						st_logger.debug("The corresponding LDAP server attribute is :- " + strarrCurrentPair[1] + ".");
						break;

					case "RCLReportingUser":
						st_logger.debug("The current ART attribute is :- RCLReportingUser.");

						if(!ARTSecurityConfigurer.bIsAdLdapConfigured)
						{
							//If AD LDAP is used, then ROLE_ has to be excluded
							mapGroupName.put("RCLReportingUser", "ROLE_" + strarrCurrentPair[1]);
						}
						else
						{
							mapGroupName.put("RCLReportingUser", strarrCurrentPair[1]);
						}

						st_logger.debug("The corresponding LDAP server attribute is :- " + strarrCurrentPair[1] + ".");
						break;

					default:
						st_logger.debug("The following attribute is not used in ART.");
						st_logger.debug(strarrCurrentPair[1]);
						break;
				}
			}
		}
		catch(Exception ex)
		{
			st_logger.error("An unknown error has occurred.");

			st_logger.error(ex.getMessage(), ex);
		}

		st_logger.trace("Leaving the method");

		return mapGroupName;
	}

	/**
	 * Tells us if ART is using an internal user registry or an LDAP server
	 * @return false for an internal user registry. true for an LDAP server
	 */
	public static boolean checkLDAPStatus()
	{
		boolean bIsLDAPInUse = false;

		try
		{
			st_logger.trace("Entering the method");

			Path pathLDAPInUse = Paths.get(ARTUtilities.homePath + File.separator + "conf" + File.separator + "rcladmin" + File.separator + ".LDAPInUse");

			st_logger.debug("The absolute path to the LDAP in use file is as follows.");

			st_logger.debug(pathLDAPInUse.toString());

			bIsLDAPInUse = Files.exists(pathLDAPInUse, LinkOption.NOFOLLOW_LINKS);

			st_logger.debug((true == bIsLDAPInUse) ? "ART is currently working with corporate LDAP." : "ART is currently working with internal user registry.");
		}
		catch(Exception e)
		{
			st_logger.error("An unknown error has occurred.");
			st_logger.error(e.getMessage(), e);
			bIsLDAPInUse = false;
		}

		st_logger.trace("Leaving the method");

		return bIsLDAPInUse;
	}

	/**
	 * Marks that ART is using an LDAP server and not an internal user registry.
	 */
	public static void markLDAPInUse()
	{
		try
		{
			st_logger.trace("Entering the method");

			Path pathLDAPInUse = Paths.get(ARTUtilities.homePath + File.separator + "conf" + File.separator + "rcladmin" + File.separator + ".LDAPInUse");

			st_logger.debug("The absolute path to the LDAP in use file is as follows.");

			st_logger.debug(pathLDAPInUse.toString());

			Files.createFile(pathLDAPInUse);

			st_logger.debug("The following file creation has succeeded.");

			st_logger.debug(pathLDAPInUse.getFileName());

			//Now, if the OS on which this is being executed is Windows, then the following file has to marked hidden

			if(System.getProperty("os.name").contains("Windows"))
			{
				//If this system is running windows the followig file attribute can be set
				Files.setAttribute(ARTUtilities.validateFilePath(pathLDAPInUse), "dos:hidden", true);
			}
		}
		catch(Exception e)
		{
			st_logger.error("An unknown error has occurred.");
			st_logger.error(e.getMessage(), e);
		}

		st_logger.trace("Leaving the method");
	}
}
