package com.ibm.rcl.serverAdmin.util;

import com.ibm.rcl.utilities.ARTUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Java bean class to facilitate the storage of the LDAP configuration information to be added or modified. This class acts a
 * singleton so any class requiring use of this LDAP configuration should call LDAPConfBean.getInstance() to get the bean.
 */
public class LDAPConfBean
{

	private static final Logger			st_logger						= LogManager.getLogger( URLValidator.class );

	private String						registry_type					= null;
	private String						ldap_registry_location			= null;
	private String						username						= null;
	private String						password						= null;
	private String						baseDN							= null;
	private String						userPropertyMap					= null;
	private String						groupMap						= null;
	private String						groupName						= null;
	private String						groupMember						= null;
	private String						baseGroupDN						= null;
	private boolean						isLoaded						= false;

	public FileWriter					propertyFile					= null;
	/**
	 * One shared instance, created on the first getInstance call.
	 */
	private static LDAPConfBean			self							= null;
	String								secret							= "<secret>";

	/**
	 * Returns the shared bean, creating and loading it on the first call. Later calls return the
	 * same object even if that load failed, so callers should check isLoaded().
	 */
	public static LDAPConfBean getInstance()
	{
		if( self == null )
		{
			self = new LDAPConfBean();
			System.out.println();
		}
		return self;
	}

	/**
	 * Returns a new bean that is not shared. It also loads from the properties file, and edits to
	 * it leave the shared instance untouched.
	 */
	public static LDAPConfBean getTempBean()
	{
		return new LDAPConfBean();
	}

	/**
	 * Default constructor for the class.
	 */
	private LDAPConfBean()
	{
		try
		{
			// Only an IOException from closing the file reaches this catch. Every other load error
			// is handled inside and yields false.
			isLoaded = loadBeanFromProperty();
		}
		catch( IOException ioe )
		{
			st_logger.error( "An IO error has occurred." );
			st_logger.error( ioe.getMessage(), ioe );
		}
	}

	/**
	 * Gets the value of a boolean variable to indicate whether the configuration has been loaded successfully from the ART
	 * properties file.
	 *
	 * @return the value of a boolean flag to indicate whether the LDAP configuration has been loaded successfully or not.
	 */
	public boolean isLoaded()
	{
		return isLoaded;
	}

	/**
	 * Attempts to get the LDAP group base DN.
	 *
	 * @return the LDAP group base DN when found or null.
	 */
	public String getBaseGroupDN()
	{
		return baseGroupDN;
	}

	/**
	 * Stores the LDAP group base DN.
	 *
	 * @param baseGroupDN the LDAP group base DN.
	 */
	public void setBaseGroupDN(String baseGroupDN)
	{
		this.baseGroupDN = baseGroupDN;
	}

	private String	webURL	= null;

