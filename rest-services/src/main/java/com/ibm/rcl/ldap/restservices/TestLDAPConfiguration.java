/*
 * Tests an LDAP configuration submitted from a form and returns a result message in the HTTP
 * response. doPost first loads the team server properties, then copies the form fields, with a
 * default for each blank one, into the shared LDAPConfBean singleton. When the test button was
 * pressed it runs init, test, init again and testGroupData in that order, stopping at the first
 * failure. Every failing step leaves a localized message in testresultMsg, and doPost writes that
 * message as the response entity. The helpers share the ctx, constraints and _req fields, so init
 * must run before each search phase.
 */
package com.ibm.rcl.ldap.restservices;

import com.ibm.rcl.utilities.GetResourcesFromBundles;
import com.ibm.rcl.serverAdmin.util.LDAPConfBean;
import com.ibm.team.jfs.app.RequestParams;
import com.ibm.team.jfs.sdk.samples.hellojfs.internal.HelloBase;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.naming.Context;
import javax.naming.InvalidNameException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.InvalidSearchFilterException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.servlet.http.HttpServletRequest;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.apache.log4j.Logger;

/**
 * Reads the team server properties through the teamServerprop field inherited from HelloBase.
 */
public class TestLDAPConfiguration extends HelloBase {
	
	/**
	 * Both are replaced by every successful init call; test and testGroupData search through
	 * whatever init last created.
	 */
	private SearchControls constraints = null;
	private DirContext ctx = null; 
	/**
	 * Set by whichever step fails, then written to the response by doPost.
	 */
	private String testresultMsg = null;
	public  static String INITCTX = "com.sun.jndi.ldap.LdapCtxFactory";
	private String lang ="en/US"; 
	/**
	 * Assigned in doPost before any helper runs, because the helpers read its locale to pick
	 * message text.
	 */
	HttpServletRequest _req = null;



	/**
	 * Created lazily on the first doPost call and shared by all instances.
	 */
	private static Logger logger = null;
	public TestLDAPConfiguration() {
	}

	/**
	 * GET and POST are handled identically.
	 */
	public void doGet( HttpRequest request,HttpResponse response) throws IOException { 
		
		doPost(request,response); 
	}   

