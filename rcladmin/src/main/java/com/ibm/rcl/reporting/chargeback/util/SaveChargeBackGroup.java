package com.ibm.rcl.reporting.chargeback.util;

import com.ibm.rcl.reporting.chargeback.groupmanagement.ARTGroupManagementException;
import com.ibm.rcl.reporting.chargeback.groupmanagement.ARTGroupManager;
import com.ibm.rcl.reporting.chargeback.groupmanagement.ARTGroupManagerFactory;
import com.ibm.rcl.reporting.chargeback.groupmanagement.ChargebackGroup;
import com.ibm.rcl.reporting.chargeback.groupmanagement.ChargebackGroupDBManager;
import com.ibm.rcl.reporting.chargeback.groupmanagement.GroupProperties;
import com.ibm.rcl.reporting.chargeback.groupmanagement.GroupStatus;
import com.ibm.rcl.reporting.chargeback.groupmanagement.GroupType;
import com.ibm.rcl.reporting.chargeback.groupmanagement.NoUsersException;
import com.ibm.rcl.reporting.chargeback.groupmanagement.User;
import com.ibm.rcl.reporting.chargeback.util.parser.InputFileParser;
import com.ibm.rcl.reporting.chargeback.util.parser.InputFileParser.ACTIONS;
import com.ibm.rcl.reporting.chargeback.util.parser.InputFileParser.FILE_TYPE;
import com.ibm.rcl.serverAdmin.util.URLValidator;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.multipart.MultipartFile;

/**
 * Servlet implemented to save the Details of all the chargeback group
 * 
 */
@Controller
public class SaveChargeBackGroup extends HttpServlet {
	
	private static final long serialVersionUID = 1L;
	private static final Logger st_logger = LogManager.getLogger(SaveChargeBackGroup.class);
	private static final String PARAM_NAME_GROUPTYPE = "groupType";
	private static final String PARAM_NAME_GROUPNAME = "groupName";
	private static final String PARAM_NAME_BASE_GROUPDN = "baseGroupDN";
	private static final String PARAM_NAME_GROUPDESC = "groupDescription";
	private static final String PARAM_NAME_USERATTRMAP = "userAttrMap";
	private static final String PARAM_NAME_LDAPGROUPS = "ldapGroups";
	private static final String PARAM_NAME_USERATTRFILTER = "userAttrFilter";
	private static final String PARAM_NAME_USERATTRFILTER_INMETHOD = "userAttrFilterInMethod";
	private static final String PARAM_NAME_UID = "uid";
	/**
	 * A uid of "0" selects the create flow in both handlers. Any other uid is the GUID of the
	 * group to modify.
	 */
	private static final String VALUE_CREATE = "0";
	
    @RequestMapping(method = RequestMethod.POST, value = "/reporting/servlets/SaveChargeBackGroup")
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		try{
			String groupType = null; //Will have values "LDAP" or "CUSTOM"
			response.setCharacterEncoding("UTF-8"); //Set encoding for response
			//Method to set the Content-Type
			response.setContentType("text/plain"); //Set content type to plain text
			
			//Validate form parameter groupType - its uses twice so that single validation
			groupType = URLValidator.getValidatedParam(request, PARAM_NAME_GROUPTYPE);
			st_logger.debug(PARAM_NAME_GROUPNAME + " param validated : " + groupType);

			// Only the emptiness of groupType is checked. Its value does not pick the handler, the
			// mapped URL does: this mapping always runs the LDAP handler and the multipart mapping
			// runs the custom one.
			if(null==groupType || groupType.isEmpty()){
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);//Set bad request
				st_logger.error("Bad Request : " + PARAM_NAME_GROUPTYPE +" is null or emtpy");
				return;
			} else{
				//Do nothing, continue processing
			}				
				