	/**
	 * Method to load the LDAP configuration from the .properties file
	 *
	 * @return true is data was retrieved and saved in the bean
	 */
	public boolean loadBeanFromProperty() throws IOException
	{
		// Fields are filled one key at a time. A missing key leaves that field as it was, which is
		// null in a new bean.
		boolean bDidReadSucceed = false;
		InputStream isProperties = null;

		try
		{
			// The path looks like <home>/conf/rcladmin/RCLServerAdminConfiguration.properties,
			// with the platform separator between parts.
			String strPathToARTConfigurationFile = ARTUtilities.homePath + File.separator + "conf" + File.separator
					+ "rcladmin" + File.separator + "RCLServerAdminConfiguration.properties";
			st_logger.debug( "The absolute path to the ART configuration file is as follows." );
			st_logger.debug( strPathToARTConfigurationFile );

			if( strPathToARTConfigurationFile != null )
			{
				File confFile = null;
				try
				{
					// Any exception from validation ends the load with false before the file is
					// opened.
					String confFileLocation = URLValidator.fileValidator( strPathToARTConfigurationFile );
					if( confFileLocation != null )
					{
						confFile = new File( confFileLocation );
					}

				}
				catch( Exception ex )
				{
					st_logger.error( "Error while loading the LDAP configuration bean", ex );
					return false;
				}

			}
			PropertiesConfiguration propConfiguration = new PropertiesConfiguration();
			// Using '=' instead of the default ',' keeps comma-separated DNs such as "ou=a,dc=b"
			// as one string. Stored values must then write '=' as "!!!". A raw '=' in a value
			// would come back as a list, fail the String cast and end the whole load with false.
			propConfiguration.setListDelimiter( '=' );
			isProperties = new FileInputStream( strPathToARTConfigurationFile );
			propConfiguration.load( isProperties );

			// load the LDAP URL
			if( null != propConfiguration.getProperty( "LDAP.URL" ) )
			{
				String strLDAPURL = (String)propConfiguration.getProperty( "LDAP.URL" );
				// Decodes the stored form: "cn!!!admin,dc!!!example" becomes
				// "cn=admin,dc=example".
				strLDAPURL = strLDAPURL.replaceAll( "!!!", "=" );
				setLdap_registry_location( strLDAPURL );
			}

			// load the LDAP username
			if( null != propConfiguration.getProperty( "LDAP.UserName" ) )
			{
				String strLDAPUsername = (String)propConfiguration.getProperty( "LDAP.UserName" );
				strLDAPUsername = strLDAPUsername.replaceAll( "!!!", "=" );
				setUsername( strLDAPUsername );
			}

			// load the LDAP password
			// usage of readPassword rather than mere copying the text from
			// property file
			setPassword( ARTUtilities.readPassword( "LDAP" ) );

			// load the LDAP user search base
			if( null != propConfiguration.getProperty( "LDAP.UserSearchBase" ) )
			{
				String strLDAPUserSearchBase = (String)propConfiguration.getProperty( "LDAP.UserSearchBase" );
				strLDAPUserSearchBase = strLDAPUserSearchBase.replaceAll( "!!!", "=" );
				setBaseDN( strLDAPUserSearchBase );
			}

			// load the LDAP user attribute mapping
			if( null != propConfiguration.getProperty( "LDAP.UserAttributeMapping" ) )
			{
				String strLDAPUserAttributeMapping = (String)propConfiguration.getProperty( "LDAP.UserAttributeMapping" );
				strLDAPUserAttributeMapping = strLDAPUserAttributeMapping.replaceAll( "!!!", "=" );
				setUserPropertyMap( strLDAPUserAttributeMapping );
			}

			// load the LDAP group search base
			if( null != propConfiguration.getProperty( "LDAP.GroupSearchBase" ) )
			{
				String strLDAPGroupSearchBase = (String)propConfiguration.getProperty( "LDAP.GroupSearchBase" );
				strLDAPGroupSearchBase = strLDAPGroupSearchBase.replaceAll( "!!!", "=" );
				setBaseGroupDN( strLDAPGroupSearchBase );
			}

			// load the LDAP group map
			if( null != propConfiguration.getProperty( "LDAP.UserGroupMapping" ) )
			{
				String strLDPUserGroupMapping = (String)propConfiguration.getProperty( "LDAP.UserGroupMapping" );
				strLDPUserGroupMapping = strLDPUserGroupMapping.replaceAll( "!!!", "=" );
				setGroupMap( strLDPUserGroupMapping );
			}

			// load the LDAP group member attribute
			if( null != propConfiguration.getProperty( "LDAP.GroupMemberAttribute" ) )
			{
				String strLDAPGroupMemberAttribute = (String)propConfiguration.getProperty( "LDAP.GroupMemberAttribute" );
				strLDAPGroupMemberAttribute = strLDAPGroupMemberAttribute.replaceAll( "!!!", "=" );
				setGroupMember( strLDAPGroupMemberAttribute );
			}

			// load the LDAP group name attribute
			if( null != propConfiguration.getProperty( "LDAP.GroupNameAttribute" ) )
			{
				String strLDAPGroupNameAttribute = (String)propConfiguration.getProperty( "LDAP.GroupNameAttribute" );
				strLDAPGroupNameAttribute = strLDAPGroupNameAttribute.replaceAll( "!!!", "=" );
				setGroupName( strLDAPGroupNameAttribute );
			}
			// Set only after every key has been read.
			bDidReadSucceed = true;
		}
		catch( Exception ex )
		{
			// Fields assigned before the failure keep their new values, so a failed load can leave
			// the bean partly filled.
			st_logger.error( "Exception " + ex.toString(), ex );
			return bDidReadSucceed;
		}
		finally
		{
			// The stream is closed on every path. An IOException from close propagates to the
			// caller.
			if( null != isProperties )
			{
				isProperties.close();
			}
		}
		return bDidReadSucceed;

	}

	/**
	 * Retrieve the value of the web URL.
	 *
	 * @return the web URL.
	 */
	public String getWebURL()
	{
		return webURL;
	}

	/**
	 * Stores the web URL.
	 *
	 * @param webURL the web URL.
	 * @return a reference to the LDAPConfBean object.
	 */
	public LDAPConfBean setWebURL( String webURL )
	{
		// Setters return this so calls can be chained.
		this.webURL = webURL;
		return this;
	}

	/**
	 * Gets the value of the LDAP registry type.
	 *
	 * @return the value of the LDAP registry type.
	 */
	public String getRegistry_type()
	{
		return registry_type;
	}