	public void doPost(HttpRequest request, HttpResponse response) throws IOException 
	{  
		if(logger == null)
			logger = Logger.getLogger(this.getClass().getName());

	    	// Reads the installation root from the CUR_PATH environment variable; the properties
	    	// file is expected under conf/jts below it.
	    	String cur_path  = System.getenv("CUR_PATH") + System.getProperty("file.separator");
		logger.debug("CUR_PATH : " + cur_path);
	    	
	    	
	    	FileInputStream propIn = new FileInputStream(cur_path + "conf" +
            System.getProperty("file.separator") + "jts" + System.getProperty("file.separator")+"teamserver.properties");
	    	try {
	    		// Reloads the file into the shared properties on every request; the finally block
	    		// closes the stream even when load throws.
	    		HelloBase.teamServerprop.load(propIn);
	    	} finally {
	    		propIn.close();
	    	}

		// Only the presence of the registry type key is checked, not its value; without it the
		// else branch reports that the application has not started.
		if(teamServerprop.getProperty("com.ibm.team.repository.user.registry.type") != null)
		{
			LDAPConfBean ldapConfBean = LDAPConfBean.getInstance();

			try
			{
       				// The underlying servlet request supplies both the locale and the form
       				// parameters.
       				_req  = (HttpServletRequest) RequestParams.getServletRequest(request.getParams());     	
				lang = _req.getLocale().getLanguage();

				String txtldapurl = _req.getParameter("txtldapURL");
				String user = _req.getParameter("txtadmin");
				String passwd = _req.getParameter("txtpassword");
				String basedn = _req.getParameter("txtbase");
				String propmapping = _req.getParameter("txtusermapping");
				String basegroup = _req.getParameter("txtbasegroup");
				String appldapgroup = _req.getParameter("txtapplicationldapgroupmap");
				String groupname = _req.getParameter("txtgroupnameprop");;
				String groupmember = _req.getParameter("txtgroupmemberprop");

				if(txtldapurl==null || txtldapurl.trim().equals("")) {
					logger.debug ( "ldapurl is null. Setting to default : ldap://localhost:389"); 
					ldapConfBean.setLdap_registry_location("ldap://localhost:389");

				}
				else {
					logger.debug( "ldapurl "+ txtldapurl );
					ldapConfBean.setLdap_registry_location(txtldapurl);
				}

				// Blank user and password are stored as empty strings, which the log messages
				// treat as an anonymous bind.
				if(user==null || user.trim().equals("")) {
					logger.debug ( "user is null. Setting default : Anonymous call to LDAP." ); 
					ldapConfBean.setUsername("");
				}
				else{ 
					logger.debug( "User "+ user );
					ldapConfBean.setUsername(user);
				}

				if(passwd==null || passwd.trim().equals("")) {
					logger.debug ( "password is null. Setting default : Anonymous call to LDAP.");
					ldapConfBean.setPassword("");
				}
				else {
					logger.debug( "password is set" );
					ldapConfBean.setPassword(passwd);
				}

				if(basedn==null || basedn.trim().equals("")) { 
					logger.debug ( "base is null. Setting te default : ou=people,dc=jazz,dc=net ");
					ldapConfBean.setBaseDN("ou=people,dc=jazz,dc=net");
				}
				else {	
					logger.debug( "base "+ basedn );
					ldapConfBean.setBaseDN(basedn);
				}	

				if(propmapping==null || propmapping.trim().equals("")) {
					logger.debug ( "usermapping is null. Setting to default : userId=uid,name=cn,emailAddress=mail ");
					ldapConfBean.setUserPropertyMap("userId=uid,name=cn,emailAddress=mail");
				}
				else {
					logger.debug( "usermapping "+ propmapping );	
					ldapConfBean.setUserPropertyMap(propmapping);	
				}

				if(basegroup==null || basegroup.trim().equals("")) {
					logger.debug ( "basegroup is null. Setting the default: ou=RCLGroups,dc=ibm,dc=com");
					ldapConfBean.setBaseGroupDN("ou=RCLGroups,dc=ibm,dc=com");
				}
				else {
					logger.debug( "basegroup "+ basegroup );	
					ldapConfBean.setBaseGroupDN(basegroup);	
				}

				if(appldapgroup==null || appldapgroup.trim().equals("")) { 
					logger.debug ( "applicationldapgroup is null. Setting the default: RCLAdmin=RCLAdmin,RCLReportingUser=RCLReportingUser");
					ldapConfBean.setGroupMap("RCLAdmin=RCLAdmin,RCLReportingUser=RCLReportingUser");
				}
				else {
					logger.debug( "applicationldapgroup "+ appldapgroup);
					ldapConfBean.setGroupMap(appldapgroup);	
				}

				if(groupname==null || groupname.trim().equals("")) {
					logger.debug ( "groupnameprop is null. Setting the default:cn");
					ldapConfBean.setGroupName("cn");
				}
				else {
					logger.debug( "groupnameprop "+ groupname );
					ldapConfBean.setGroupName(groupname);	
				}

				if(groupmember==null || groupmember.trim().equals("")) {
					logger.debug ( "groupmemberprop is null. Setting default: members");				
					ldapConfBean.setGroupMember("members");
				}
				else {
					logger.debug( "groupmemberprop "+ groupmember );
					ldapConfBean.setGroupMember(groupmember);
				}

				// Without btnTest the bean is still updated but only the Content-Type header is
				// set, with no entity.
				String btnVal = _req.getParameter("btnTest");
				response.setHeader("Content-Type","text/html; charset=UTF-8");
				if(btnVal != null) {			
					// init runs a second time after test because test leaves constraints in
					// subtree scope with a returning-attribute list; the fresh SearchControls
					// gives testGroupData default search settings.
					if(!init(ldapConfBean)) {
						logger.debug ( "LDAP initialization passed."  );
						response.setEntity( new StringEntity(testresultMsg , "UTF-8" ));
							
						return;
					}
			
					if(!test(ldapConfBean)) {
						logger.debug ( "LDAP initial level test failed."  );
						response.setEntity( new StringEntity(testresultMsg , "UTF-8" ));
						return;
					}

					if(!init(ldapConfBean)) {
						response.setEntity( new StringEntity(testresultMsg , "UTF-8" ));
						return;
					}
					if(!testGroupData(ldapConfBean)) {
						logger.debug ( "LDAP test group data test failed."  );
						response.setEntity( new StringEntity(testresultMsg , "UTF-8" ));
						return;
					}	
	

					logger.debug ( "LDAP test passed."  );
					// On success the literal key "ldap.test.passed" is written rather than
					// localized text.
					response.setEntity( new StringEntity("ldap.test.passed" ));
						
				
				}
			}
			catch(Exception e) {
				// Any exception from reading parameters or from the steps writes the literal
				// "ldap.test.failed".
				logger.debug("Exception " + e.toString() ,e);
				logger.error("RCL_ADMIN_ERROR",e);
				response.setEntity( new StringEntity("ldap.test.failed"));
				return;
			}

		}
		else
		{	
			// Resolves the request here as well, since the branch above that sets _req did not
			// run.
			_req  = (HttpServletRequest) RequestParams.getServletRequest(request.getParams());
			testresultMsg = GetResourcesFromBundles.GetResource(_req.getLocale(), "ldap.appnotstarted.msg");
	    		response.setEntity( new StringEntity(testresultMsg , "UTF-8" ));
		}
	}
 