			st_logger.debug("Request to save LDAP type chargeback group");
			//Invoke type specific save group handlers
			handleLDAPTypeChargebackGroup(request, response);

		} catch(Exception e){//Catch all unknown errors
			st_logger.error("An unknown error has occurred.", e);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);//Set INTERNAL SERVER ERROR
		}
		return;
	}
    
    @RequestMapping(method = RequestMethod.POST, value = "/reporting/servlets/SaveCustomChargeBackGroup")
	protected void doPost(@RequestParam(value = "file") MultipartFile file, HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		try{
			String groupType = null; //Will have values "LDAP" or "CUSTOM" 
			response.setCharacterEncoding("UTF-8"); //Set encoding for response
			response.setContentType("text/plain"); //Set content type to plain text
			//Its a multi-part
			if(st_logger.isDebugEnabled()){
				st_logger.debug("Its a multi-part form POST request.");
			}
			//Set the encoding of the request - for file upload
			request.setCharacterEncoding("UTF-8");
			//Validate form parameter groupType - its uses twice so that single validation
			groupType = URLValidator.validateFullName(request.getParameter(PARAM_NAME_GROUPTYPE));

			if(null==groupType || groupType.isEmpty()){
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);//Set bad request
				st_logger.error("Bad Request : " + PARAM_NAME_GROUPTYPE +" is null or emtpy");
				return;
			} else{
				//Do nothing, continue processing
			}				
				
			st_logger.debug("Request to save CUSTOM type chargeback group");
			//Invoke type specific save group handlers
			handleCUSTOMTypeChargebackGroup(file, request, response);

		} catch(Exception e){//Catch all unknown errors
			st_logger.error("An unknown error has occurred.", e);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);//Set INTERNAL SERVER ERROR
		}
		return;
	}
    
   /**
    * Handles the create or modify of "CUSTOM" type chargeback group
    * @param iFileItem
    * @param request
    * @param response
    * @throws JSONException
    * @throws IOException
    */
   private void handleCUSTOMTypeChargebackGroup(MultipartFile iFileItem, HttpServletRequest request,
			HttpServletResponse response) throws JSONException, IOException{
	   //Locals for parameters
	   String groupName = null;
	   String groupDescription = null; //String to store group description
	   String uidStr = null;
	   String inFileName = iFileItem.getOriginalFilename();
	   String inFileFieldName = request.getParameter("sessionId");
	   // The upload stream is obtained before any validation, but it is read only when a file is
	   // processed.
	   InputStream inFileInStream = iFileItem.getInputStream();
	   Map<ACTIONS, ArrayList<String>> userLists = null;
		
		response.setHeader("X-FRAME-OPTIONS", "SAMEORIGIN");
		response.setContentType("text/html");
		//Variable to store HTTP status 
		int responseStatus = HttpServletResponse.SC_OK;
		
		//To handle the case, if the UI is not able to read the payload, 
		//and appropriate HTTP status is set in the header obj 
		String respPayLoadSTART = "<html><body><textarea>";
		// The JSON is wrapped in an HTML textarea and sent as text/html (set at 151, replacing the
		// text/plain set by the caller) so the page that submitted the multipart form can read it.
		// Clients must strip the wrapper before parsing, e.g.
		// <html><body><textarea>{"status":200,...}</textarea></body></html>.
		String respPayLoadEND = "</textarea></body></html>";
		
		//Create the JSOPN payload object, which will be set on exit
		JSONObject payLoadJSON = new JSONObject();
		
		try{	
			//Validate the form parameters
			groupName = getGroupName(request.getParameter(PARAM_NAME_GROUPNAME));
			//Get group description
			groupDescription = getGroupDescription(request.getParameter(PARAM_NAME_GROUPDESC));		
			uidStr = getGroupUID(request.getParameter(PARAM_NAME_UID));
			
			//Get and validate the input file name
			inFileName = validateFileName(inFileName);

			if(null == inFileName){
				st_logger.error("Bad Request : File name is null.");
				throw new HTTPStatusException(HttpServletResponse.SC_BAD_REQUEST);//Set bad request
			}

			st_logger.debug("Input file name after validation: " + inFileName);
			
			//DEAL WITH FILE UPLOAD 
			try {
				boolean canProcessFile = true;
				//If uid!=0, then its a "modify" flow, and input file is not mandatory
				if(!uidStr.equals(VALUE_CREATE)){
					st_logger.debug("Its a modify flow. Input file not mandatory.Check if user provided input file");
					//Check the field name of the uploaded file, to see if user provided a
					//file or not
					if(inFileFieldName.equals("--no-file--")){//User has not provided a file
						st_logger.debug("No input file provided.");
						canProcessFile = false;
					}
				}

				JSONArray userCountArray = new JSONArray();

				//Counters to log number of users acutally added and removed from chargeback group
				int noAddUsers = -1, noActualAddUsers = -1, noUsersNotAdded = -1;
				int noRemoveUsers = -1, noActualRemoveUsers = -1, noUsersNotRemoved = -1;
				
				if(canProcessFile) {
					st_logger.debug("Input file provided. Process it.");
					//Double check if file field name and session id match
					if(!inFileFieldName.equals(request.getSession().getId())){
						//No need to continue, as there can never be a case when file field name 
						//is does not match with session id, when user is uploading a file
						st_logger.error("Bad Request : User session does not match with file field name.");
						throw new HTTPStatusException(HttpServletResponse.SC_BAD_REQUEST);//Set bad request
					}

					//Check if input file name is valid
					if(null == inFileName || inFileName.isEmpty()){
						st_logger.error("Bad Request : File name is invalid.");
						throw new HTTPStatusException(HttpServletResponse.SC_BAD_REQUEST);//Set bad request
					}

					//First create the parser to parse the upload file
					userLists = (new InputFileParser(FILE_TYPE.CUSTOM))
							.getAllUserListFromInputFile(inFileInStream);

					//Check for no formatted and all other exception 
					if(null == userLists){
						st_logger.error("Input file parser returned null list.");
						throw new InvalidFileFormatException();
					}

					//If uid is 0, then its create flow, and user list can
					//have only add user list
					if(uidStr.equals(VALUE_CREATE) &&
							userLists.containsKey(ACTIONS.REMOVE)){
						st_logger.error("Only ADD user list allowed in create flow.");
						throw new InvalidFileFormatException();
					}
				}

				//Get the logged in user name
				String userName = getLogedInUserName(request);
				// The custom flow rejects an empty user name as well as null.
				if(null == userName || userName.isEmpty()){
					st_logger.error("Bad Request : Unable to find loggen in user name.");
					throw new HTTPStatusException(HttpServletResponse.SC_BAD_REQUEST);//Set bad request
				}
				
				ARTGroupManager gManager = ARTGroupManagerFactory.getARTManager(GroupType.CUSTOM);
				Map<GroupProperties, Object> customChbGroupProps = new HashMap<GroupProperties, Object>();
				//Set group name
				customChbGroupProps.put(GroupProperties.GROUP_DISPLAY_NAME, groupName);
				//Set group creator
				customChbGroupProps.put(GroupProperties.GROUP_CREATOR, userName);
				//Set group description
				customChbGroupProps.put(GroupProperties.GROUP_DESCRIPTION, groupDescription);

				//If its create flow
				if(uidStr.equals(VALUE_CREATE)){
					//In create flow only the add user list is set
					customChbGroupProps.put(GroupProperties.GROUP_USER_ADDLIST, getUserObjectList(userLists.get(ACTIONS.ADD)));

					//If group name already present, throw HTTPStatusException with CONFLICT status
					if(ARTGroupManager.isGroupNameAlreadyPresent(groupName)){
						//Set CONFLICT status
						throw new HTTPStatusException(HttpServletResponse.SC_CONFLICT);
					}

					// Reached only when the name is not already taken. A duplicate gets 409 before
					// any group is created.
					ChargebackGroup newCustomChBGroup = gManager.createGroup(customChbGroupProps);
					
					//Even in create group, user count will be same as no. of add user list  
					if(null!=userLists.get(ACTIONS.ADD)){
						// In the create flow the reported added count is the size of the ADD list
						// as given. Nothing is subtracted, and the other three counters stay -1. A
						// file was always parsed in this flow, so userLists is not null here.
						noActualAddUsers = userLists.get(ACTIONS.ADD).size();
					}
					
					payLoadJSON.put("uid", newCustomChBGroup.getGuid());
					
					st_logger.debug("Custom chargeback back group created. UID="
							+payLoadJSON.getString("uid"));
				} else{
					//Its modify request

					//Set the GUID of the group to modify
					customChbGroupProps.put(GroupProperties.GROUP_ID, uidStr);
					List<User> actualAddUserObjList = null;
					List<User> actualRemoveUserObjList = null;
					// userLists is null only in a modify without a file. Both lists then become
					// empty and modifyGroup still runs with the other properties.
					if(null != userLists){

						//To get the list of current users, modified by UI from DB
						ChargebackGroup existingCHBGroup =
								ARTGroupManager.getDetailsOfGroup(uidStr);
						List<String> strListExistingUser = new ArrayList<String>();
						//Get the user list from DB
						List<User> userList = ((ChargebackGroupDBManager.getInstance()).
								getUserListFromDB(
										existingCHBGroup.getGuid(), GroupStatus.CREATED));
						// Existing members are read with status CREATED and compared by their
						// mapped attribute value, so file entries match only on that value.
						for(User user : userList) {
							strListExistingUser.add(user.getMappedAttributeValue());
						}

						//Calculate the actual users to be added and no. of users not added
						if(null != userLists.get(ACTIONS.ADD)){
							//Get the no users to add
							noAddUsers = userLists.get(ACTIONS.ADD).size();
							st_logger.debug("Number of initial users to add: " + Integer.toString(noAddUsers));

							List<String> actualAddUserList =
									UserUtils.minus(userLists.get(ACTIONS.ADD), strListExistingUser);
							
							//Construct actualAddUserObjList
							actualAddUserObjList = getUserObjectList(actualAddUserList);
							noActualAddUsers = actualAddUserObjList.size();
							st_logger.debug("Number of actual  users to add: "
									+ Integer.toString(noActualAddUsers));

							//If actual user set to add are less than the
							//initial add list, then there are some of the users
							//not added
							if(noAddUsers>-1 &&
									noAddUsers != noActualAddUsers){
								// Example: 5 names are requested to add and 3 remain after
								// UserUtils.minus, so 2 are reported as not added. If all 5
								// remain, the counter stays -1. noAddUsers is a list size here, so
								// the >-1 test always holds.
								noUsersNotAdded =  noAddUsers - noActualAddUsers;
								st_logger.debug("Number of users not   added: "
										+ Integer.toString(noUsersNotAdded));
							}
						}

						//Calculate the actual users to be removed
						//find the intersection of existing users and
						//user to remove		
						if(null != userLists.get(ACTIONS.REMOVE)){
							//Get the no users to remove
							noRemoveUsers = userLists.get(ACTIONS.REMOVE).size();
							st_logger.debug("Number of initial users to remove: " + Integer.toString(noRemoveUsers));

							List<String> actualRemoveUserList =
									UserUtils.common(userLists.get(ACTIONS.REMOVE), strListExistingUser);

							//Construct actaualRemoveUserObjList
							actualRemoveUserObjList = getUserObjectList(actualRemoveUserList);
							noActualRemoveUsers = actualRemoveUserObjList.size();
							st_logger.debug("Number of actual  users to remove: "
									+ Integer.toString(noActualRemoveUsers));

							//If actual user set to remove are less than the
							//initial remove list, then there are some of the users
							//not removed
							if(noRemoveUsers>-1 &&
									noRemoveUsers != noActualRemoveUsers){
								// Example: 4 names are requested to remove and 1 remains after
								// UserUtils.common, so 3 are reported as not removed. Equal counts
								// leave the counter at -1.
								noUsersNotRemoved =  noRemoveUsers - noActualRemoveUsers;
								st_logger.debug("Number of users not removed: "
										+ Integer.toString(noUsersNotRemoved));
							}
						}
					}

					if(null == actualAddUserObjList)
						//No user to add
					{
						st_logger.trace("No ADD user list provided.");
						actualAddUserObjList = new ArrayList<User>();
					}
					if(null == actualRemoveUserObjList)
						//No user to remove
					{
						st_logger.trace("No REMOVE user list provided.");
						actualRemoveUserObjList = new ArrayList<User>();
					}

					//Set the actual add and remove user object lists 
					customChbGroupProps.put(GroupProperties.GROUP_USER_ADDLIST, actualAddUserObjList);
					customChbGroupProps.put(GroupProperties.GROUP_USER_REMOVELIST, actualRemoveUserObjList);
					//Invoke the modify group
					gManager.modifyGroup(customChbGroupProps);
				}
				
				// The UI reads the counts by position: 0 actual added, 1 actual removed, 2 not
				// added, 3 not removed. Reordering these changes their meaning.
				userCountArray.put(0, noActualAddUsers);
				userCountArray.put(1, noActualRemoveUsers);
				userCountArray.put(2, noUsersNotAdded);
				userCountArray.put(3, noUsersNotRemoved);
				
				payLoadJSON.put("userCounts", userCountArray);
				
			} catch (IOException e) {//Catch IO exception while reading the uploaded file
				st_logger.error("Error while reading the uploaded file stream.", e);
				throw new HTTPStatusException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);//Set INTERNAL SERVER ERROR
			} catch (InvalidFileFormatException invFileExp) {//Catch invalid file format exception
				st_logger.error("Invalid file format.", invFileExp);
				// Statuses here are signals to the UI: 406 for a file the parser rejects or a
				// create-flow file with a REMOVE list, and 407 for an invalid user format.
				throw new HTTPStatusException(HttpServletResponse.SC_NOT_ACCEPTABLE);
			} catch (InvalidUserFormatException invUserExp) {//Catch invalid user format exception
				st_logger.error("Invalid user format.", invUserExp);
				throw new HTTPStatusException(HttpServletResponse.SC_PROXY_AUTHENTICATION_REQUIRED);
			} catch (ARTGroupManagementException artExp) {//Catch all other ART exceptions
				st_logger.error("ARTGroupManagementException occured.", artExp);
				String details = artExp.getExceptionClassName();
				String errorMessage = artExp.getErrorMessage();
				if(errorMessage != null && !errorMessage.trim().isEmpty()) {
					details = details + " : " + errorMessage;
				}
				for (StackTraceElement iSTrace : artExp.getStackTrace()) {
					details = details + "\n\t" + iSTrace.toString();
				}
				// "details" is stored before rethrowing so the finally block sends it with status
				// 500. It holds the exception class name, the message if it is not blank, and
				// every stack frame on its own tab-indented line.
				payLoadJSON.put("details", details);
				throw new HTTPStatusException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);//Set INTERNAL SERVER ERROR
			}
		} catch(HTTPStatusException httpEx){
			//Catch HTTPStatus Exception
			st_logger.debug("HTTPStatusException: Response status will be set to: "
                             +httpEx.getHTTPStatus());
			responseStatus = httpEx.getHTTPStatus();//Set generated http status
		} catch(Exception e){//Catch all unknown errors
			st_logger.error("Unknown error occured while saving custom chargeback group.", e);
			responseStatus = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;//Set INTERNAL SERVER ERROR

		} finally{//Finally block - this should be executed in all successfull and failur case
			try {
				inFileInStream.close();
			} catch (IOException closeEx) {
				st_logger.error("Error while closing the uploaded file stream.", closeEx);
			}
			//Set HTTP status code to payload JSON
			payLoadJSON.put("status", (int)responseStatus);
			response.getWriter().write(respPayLoadSTART+payLoadJSON.toString()+respPayLoadEND);
			
			if(st_logger.isDebugEnabled()){
				st_logger.debug("Payload Data : \n\t"+respPayLoadSTART+payLoadJSON.toString()+respPayLoadEND);
			}
			
			//In IE, "multipart/form-data" content type based form submit always give a success event
			//in success callback. Even if server sets 400
			String reqUserAgentStr = request.getHeader("User-Agent");
			// Browsers whose User-Agent contains "MSIE", or both "Trident" and "like Gecko",
			// always get 200 because such multipart form posts report success to the page whatever
			// the status. The real status is then only in the "status" field of the payload, so
			// the UI must read that field rather than the HTTP code.
			if(null != reqUserAgentStr && ((reqUserAgentStr.contains("MSIE")) ||
					(reqUserAgentStr.contains("Trident") && reqUserAgentStr.contains("like Gecko")))){
				//If request is from IE, always send 200, as payload contains the real status code
				//and let UI script decide, based on the send status code in the payload JSON. 
				response.setStatus(HttpServletResponse.SC_OK);//Set ok response
			} else{
				//Else set the actual response code 
				response.setStatus((int)responseStatus);//Set 
			}
		}
		return;
	}//End of handleCUSTOMTypeChargebackGroup(..)

	/**
	 * Utility method to get the UID sent from the UI
	 * @param uidStr 
	 * @return - validated and decoded uid
	 * @throws HTTPStatusException
	 */
	private String getGroupUID(String uidStr)
			throws HTTPStatusException, UnsupportedEncodingException {
		uidStr = URLValidator.validateFullName(uidStr);
		// The uid is checked before decoding and again after decode and trim, because decoding and
		// trimming can turn a non-empty value into an empty one.
		if(null == uidStr || uidStr.isEmpty()){
				st_logger.error("Bad Request : uidStr is null or emtpy");
               throw new HTTPStatusException(HttpServletResponse.SC_BAD_REQUEST);//Set bad request	
		} else{
				//Do nothing, continue processing
		}	
		st_logger.debug(PARAM_NAME_UID+" param validated : " + uidStr);
				
		uidStr = (URLDecoder.decode(uidStr,"UTF-8")).trim();
		st_logger.debug(PARAM_NAME_UID+" param decoded : " + uidStr);
				
		if(null == uidStr || uidStr.isEmpty()){
				st_logger.error("Bad Request : uidStr is null or emtpy after decode.");
		        throw new HTTPStatusException(HttpServletResponse.SC_BAD_REQUEST);//Set bad request
		} else{
				//Do nothing, continue processing
		}
		return uidStr;
	}

	/**
	 * Utility method to get get group description and do validation
	 * @param groupDescription
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws HTTPStatusException
	 */
	private String getGroupDescription(String groupDescription)
			throws UnsupportedEncodingException, HTTPStatusException {
		st_logger.debug(PARAM_NAME_GROUPDESC + " form field found");
		st_logger.debug("GROUP DESC: " + groupDescription);
		// URLDecoder.decode throws NullPointerException on null, so a missing groupDescription
		// parameter fails here, before the emptiness check below, and ends as 500. Only an empty
		// string counts as "no description".
		groupDescription = (URLDecoder.decode(groupDescription, "UTF-8"));
		st_logger.debug(PARAM_NAME_GROUPDESC + " param decoded : " + groupDescription);

		/*
		 * The group description can be empty
		 */
		if (null == groupDescription || groupDescription.isEmpty()) {
			//Do nothing, do not throw error for empty description
		} else {
			// The validator is used only as pass or fail. The decoded text is returned, not the
			// validator's result.
			if(null==ChargebackValidators.validateChrgebckGroupDesc(groupDescription)){
				st_logger.error("Bad Request : " +PARAM_NAME_GROUPDESC+
						" is null after validation");
				throw new HTTPStatusException(HttpServletResponse.SC_BAD_REQUEST);//Set bad request
			} else{
				//Do nothing, continue processing
			}
		}
		return groupDescription;
	}

	/**
	 * Utility function to get group name and do basic validation
	 * @param groupName - decode this one too
	 * @return
	 * @throws HTTPStatusException
	 * @throws UnsupportedEncodingException
	 */
	private String getGroupName(String groupName) throws HTTPStatusException, UnsupportedEncodingException {
		st_logger.debug(PARAM_NAME_GROUPNAME + " form field found");
		groupName = URLValidator.validateFullName(groupName);
		if(null == groupName || groupName.isEmpty()){
			st_logger.error("Bad Request : " +PARAM_NAME_GROUPNAME+
					" is null or emtpy");
			throw new HTTPStatusException(HttpServletResponse.SC_BAD_REQUEST);//Set bad request
		} else{
			//Do nothing, continue processing
		}

		st_logger.debug("GROUP NAME: " + groupName);
		
		//Decode and validate
		groupName = (URLDecoder.decode(groupName, "UTF-8"));

		// Unlike the description, the validator's return value replaces the name, so any change it
		// makes is what gets stored. A null or empty result gives 400.
		groupName = ChargebackValidators.
				validateChargebackGroupName(groupName);						

		st_logger.debug(PARAM_NAME_GROUPNAME + " param decoded : " + groupName);

		if(null == groupName || groupName.isEmpty()){
			st_logger.error("Bad Request : " +PARAM_NAME_GROUPNAME+
					" is null or emtpy after validation.");
			throw new HTTPStatusException(HttpServletResponse.SC_BAD_REQUEST);//Set bad request
		} else{
			//Do nothing, continue processing
		}
		
		return groupName;
	}

	/**
	 * Utility method to construct user object list  
	 * @param userStrList
	 * @return
	 */
	private List<User> getUserObjectList(List<String> userStrList) {
		st_logger.debug("Convertig to userObject list");
		ArrayList<User> userObjectList = new ArrayList<User>();
		
		if(null != userStrList){
			//Then iterate through the user string and create User objects
			for(String iUser : userStrList){
				st_logger.debug("User object for: "+iUser);
				//Add the user object to the new list
				userObjectList.add(new User(iUser));
			}
		}

		//return the created user object list
		return userObjectList;
	}

	/**
	 * Utility method to validate a file 
	 * @param name - file name to validate
	 * @return - validated file name or NULL
	 */
	private String validateFileName(String name) {
		st_logger.debug("Validating file name: " + name);
		//For now check for only length
		if(null != name){
			// 259 characters is accepted; 260 or more gives null and so 400 at 173. A null
			// original file name also gives 400 there.
			if(name.length()> 259){
				st_logger.error("File name more than 259 characters");
				name = null;
			}
		} else{
			//Do nothing, leave name as NULL
		}

		return name;
	}

	/**
	 * Handles the create or modify of "LDAP" type chargeback group
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	protected void handleLDAPTypeChargebackGroup(HttpServletRequest request,
			HttpServletResponse response) 
					throws ServletException, IOException, JSONException {
		String groupName = null, baseGroupDN = null, groupDescription = null, userAttrMap = null, ldapGroups = null;
		String userAttrFilter = null, userAttrFilterInMethod = null, uidStr = null;
		try {
			//Get group name 			
			groupName = URLValidator.getValidatedParam(request, PARAM_NAME_GROUPNAME);			
			groupName = getGroupName(groupName);	


			//Get Base group DN
			baseGroupDN = URLValidator.getValidatedParam(request, PARAM_NAME_BASE_GROUPDN);
			// In the LDAP flow every rejection sets 400 and returns with an empty body. Only a
			// successful create writes a body, the new group's uid as JSON.
			if(null == baseGroupDN || baseGroupDN.isEmpty()){ 
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				st_logger.warn("Bad Request : "+PARAM_NAME_BASE_GROUPDN+" is null or emtpy");
				return;
			} else{
				//Do nothing, continue processing
			}
			st_logger.debug(PARAM_NAME_BASE_GROUPDN+" param validated : " + baseGroupDN);
			//Decode and validate
			baseGroupDN = ChargebackValidators
					.validateChrgebckBaseDN((URLValidator.
							handlePlusEncoding(baseGroupDN)));
			st_logger.debug(PARAM_NAME_BASE_GROUPDN+" param decoded : " + baseGroupDN);

			if(null == baseGroupDN || baseGroupDN.isEmpty()){
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				st_logger.warn("Bad Request : "+PARAM_NAME_BASE_GROUPDN+" is null or emtpy");
				return;
			} else{
				//Do nothing, continue processing
			}

			//Trimming the DN does not effect on the value
			baseGroupDN = baseGroupDN.trim();
			st_logger.debug(PARAM_NAME_BASE_GROUPDN+" param after trim : " + baseGroupDN);

			//Get user Attribute Map - Attached value to "value" will be a string of LDAP attr, MAPPED LDAP attr
			userAttrMap = URLValidator.getValidatedParam(request, PARAM_NAME_USERATTRMAP);
			if(null == userAttrMap || userAttrMap.isEmpty()){
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				st_logger.warn("Bad Request : "+PARAM_NAME_USERATTRMAP+" is null or emtpy");
				return;
			} else{
				//Do nothing, continue processing
			}
			st_logger.debug(PARAM_NAME_USERATTRMAP+" param validated : " + userAttrMap);
			//Decode and validate
			userAttrMap = ChargebackValidators.
					validateChrgebckUserAttrMap((URLDecoder.decode(userAttrMap, "UTF-8")).trim());
			st_logger.debug(PARAM_NAME_USERATTRMAP+" param decoded : " + userAttrMap);

			if(null == userAttrMap || userAttrMap.isEmpty()){
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				st_logger.warn("Bad Request : "+PARAM_NAME_USERATTRMAP+" is null or emtpy");
				return;
			} else{
				//Do nothing, continue processing
			}

			//Trimming the Map does not effect on the value
			userAttrMap = userAttrMap.trim();
			st_logger.debug(PARAM_NAME_USERATTRMAP+" param after trim : " + userAttrMap);

			//Get the selected ldap groups - this is a string, so, decode it
			ldapGroups = URLValidator.getValidatedParam(request, PARAM_NAME_LDAPGROUPS);			
			if(null == ldapGroups || ldapGroups.isEmpty()){
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				st_logger.warn("Bad Request : "+PARAM_NAME_LDAPGROUPS+" is null or emtpy");
				return;
			} else{
				//Do nothing, continue processing
			}
			st_logger.debug(PARAM_NAME_LDAPGROUPS+" param validated : " + ldapGroups);
			ldapGroups = (URLDecoder.decode(ldapGroups, "UTF-8"));
			st_logger.debug(PARAM_NAME_LDAPGROUPS+" param decoded : " + ldapGroups);

			if(null == ldapGroups || ldapGroups.isEmpty()){
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				st_logger.warn("Bad Request : "+PARAM_NAME_USERATTRMAP+" is null or emtpy");
				return;
			} else{
				//Do nothing, continue processing
			}

			uidStr = URLValidator.getValidatedParam(request, PARAM_NAME_UID);			
			if(null == uidStr || uidStr.isEmpty()){
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				st_logger.warn("Bad Request : uidStr is null or emtpy");
				return;
			} else{
				//Do nothing, continue processing
			}
			st_logger.debug(PARAM_NAME_LDAPGROUPS+" param validated : " + uidStr);
			uidStr = (URLDecoder.decode(uidStr, "UTF-8")).trim();
			st_logger.debug("userAttrFilterInMethod param decoded : " + uidStr);

			if(null == uidStr || uidStr.isEmpty()){
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				st_logger.warn("Bad Request : uidStr is null or emtpy.");
				return;
			} else{
				//Do nothing, continue processing
			}
			
			//Get group description - it is not mandatory, can be empty
			groupDescription = URLValidator.getValidatedParam(request, PARAM_NAME_GROUPDESC);	
			groupDescription = getGroupDescription(groupDescription);

			userAttrFilter = URLValidator.getValidatedParam(request, PARAM_NAME_USERATTRFILTER);			

			st_logger.debug(PARAM_NAME_USERATTRFILTER+" param validated : " + userAttrFilter);
			// A missing userAttrFilter is taken as an empty one. An empty filter is accepted and
			// skips validation.
			userAttrFilter = (null == request.getParameter(PARAM_NAME_USERATTRFILTER)) ? "" : (URLDecoder.decode(userAttrFilter, "UTF-8"));
			st_logger.debug(PARAM_NAME_USERATTRFILTER+" param decoded : " + userAttrFilter);

			//Now validate the user attribute filter
			if(null != userAttrFilter && !userAttrFilter.isEmpty()){
				if(null==ChargebackValidators.validateChrgebckUserAttrFilter(userAttrFilter)){
					response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
					st_logger.error("Bad Request : " +
							PARAM_NAME_USERATTRFILTER+" is null after validation");
					return;
				}
			}

			//trim it
			userAttrFilter = userAttrFilter.trim();
			st_logger.debug(PARAM_NAME_USERATTRFILTER+" param after trim : " + userAttrFilter);

			userAttrFilterInMethod = URLValidator.getValidatedParam(request, PARAM_NAME_USERATTRFILTER_INMETHOD);			
			st_logger.debug(PARAM_NAME_USERATTRFILTER_INMETHOD+" param validated : " + userAttrFilterInMethod);
			userAttrFilterInMethod = (URLDecoder.decode(userAttrFilterInMethod, "UTF-8")).trim();
			st_logger.debug("userAttrFilterInMethod param decoded : " + userAttrFilterInMethod);

			//Only userAttrFilterInMethod "1" is accepted
			if(null == userAttrFilterInMethod || !(userAttrFilterInMethod.equals("1"))){
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				st_logger.warn("Bad Request : userAttrFilterInMethod is null or emtpy or invliad value.");
				return;
			} else{
				//Do nothing, continue processing
			}

			//Get the logged in user name
			String userName = getLogedInUserName(request);
			if(null == userName){

				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);//Set bad request
				st_logger.error("Bad Request : Unable to find user name.");
				return;
			} else{
				//Do nothing, continue processing
			}

			//Extract the ldap group names: the value is of the form [group1,group2,...]
			//so strip the "[" and "]" and split on ",". Commas inside a group name
			//are sent as "#COMA#"
			List<String> ldapGroupNames = new ArrayList<String>();

			// Example: "[a,b#COMA#c,,d]" yields a, "b,c" and d. Empty entries are skipped, but
			// entries are not trimmed, so "[a, b]" gives " b". "[]" yields no groups and so 400.
			ldapGroups = ldapGroups.trim(); //Trim only heading and trailing spaces
			//If the query sring starts with "[" and ends with "]"
			if(ldapGroups.startsWith("[") && ldapGroups.endsWith("]")){
				//Remove the heading and trailing brackets
				String[] ldapGroupsSplit = 
						ldapGroups.substring(1, (ldapGroups.length()-1)).split(",");
				for (String ldapGroup : ldapGroupsSplit) {
					if(!ldapGroup.isEmpty()){ //Add only if its not empty
						if(ldapGroup.contains("#COMA#")){
							// replaceAll takes a regular expression. "#COMA#" contains no
							// metacharacters, so it matches literally.
							ldapGroupNames.add(ldapGroup.replaceAll("#COMA#", ","));
						} else{
							ldapGroupNames.add(ldapGroup);
						}
						st_logger.debug("Extracted ldap group : " + ldapGroup);
					}
				}

				//If no Group selected and UserAttrFilterInMethod is 1 then set 400, with reason 
				if(ldapGroupNames.isEmpty()){
					response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
					st_logger.debug("Bad Request : No ldapGroups selected.");
					return;
				} else{
					//Do nothing, continue processing
				}

				//Then call the ARTGroupManager to do actual create and modify of group
				ARTGroupManager gManager = ARTGroupManagerFactory.getARTManager(GroupType.LDAP);
				Map<GroupProperties, Object> chbGroupProps = new HashMap<GroupProperties, Object>();

				//Set the input attribute filter type
				try {
					// userAttrFilterInMethod was already required to equal "1" at 717, so the
					// stored filter type is always 1.
					chbGroupProps.put(GroupProperties.GROUP_INPUT_ATTRIBUTE_FILTER_TYPE,
							Integer.parseInt(userAttrFilterInMethod));
				} catch (NumberFormatException e) {
					st_logger.error("NumberFormatException on userAttrFilterInMethod or uid");
					response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
					return;
				}

				//Set the groups to query LDAP to the property map 
				chbGroupProps.put(GroupProperties.GROUP_LIST, ldapGroupNames);

				//Set the attribute map to the property map
				chbGroupProps.put(GroupProperties.MAPPED_USER_ATTRIBUTE, userAttrMap);

				//Set base group DN
				chbGroupProps.put(GroupProperties.GROUP_BASE_DN, baseGroupDN);

				//Set "group name"
				chbGroupProps.put(GroupProperties.GROUP_DISPLAY_NAME, groupName);

				//Set group creation time
				chbGroupProps.put(GroupProperties.GROUP_CREATION_TIME, System.currentTimeMillis());

				//Set creator name
				chbGroupProps.put(GroupProperties.GROUP_CREATOR, userName);

				//Set group description
				chbGroupProps.put(GroupProperties.GROUP_DESCRIPTION, groupDescription);

				//Set user attribute filter
				chbGroupProps.put(GroupProperties.USER_ATTRIBUTE_FILTER, userAttrFilter);

				//If its create flow
				if(uidStr.equals(VALUE_CREATE)){
					/*
					 * Check for duplicate group name only; duplicate description is allowed.
					 */
					if(!ARTGroupManager.isGroupNameAlreadyPresent(groupName)) {
						//Call create group and get new group object
						ChargebackGroup newGroup = gManager.createGroup(chbGroupProps);
						if(null != newGroup){
							//Then set it to the response
							JSONObject respJSON = new JSONObject();
							respJSON.put("uid", newGroup.getGuid());
							response.getWriter().write(respJSON.toString());
							st_logger.info("New group created.");
						} else{
							// UnknownError is a java.lang.Error, so the catch(Exception) in doPost
							// does not handle it and it leaves the servlet.
							throw new UnknownError("gManager.createGroup " +
									"returned null");
						}
					} else{
						//Set status to CONFLICT for duplicate group
						response.setStatus(HttpServletResponse.SC_CONFLICT);
						st_logger.error("Group name already exists.");
						return;
					}
				} else{ //Its modify
					chbGroupProps.put(GroupProperties.GROUP_ID, uidStr);
					ChargebackGroup exitingGroup = gManager.modifyGroup(chbGroupProps);
					//Just check if null is not returned
					if(null != exitingGroup){
						st_logger.info("Modified existing group with uid=" + uidStr);
						response.setStatus(HttpServletResponse.SC_OK);
					} else{
						throw new UnknownError("gManager.modifyGroup returned null");
					}
				}
			} else{
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				st_logger.warn("Bad Request : ldapGroups paramter value not contsructed properly.");
				return;
			}
		} catch(NoUsersException noUserExp){
			st_logger.error("NoUsersException occured.", noUserExp);
			// 402 is the status the UI gets when the group manager raises NoUsersException for the
			// LDAP group.
			response.setStatus(HttpServletResponse.SC_PAYMENT_REQUIRED);			
		} catch (ARTGroupManagementException artExp) {
			st_logger.error("ARTGroupManagementException occured.", artExp);

			//Construct the error details string from the actual exception details
			String details = artExp.getExceptionClassName();
			String errorMessage = artExp.getErrorMessage();
			if(errorMessage != null && !errorMessage.trim().isEmpty()) {
				details = details + " : " + errorMessage;
			}
			for (StackTraceElement iSTrace : artExp.getStackTrace()) {
				details = details + "\n\t" + iSTrace.toString();
			}
			JSONObject detailsJSON = new JSONObject();
			try { //Try to write this details as JSON text
				detailsJSON.put("details", details);
				// The 500 status is set before writing, so it applies to the response that carries
				// the details.
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				response.getWriter().write(detailsJSON.toString());
			} catch (JSONException e) {
				st_logger.error("JSONException while setting ERROR details.", e);
 				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);//Set INTERNAL SERVER ERROR
			}	
		} catch (HTTPStatusException httpStatusExp) {
			response.setStatus(httpStatusExp.getHTTPStatus());	
		}
	}

	/**
	 * Utility method to get the "uersName" of the logged in user
	 * @param request
	 * @return
	 */
	private String getLogedInUserName(HttpServletRequest request) {
		
		Object userObj = request.getSession().getAttribute("Username"); 
		String userName = null;
		
		// Only the text after the first underscore is kept, e.g. "abc_xyz_1" gives "xyz_1". With
		// no underscore, indexOf returns -1 and the whole string is returned. An empty attribute
		// returns "" rather than null, which the custom flow rejects but the check at 727 does
		// not.
		if(null != userObj && !((userName=userObj.toString()).isEmpty())){
			userName = userName.substring((userName.indexOf('_')+1), (userName.length()));
			st_logger.debug("Creator : "+userName);
		}//End of if not null "Username"
		
		return userName;
	}
}