	/**
	 * Stores the value of the LDAP registry type.
	 *
	 * @param registry_type the value of the LDAP registry type.
	 * @return a reference to the LDAPConfBean object.
	 */
	public LDAPConfBean setRegistry_type( String registry_type )
	{
		this.registry_type = registry_type;
		return this;
	}

	/**
	 * Gets the LDAP URL.
	 *
	 * @return the LDAP URL.
	 */
	public String getLdap_registry_location()
	{
		return ldap_registry_location;
	}

	/**
	 * Stores the LDAP URL.
	 *
	 * @param ldap_registry_location the LDAP URL
	 * @return a reference to the LDAPConfBean object.
	 */
	public LDAPConfBean setLdap_registry_location( String ldap_registry_location )
	{
		this.ldap_registry_location = ldap_registry_location;
		return this;
	}

	/**
	 * Gets the value of the LDAP bind user.
	 *
	 * @return the value of the LDAP bind user.
	 */
	public String getUsername()
	{
		return username;
	}

	/**
	 * Stores the value of the LDAP bind user.
	 *
	 * @param username the value of the LDAP bind user.
	 * @return a reference to the LDAPConfBean object.
	 */
	public LDAPConfBean setUsername( String username )
	{
		this.username = username;
		return this;
	}

	/**
	 * Gets the value of the LDAP bind user password.
	 *
	 * @return the value of the LDAP bind user password.
	 */
	public String getPassword()
	{
		return password;
	}

	/**
	 * Stores the value of the LDAP bind user password.
	 *
	 * @param password the value of the LDAP bind user password.
	 * @return a reference to the LDAPConfBean object.
	 */
	public LDAPConfBean setPassword( String password )
	{
		this.password = password;
		return this;
	}

	/**
	 * Gets the LDAP base DN.
	 *
	 * @return the LDAP base DN.
	 */
	public String getBaseDN()
	{
		return baseDN;
	}

	/**
	 * Stores the LDAP base DN.
	 *
	 * @param baseDN the LDAP base DN
	 * @return a reference to the LDAPConfBean object.
	 */
	public LDAPConfBean setBaseDN( String baseDN )
	{
		this.baseDN = baseDN;
		return this;
	}

	/**
	 * Gets the user attributes to LDAP user attributes mapping.
	 *
	 * @return the user attributes to LDAP user attributes mapping
	 */
	public String getUserPropertyMap()
	{
		return userPropertyMap;
	}

	/**
	 * Stores the user attributes to LDAP user attributes mapping.
	 *
	 * @param userPropertyMap the user attributes to LDAP user attributes mapping
	 * @return a reference to the LDAPConfBean object.
	 */
	public LDAPConfBean setUserPropertyMap( String userPropertyMap )
	{
		this.userPropertyMap = userPropertyMap;
		return this;
	}

	/**
	 * Gets the LDAP group mapping.
	 *
	 * @return the the LDAP group mapping
	 */
	public String getGroupMap()
	{
		return groupMap;
	}

	/**
	 * Stores the LDAP group mapping.
	 *
	 * @param groupMap the LDAP group mapping
	 * @return a reference to the LDAPConfBean object.
	 */
	public LDAPConfBean setGroupMap( String groupMap )
	{
		this.groupMap = groupMap;
		return this;
	}

	/**
	 * Gets the LDAP group name.
	 *
	 * @return the LDAP group name.
	 */
	public String getGroupName()
	{
		return groupName;
	}

	/**
	 * Stores the LDAP group name.
	 *
	 * @param groupName the LDAP group name.
	 * @return a reference to the LDAPConfBean object.
	 */
	public LDAPConfBean setGroupName( String groupName )
	{
		this.groupName = groupName;
		return this;
	}

	/**
	 * Retrieves the LDAP group member.
	 *
	 * @return the LDAP group member.
	 */
	public String getGroupMember()
	{
		return groupMember;
	}

	/**
	 * Stores the LDAP group member.
	 *
	 * @param groupMember the LDAP group member.
	 * @return a reference to the LDAPConfBean object.
	 */
	public LDAPConfBean setGroupMember( String groupMember )
	{
		this.groupMember = groupMember;
		return this;
	}

	@Override
	public String toString()
	{
		// The password is never included, only a fixed mask. Unset fields print as "null".
		String toBePrinted = "LDAP URL " + getLdap_registry_location() + "\nUsername :" + getUsername() +
				"\nPassword: ***************\nBase DN " + getBaseDN() +
				"\nGroup Base DN: " + getBaseGroupDN() + "\nGroup Map: " + getGroupMap() +
				"\nGroup Member: " + getGroupMember() + "\nGroup Name : " + getGroupName() +
				"\nUser Property Map:" + getUserPropertyMap();

		return toBePrinted;
	}

}