	/**
	 * Builds a JNDI environment from the bean's URL, user and password and opens a new directory
	 * context; any failure sets the "ldap.error.url" message and returns false.
	 */
	private boolean init(LDAPConfBean ldapConfBean) {

		try	{	
			Hashtable hashtable = new Hashtable(5, 0.75f);
			hashtable.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
			hashtable.put(Context.PROVIDER_URL,ldapConfBean.getLdap_registry_location());
			hashtable.put(Context.SECURITY_PRINCIPAL, ldapConfBean.getUsername());
			hashtable.put(Context.SECURITY_CREDENTIALS, ldapConfBean.getPassword());

			if(ctx != null) {
				// A failure to close the old context is only logged, so a broken earlier
				// connection does not block reconnecting.
				try { ctx.close(); } catch(NamingException ne) { logger.debug("Exception " + ne.toString() ,ne); }
				ctx = null;
			}
			ctx = new InitialDirContext(hashtable);	
			constraints = new SearchControls();

			return true;
		}
		catch(Exception e) {
			logger.debug("Exception " + e.toString() ,e);
			testresultMsg = GetResourcesFromBundles.GetResource(_req.getLocale(), "ldap.error.url");
			return false;
		}
	}
	
	/**
	 * Checks in turn that the base DN exists, that the base group DN exists and that each
	 * attribute named in the user property map appears on a user entry. Each failure sets a
	 * specific localized message and returns false.
	 */
	private boolean test(LDAPConfBean ldapConfBean) { 
	
		try {
          		String userNameProperty = null; 	
	  		String groupName = ldapConfBean.getGroupName();
			String groupMember = ldapConfBean.getGroupMember();
			 
			
			//test LDAP connect
			String searchFilter = "(objectclass=*)";
				
			try {
				// Scope 0 is object scope, so the next two searches look only at the named entry
				// itself, not its children.
				constraints.setSearchScope(0); 
			}	
			catch (NullPointerException e) {
				logger.debug("Exception " + e.toString() ,e);
				logger.error("RCL_ADMIN_ERROR",e);
				logger.error( "LDAP URL, Username or Password is not correct.");
				testresultMsg = GetResourcesFromBundles.GetResource(_req.getLocale(), "ldap.error.url");
				return false;
			}  			

			NamingEnumeration answer=null; 	

			try {
				// A missing or malformed base DN produces the basedn message; an empty result is
				// only left unlogged, and other naming errors fall through to the outer catch.
				answer = ctx.search( ldapConfBean.getBaseDN(),"(objectclass=*)" , constraints);			

				if(answer.hasMore())
					logger.debug( "Base DN is correct.  " );
			}
			catch (NameNotFoundException ne ) {
				logger.error("RCL_ADMIN_ERROR",ne);
				logger.error( "Base DN not correct.");
				logger.debug("Exception " + ne.toString() ,ne);
				testresultMsg = GetResourcesFromBundles.GetResource(_req.getLocale(), "ldap.error.basedn");
				return false;
			}
			catch (InvalidNameException me ) {
				logger.error("RCL_ADMIN_ERROR", me);
				logger.error( "Base DN not correct.");
				logger.debug("Exception " + me.toString() ,me);
				testresultMsg = GetResourcesFromBundles.GetResource(_req.getLocale(), "ldap.error.basedn");
				return false;
			}


			String basegroupDN = ldapConfBean.getBaseGroupDN();
			try {	

				// Unlike the base DN check, an empty result here is also treated as a failure.
				answer = ctx.search(basegroupDN, "(objectClass=*)", constraints); 

				if(answer.hasMore()) {
               		 		logger.debug( "Base Group DN is correct. " );
				}
				else {
					logger.error( "Base Group DN is not correct." );
					testresultMsg = GetResourcesFromBundles.GetResource(_req.getLocale(), "ldap.error.basegroup");
					return false;
				}	
				
			}
			catch( NameNotFoundException ne) {
				logger.debug("Exception " + ne.toString() ,ne);
				logger.error("RCL_ADMIN_ERROR",ne);
				logger.error( "Base Group DN is not correct." );
				testresultMsg = GetResourcesFromBundles.GetResource(_req.getLocale(), "ldap.error.basegroup");
				return false;	
			}
		

			// For "userId=uid,name=cn,emailAddress=mail" this gives three entries, and the LDAP
			// attribute is the part after "=", here uid, cn and mail.
			String[] userPropmaparr = ldapConfBean.getUserPropertyMap().split(",");
			String[] userPropertyarr = new String[userPropmaparr.length];
			for(int i=0; i < userPropertyarr.length; i++) {

				String[] userPropertyvalarr = userPropmaparr[i].split("=");
				// An entry such as "name" or "a=b=c" splits into one or three parts and fails the
				// whole test with the syntax message.
				if(userPropertyvalarr.length==2) {

					userNameProperty =userPropertyvalarr[1];

	                		String  returnedAtts[] = {userNameProperty};

					// Reopens the context and creates new constraints for each property; the
					// result is not checked, and a failed reconnect leaves ctx null, so the search
					// throws and the outer catch reports the unknown error.
					init(ldapConfBean);
				
					try {						
                				constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
		                		constraints.setReturningAttributes(returnedAtts);	      
			                	// For uid the filter is "(uid=*)", searched through the whole
			                	// subtree below the base DN and returning only that attribute;
			                	// only the first match is examined.
			                	answer = ctx.search( ldapConfBean.getBaseDN(),"(" + userNameProperty + "=*)" , constraints);
					
						if(answer.hasMore()) {
                     					SearchResult sr = (SearchResult)answer.nextElement();
		                    			Attributes attrs = sr.getAttributes();	
                   					// Because only this attribute was requested, its absence on
                   					// the returned entry means the property is not readable.
                   					if(attrs.get(userNameProperty)!=null) {
                     						logger.debug("User Property exists : " + userNameProperty);
								continue;
                     					}

							else{
                       						logger.error( "User Property does not exists : " + userNameProperty);
								testresultMsg = GetResourcesFromBundles.GetResource(_req.getLocale(), "ldap.error.userproperty") + userNameProperty;
								return false;
							}
                 				}

						else {		
                     					logger.error( "User Property does not exists : " + userNameProperty);
							testresultMsg = GetResourcesFromBundles.GetResource(_req.getLocale(), "ldap.error.userproperty") + userNameProperty;
							return false;
						}		
					}
					
					catch( NameNotFoundException ne) {
						logger.debug("Exception " + ne.toString() ,ne);
                               			logger.error("RCL_ADMIN_ERROR", ne);
						logger.error( "User Property does not exists : " + userNameProperty);

						testresultMsg = GetResourcesFromBundles.GetResource(_req.getLocale(), "ldap.error.userproperty") + userNameProperty;
						return false;
                        		}	
					catch(javax.naming.directory.InvalidSearchFilterException ise){ 
						logger.debug("Exception " + ise.toString() ,ise);
                               			logger.error("RCL_ADMIN_ERROR",ise);
                               			logger.error( "User Property does not exists : " + userNameProperty);
						testresultMsg = GetResourcesFromBundles.GetResource(_req.getLocale(), "ldap.error.userproperty") + userNameProperty;
						return false;
                              		}

				}
			
				else {
					logger.error( "User Property Map syntax is not correct.");
					testresultMsg = GetResourcesFromBundles.GetResource(_req.getLocale(), "ldap.propertymapsystax.incorrect");
					return false;
				}
			}

		}		
		catch (NamingException e) {
		        logger.error("RCL_ADMIN_ERROR",e);
			logger.debug("Exception " + e.toString() ,e);
			logger.error("Search example failed.");
			logger.debug( "Error: " + e.toString() );
			testresultMsg = GetResourcesFromBundles.GetResource(_req.getLocale(), "ldap.error.unknown");	
			return false;				
		}
		catch (Exception e) {
		        logger.error("RCL_ADMIN_ERROR",e);
			logger.error("Search example failed.");

			logger.debug( "Error: " + e.toString() );
			testresultMsg = GetResourcesFromBundles.GetResource(_req.getLocale(), "ldap.error.unknown");
			return false;	
		} 

		return true;
	}

	// Escapes characters with special meaning in an LDAP search filter value
	private static String escapeFilterValue(String value) {
		// Each special character becomes a backslash and its two-digit hex code, so "a*b" becomes
		// "a\2ab" and matches only a literal asterisk.
		StringBuilder sb = new StringBuilder();
		for (char c : value.toCharArray()) {
			switch (c) {
				case '\\': sb.append("\\5c"); break;
				case '*': sb.append("\\2a"); break;
				case '(': sb.append("\\28"); break;
				case ')': sb.append("\\29"); break;
				case '\0': sb.append("\\00"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Checks each role-to-group pair in the group map: the role must be one of the two known
	 * names, the group must exist under the base group DN, and it must have at least one value for
	 * the member attribute.
	 */
	private boolean testGroupData(LDAPConfBean ldapConfBean) {
		try	{

			// The default "RCLAdmin=RCLAdmin,RCLReportingUser=RCLReportingUser" gives two pairs;
			// each pair's left side is the role and its right side is the LDAP group name.
			String[] groupmapnameval = ldapConfBean.getGroupMap().trim().split(",");			
			for(int i=0; i<groupmapnameval.length; i++) {
			
				String[] mapval = groupmapnameval[i].split("\\=");
				// Unlike a malformed user property entry, a malformed pair here is skipped, not
				// failed.
				if(mapval.length!=2) {
					
					logger.debug("Group mapping incorrect");
					continue;
				}
				// Role names are compared trimmed and case-insensitively, so " rcladmin" is
				// accepted.
				if(mapval[0].trim().equalsIgnoreCase("RCLAdmin") || mapval[0].trim().equalsIgnoreCase("RCLReportingUser")) {
			
					// With the defaults the filter is "(cn=RCLAdmin)"; the constraints come from
					// the second init, so the search uses default SearchControls rather than
					// subtree scope.
					NamingEnumeration	answer = ctx.search(ldapConfBean.getBaseGroupDN(), "(" + ldapConfBean.getGroupName() + "=" + escapeFilterValue(mapval[1]) + ")", constraints);
			
					if(answer.hasMore()) 
						logger.debug( "Group " + mapval[1] + " is available");
			
					else {	
						logger.error( "LDAP Group " + mapval[1] + " is not available or GroupName Property " + ldapConfBean.getGroupName() + " is not correctly set.");		
						// The message text comes from the i18n/art_i18n bundle and is formatted
						// with the group value and the group name property as arguments.
						ResourceBundle bundle = ResourceBundle.getBundle("i18n/art_i18n" , _req.getLocale());
						String text = bundle.getString("ldap.error.groupnotavailable");
			    			Object[] args3 = {mapval[1] ,ldapConfBean.getGroupName()};
			    			MessageFormat form3 = new MessageFormat(text);
			   			String message3 = form3.format(args3);
						testresultMsg = message3;
						return false;
					}
				
// Check LDAP AttributeName	

					 String filter="(&("+ldapConfBean.getGroupName()+"="+escapeFilterValue(mapval[1])+")("+ldapConfBean.getGroupMember()+"=*))";
					//check group name correct and member property set
			 		String groupMember = ldapConfBean.getGroupMember();
			 		String groupName = ldapConfBean.getGroupName();
		

					try{

					// The combined filter, for example "(&(cn=RCLAdmin)(members=*))", matches only
					// if the group also has at least one value for the member attribute.
					answer = ctx.search(ldapConfBean.getBaseGroupDN(), filter, constraints);
			
					if(answer.hasMore()) {
						logger.debug("Member attribute is present : " + groupMember);
					}
					else {
						logger.error( "Member attribute is not present : " + groupMember);
						testresultMsg = GetResourcesFromBundles.GetResource(_req.getLocale(), "ldap.error.member") + groupMember;
						return false;
					}
					}
				 	
					catch(javax.naming.directory.InvalidSearchFilterException ise){
						logger.debug("Exception " + ise.toString() ,ise);
                            			logger.error("RCL_ADMIN_ERROR",ise);
						logger.error( "Member attribute is not present : " + groupMember);
						testresultMsg = GetResourcesFromBundles.GetResource(_req.getLocale(), "ldap.error.member")+ groupMember;
						return false;

                       			 	}

					

				   }

				else {
					// An unknown role uses the same group-not-available message, with the role
					// name as the first argument.
					logger.error( "Role " + mapval[0] + " is not correct.");
					ResourceBundle bundle = ResourceBundle.getBundle("i18n/art_i18n" , _req.getLocale());
					String text = bundle.getString("ldap.error.groupnotavailable");
			    		Object[] args3 = {mapval[0] ,ldapConfBean.getGroupName()};
			    		MessageFormat form3 = new MessageFormat(text);
			   		String message3 = form3.format(args3);
					testresultMsg = message3;
					return false;
				}
			}

		}

		catch (NamingException e) {
			logger.error("RCL_ADMIN_ERROR",e);
			logger.debug("Exception " + e.toString() ,e);
			logger.error("Search example failed.");

			logger.debug( "Error: " + e.toString() );
			testresultMsg = GetResourcesFromBundles.GetResource(_req.getLocale(), "ldap.error.unknown");
			return false;		
		}
		catch (Exception e) {
			logger.debug("Exception " + e.toString() ,e);
			logger.error("RCL_ADMIN_ERROR",e);
			logger.error("Search example failed.");

			logger.debug( "Error: " + e.toString() );
			testresultMsg = GetResourcesFromBundles.GetResource(_req.getLocale(), "ldap.error.unknown");
			return false;		
		} 
		
	  		
		// Reached when every pair passed or was skipped; an empty map splits into one blank entry,
		// which is skipped, so an empty map passes.
		return true;
	}
}
