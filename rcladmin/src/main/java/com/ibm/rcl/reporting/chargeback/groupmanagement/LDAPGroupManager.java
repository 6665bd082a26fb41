/*
 * Builds chargeback user groups from directory (LDAP) groups and keeps their stored membership in
 * step with the directory. getInstance creates the singleton and rebuilds the shared static
 * LdapContext on each call, so every search here needs getInstance to have succeeded first.
 * createGroup and modifyGroup copy a property map onto an LDAPGroup. getUsersOfLDAPGroup then
 * gathers member RDNs through getMembersOfGroup, folds them into one OR filter and runs a paged
 * user search. connectToLDAPAndSaveUsers compares that result with the users stored through
 * ChargebackGroupDBManager and writes only the differences, and synchronizeGroupData rebuilds the
 * property map from a stored group to rerun the same path.
 */
package com.ibm.rcl.reporting.chargeback.groupmanagement;

import com.ibm.rcl.reporting.chargeback.util.UserUtils;
import com.ibm.rcl.serverAdmin.util.LDAPConfBean;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.SizeLimitExceededException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.PagedResultsControl;
import javax.naming.ldap.PagedResultsResponseControl;
import javax.naming.ldap.Rdn;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * LDAP group management
 */

public class LDAPGroupManager extends ARTGroupManager {

	/** The env parameters used to connect to LDAP. */
	private static Hashtable<String, String> _env;
	/** The context. */
	private static LdapContext _cntx;

	/**
	 * Returns the static context that initializeLDAP sets. It is null until getInstance has
	 * succeeded, and each later getInstance call closes it and replaces it, so a reference should
	 * not be kept across such calls.
	 */
	private LdapContext getLDAPContext() {
		return _cntx;
	}

	/**
	 * Private, so instances come only from getInstance; the connection is made by initializeLDAP,
	 * not here.
	 */
	private LDAPGroupManager() throws NamingException {

	}

	/**
	 * This method returns list of users, who are the members of the given group.
	 * 
	 * @param properties
	 *            containing members of the given group
	 * @return List<User> list of users who are members of the given group
	 * @throws ARTGroupManagementException
	 */
	public List<User> getUsersOfLDAPGroup(Map<GroupProperties, Object> properties)
			throws ARTGroupManagementException {

		List<User> userList = new ArrayList<User>();

		List<String> groupList = (List<String>) properties.get(GroupProperties.GROUP_LIST);

		// A missing or empty group list returns null instead of throwing NoUsersException;
		// connectToLDAPAndSaveUsers treats that null as "nothing changed".
		if ((groupList == null) || (groupList.size() <= 0)) {
			st_logger.debug("Group list is null or size is zero");
			return null;
		}

		String groupBaseDN = (String) properties.get(GroupProperties.GROUP_BASE_DN);
		st_logger.debug("groupBaseDN: " + groupBaseDN);

		List<String> RDN = new ArrayList<String>();

		// Members of every listed group are pooled. A user in two groups adds its RDN twice, which
		// only repeats an OR term, since the search returns each matching entry once.
		for (String group : groupList) {
			st_logger.debug("Getting RDNs of members of group: " + group);
			List<String> groupMembers = getMembersOfGroup(groupBaseDN, group);
			if (groupMembers != null) {
				RDN.addAll(groupMembers);
			}
		}

		st_logger.debug("All RDNs : " + RDN);
		if (RDN.size() <= 0) {
			st_logger.debug("Could not obtain any RDN");
			throw new NoUsersException("No Users in the group");
		}

		// Users are searched under the global base DN from LDAPConfBean rather than the group base
		// DN, so members stored outside the group subtree are still found.
		String base = LDAPConfBean.getInstance().getBaseDN();
		st_logger.debug("Base: " + base);

		NamingEnumeration<SearchResult> results = null;

		String mappedAttribute = (String) properties.get(GroupProperties.MAPPED_USER_ATTRIBUTE);
		st_logger.debug("mappedAttribute: " + mappedAttribute);
		// Without a mapped attribute there is nothing to read from the user entries, so null is
		// returned, with the same meaning as an empty group list.
		if ((mappedAttribute == null) || (mappedAttribute.equals(""))) {
			st_logger.debug("mappedAttribute is NULL ");
			return null;
		}
		String userAttributeFilter = (String) properties.get(GroupProperties.USER_ATTRIBUTE_FILTER);

		SearchControls sc = new SearchControls();
		// Only the mapped attribute is requested, so getResult yields exactly its values: an entry
		// lacking it adds no User, and an entry with several values adds one User per value.
		String[] attributeFilter = { mappedAttribute };
		sc.setReturningAttributes(attributeFilter);
		sc.setSearchScope(SearchControls.SUBTREE_SCOPE);

		// Pages of 1000 are requested with a critical control, so a server that cannot page fails
		// the search with a NamingException instead of silently returning a truncated result.
		int pageSize = 1000;
		byte[] cookie = null;
		try {
			// Request controls set on the context stay in force for later searches through it,
			// including those in getAllLDAPGroups and getMembersOfGroup, until getInstance builds
			// a new context.
			getLDAPContext().setRequestControls(
					new Control[] { new PagedResultsControl(pageSize,
							Control.CRITICAL) });

			// get the filter
			String filter = "(&";
			// The user attribute filter is ANDed in only when it contains '=', and it is inserted
			// unescaped inside parentheses, so it may carry its own filter syntax.
			if ((userAttributeFilter != null) && (userAttributeFilter != "")
					&& (userAttributeFilter.contains("="))) {
				filter += "(" + userAttributeFilter + ")";
			}
			filter += "(|";
			// Each member RDN becomes an equality term with its value fully escaped. For example,
			// RDNs "cn=Ann" and "uid=b*" with attribute filter "ou=Sales" give
			// "(&(ou=Sales)(|(cn=Ann)(uid=b\2a)))".
			for (String s : RDN) {
				Rdn rdn = new Rdn(s);
				filter += "(" + rdn.getType() + "="
						+ escapeFilterValue(rdn.getValue().toString()) + ")";
			}
			filter += "))";

			st_logger.debug("FILTER: " + filter);

			ArrayList<String> userNameList = new ArrayList<String>();
			// Each pass fetches one page and sends back the server's cookie. JNDI reports a null
			// cookie once no entries remain, which ends the loop.
			do {
				/* perform the paged search */
				results = getLDAPContext().search(base, filter, sc);

				// getResult builds an ArrayList, so this cast holds.
				userNameList = (ArrayList<String>) getResult(results, false);
				
				for (String name : userNameList) {
					st_logger.debug("Adding user: " + name + " to userList");
					User user = new User(name);
					userList.add(user);
				}

				/* examine the paged results control response */
				Control[] controls = getLDAPContext().getResponseControls();

				if (controls != null) {
					for (int i = 0; i < controls.length; i++) {
						if (controls[i] instanceof PagedResultsResponseControl) {
							PagedResultsResponseControl prrc = (PagedResultsResponseControl) controls[i];
							cookie = prrc.getCookie();
						}
					}
				} else {
					st_logger.debug("No controls were sent from the server");
				}
				/* re-activate paged search after the paged results control has been recognized */
				getLDAPContext().setRequestControls(
						new Control[] {
								new PagedResultsControl(pageSize, cookie,
										Control.CRITICAL) });
			}

			while (cookie != null);
		} catch (NamingException e) {
			// Search failures are wrapped as ARTGroupManagementException for callers.
			st_logger.error("getUsersOfGroup Paged search failed", e);
			throw new ARTGroupManagementException(e);
		} 
		catch (IOException ie) {
			// An IOException from encoding the paging control is only logged. The method then
			// continues with the users gathered so far, and an empty list becomes NoUsersException
			// below.
			st_logger.error("getUsersOfGroup Paged search failed", ie);
		}

		// userList is created non-null above, so in effect only emptiness is tested here.
		if ((userList != null) && (userList.size() <= 0)) {
			throw new NoUsersException("No Users in the group");
		}

		return userList;
	}

	/**
	 * Gets the all groups.
	 * 
	 * @return the all groups
	 * @throws ARTGroupManagementException
	 */
	public List<String> getAllLDAPGroups(Map<GroupProperties, Object> inputProperties)
			throws ARTGroupManagementException {
		// One more than the 250 names shown, so reaching this count proves that more groups
		// matched than are listed.
		int MAX_GROUP_SEARCH_COUNT = 251;
		String base = (String) inputProperties.get(GroupProperties.GROUP_BASE_DN);

		NamingEnumeration<SearchResult> results = null;

		SearchControls sc = new SearchControls();
		sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
		String[] attributeFilter = { "cn" };
		sc.setReturningAttributes(attributeFilter);
		// The server stops after 251 entries. The SizeLimitExceededException this raises while
		// reading is absorbed in getResult, so the partial list still comes back.
		sc.setCountLimit(MAX_GROUP_SEARCH_COUNT);
		String groupFilter = (String) inputProperties.get(GroupProperties.GROUP_FILTER);
		st_logger.debug("group filter: " + groupFilter);

		// Escapes backslash, parentheses and NUL but keeps '*', so a group filter "fin*" matches
		// every cn starting with "fin", while "a(b" becomes "a\28b".
		String modifiedGroupFilter = escapeFilterValueKeepingWildcards(groupFilter);
		st_logger.error("modified group filter: " + modifiedGroupFilter);
		
		// For "fin*" the filter is "(&
		// (|(objectclass=group)(objectclass=groupOfUniqueNames)(objectclass=groupOfNames))
		// (cn=fin*))", which accepts any of the three group object classes.
		String filter = "(& (|(objectclass=group)(objectclass=groupOfUniqueNames)(objectclass=groupOfNames)) (cn="
				+ modifiedGroupFilter + "))";
		st_logger.debug("Complete search filter getAllGroups: " + filter);
		try {
			results = getLDAPContext().search(base, filter, sc);
		} catch (NamingException e) {
			st_logger.error("getAllGroups paged search failed ", e);
			throw new ARTGroupManagementException(e);
		}
		// Raw cn values are returned. A group with two cn values contributes two names, so the
		// limit check below counts values, not entries.
		List<String> groupNames = getResult(results, false);
		// For example, 300 matching groups stop at 251, and the 251st name is swapped for
		// "--limit-exceeded--", leaving 250 names plus the marker. Exactly 251 matches also gets
		// the marker.
		if (groupNames.size() == MAX_GROUP_SEARCH_COUNT) {
			groupNames.remove(MAX_GROUP_SEARCH_COUNT - 1);
			groupNames.add("--limit-exceeded--");
		}
		return groupNames;
	}

	/**
	 * This method returns a list of all the members of the user defined group passed to the method.
	 * 
	 * @param groupName
	 * @return List<String> list of the RDNs of the members
	 * @throws ARTGroupManagementException
	 */
	private List<String> getMembersOfGroup(final String base, final String groupName)
			throws ARTGroupManagementException {
		NamingEnumeration<SearchResult> results = null;
		List<String> completeMemberList = new ArrayList<String>();
		List<String> members;

		// A null return here is skipped by getUsersOfLDAPGroup, so a group with no base or name
		// just contributes no members.
		if ((base == null) || (base == "")) {
			st_logger.debug("Base is null or empty");
			return null;
		}
		if ((groupName == null) || (groupName == "")) {
			st_logger.debug("groupName is null or empty");
			return null;
		}
		st_logger.debug("Base: " + base);
		st_logger.debug("groupName: " + groupName);

		// The group name is passed as filter argument {0}, which JNDI escapes, so a '*' in the
		// name matches literally rather than as a wildcard.
		Object[] filterArgs = { groupName };
		SearchControls sc = new SearchControls();
		sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
		// The member attribute name comes from configuration. The ranged fetch below runs only
		// when it is "member", in any case.
		String groupMemberAttribute = LDAPConfBean.getInstance().getGroupMember();
		String[] attributeFilter = { groupMemberAttribute };
		sc.setReturningAttributes(attributeFilter);
		String filter = "(&(|(objectclass=group)(objectclass=groupOfUniqueNames)"
						+ "(objectclass=groupOfNames))(cn={0}))";
		st_logger.debug("Complete search filter: " + filter);
		try {
			results = getLDAPContext().search(base, filter, filterArgs, sc);
		} catch (NamingException e) {
			st_logger.error("getMembersOfGroup search failed ", e);
			throw new ARTGroupManagementException(e);
		}
		// With getRDN set, a member DN such as "cn=Ann,ou=People,o=Org" is cut to "cn=Ann", the
		// form getUsersOfLDAPGroup splits into type and value.
		members = getResult(results, true);

		if ((members != null) && (members.size() > 0)) {
			completeMemberList.addAll(members);
		}

		if (groupMemberAttribute.equalsIgnoreCase("member")) {
			int startRange = 0, endRange = 1499;
			// Fetch further ranges of the member attribute while full pages of 1500 come back
			while (members.size() == 1500) {
				startRange += 1500;
				endRange += 1500;
				String returningAttribute = "member;range=" + startRange + "-" + endRange;
				attributeFilter[0] = returningAttribute;
				sc.setReturningAttributes(attributeFilter);
				try {
					// A failure on a later range returns the members gathered so far instead of
					// raising, unlike the first search.
					results = getLDAPContext().search(base, filter, filterArgs, sc);
				} catch (NamingException e) {
					st_logger.debug("Complete list size " + completeMemberList.size());
					return completeMemberList;
				}
				members = getResult(results, true);
				st_logger.debug("Search size: " + members.size());
				completeMemberList.addAll(members);
				st_logger.debug("Complete list size " + completeMemberList.size());
			}
		}

		st_logger.debug("Complete list size " + completeMemberList.size());
		return completeMemberList;
	}

	/**
	 * Escapes LDAP filter special characters in a value, leaving '*' as a wildcard.
	 */
	private static String escapeFilterValueKeepingWildcards(String value) {
		// Each special character becomes a backslash and its two hex digits, for example '(' to
		// "\28". Any other character is copied as is.
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			switch (c) {
			case '\\':
				sb.append("\\5c");
				break;
			case '(':
				sb.append("\\28");
				break;
			case ')':
				sb.append("\\29");
				break;
			case '\0':
				sb.append("\\00");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Escapes all LDAP filter special characters in a value, including '*'.
	 */
	private static String escapeFilterValue(String value) {
		// '*' is replaced only after the other escapes. Done the other way round, the backslash of
		// "\2a" would itself become "\5c".
		return escapeFilterValueKeepingWildcards(value).replace("*", "\\2a");
	}

	/**
	 * This API parses the results retrieved for any search filter
	 * 
	 * @param results
	 * @return List<String> resultsList the result with or with out RDN
	 * @param getRDN
	 *            boolean true if we need to extract the RDN for each value
	 * @throws ARTGroupManagementException
	 *            when reading the results fails before their end, other than at the count limit
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private List<String> getResult(NamingEnumeration<SearchResult> results, boolean getRDN) throws ARTGroupManagementException {

		// Every value of every attribute of every entry is flattened into one list, in the order
		// the server returns them.
		List<String> output = new ArrayList<String>();

		try {
			while (results.hasMore()) {
				SearchResult sr = results.next();
				Attributes attrs = sr.getAttributes();
				NamingEnumeration<? extends Attribute> attributes = attrs.getAll();
				while (attributes.hasMore()) {
					Attribute attr = attributes.next();
					NamingEnumeration values = attr.getAll();
					while (values.hasMore()) {
						String value;
						value = values.next().toString();
						if (getRDN) {
							// LdapName indexes RDNs from right to left, so index size()-1 is the
							// leftmost RDN. A value that is not a valid DN throws
							// InvalidNameException, which is a NamingException and so becomes
							// ARTGroupManagementException below.
							LdapName ldapName = new LdapName(value);
							value = ldapName.getRdn(ldapName.getRdns().size() - 1).toString();
						}
						st_logger.debug("value " + value);
						output.add(value);
					}
				}
			}
		} catch (SizeLimitExceededException e) {
			// getAllLDAPGroups sets the count limit and marks the list it cuts
			st_logger.debug("Size limit reached in getResults", e);
		} catch (NamingException e) {
			st_logger.error("Error is getResults: ", e);
			throw new ARTGroupManagementException(e);
		}
		return output;
	}

	@Override
	public LDAPGroup createGroup(Map<GroupProperties, Object> properties)
			throws ARTGroupManagementException {
		LDAPGroup userCreatedGroup = new LDAPGroup();

		String displayName = (String) properties.get(GroupProperties.GROUP_DISPLAY_NAME);
		st_logger.debug("display name: " + displayName);
		// A display name already in use returns null without contacting the directory or writing
		// anything.
		if (!isGroupNameAlreadyPresent(displayName)) {
			userCreatedGroup.setDisplayName(displayName);

			// A random UUID is the group's key, later used by modifyGroup and synchronizeGroup to
			// fetch it again.
			String groupID = UUID.randomUUID().toString();
			st_logger.debug("UUID: " + groupID);
			userCreatedGroup.setGuid(groupID);

			String description = (String) properties.get(GroupProperties.GROUP_DESCRIPTION);
			st_logger.debug("Group description: " + description);
			userCreatedGroup.setDescription(description);

			String creator = (String) properties.get(GroupProperties.GROUP_CREATOR);
			st_logger.debug("GROUP_CREATOR: " + creator);
			userCreatedGroup.setCreator(new ARTUser(creator));

			String groupFilter = (String) properties.get(GroupProperties.GROUP_FILTER);
			st_logger.debug("GROUP_FILTER: " + groupFilter);
			userCreatedGroup.setGroupFilter(groupFilter);
			
			// The same timestamp is used for creation and last modification, so a new group starts
			// with both equal.
			Long creationTime = System.currentTimeMillis();
			st_logger.debug("GROUP_CREATION_TIME: " + creationTime);
			userCreatedGroup.setCreatedOn(creationTime);
			userCreatedGroup.setLastModified(creationTime);

			GroupStatus status = GroupStatus.CREATED;
			st_logger.debug("Status: " + status);
			userCreatedGroup.setStatus(status);

			GroupType type = GroupType.LDAP;
			userCreatedGroup.setgType(type);

			// The group list is copied, so later changes to the caller's list do not reach the
			// stored group.
			List<String> groupList = new ArrayList<String>(
					(List<String>) properties.get(GroupProperties.GROUP_LIST));
			userCreatedGroup.setLdapGroups(groupList);

			int inputAttributeFilterType = (Integer) properties
					.get(GroupProperties.GROUP_INPUT_ATTRIBUTE_FILTER_TYPE);
			userCreatedGroup.setInputAttributeFilterType(inputAttributeFilterType);

			String attributeFilter = (String) properties.get(GroupProperties.USER_ATTRIBUTE_FILTER);
			st_logger.debug("USER_ATTRIBUTE_FILTER: " + attributeFilter);
			userCreatedGroup.setUserAttributeFilter(attributeFilter);

			String mappedAttribute = (String) properties.get(GroupProperties.MAPPED_USER_ATTRIBUTE);
			st_logger.debug("MAPPED_USER_ATTRIBUTE: " + mappedAttribute);
			userCreatedGroup.setMappedUserAttribute(mappedAttribute);

			String baseDN = (String) properties.get(GroupProperties.GROUP_BASE_DN);
			st_logger.debug("GROUP_BASE_DN: " + baseDN);
			userCreatedGroup.setGroupBaseDN(baseDN);

			// Users are fetched only after every field is set. A NoUsersException or search
			// failure propagates before the database call below, so that path writes nothing.
			List<User> userList = getUsersOfLDAPGroup(properties);
			List<String> userNameList = new ArrayList<String>();
			for (User user : userList) {
				userNameList.add(user.getMappedAttributeValue());
			}

			// Each user is stored by its mapped attribute value, the same key that
			// connectToLDAPAndSaveUsers compares against later.
			ChargebackGroupDBManager.getInstance().addOrRemoveUsersToGroup(userNameList,
					userCreatedGroup, GroupAction.CREATE_GROUP.getValue());
			st_logger.debug("created group: " + userCreatedGroup);
			return userCreatedGroup;
		} else {
			return null;
		}
	}

	/**
	 * This method connects to LDAP server and get the users and updates the DB. It returns true or false based on the modification.
	 * 
	 * @param properties
	 * @param group
	 * @return
	 */
	public boolean connectToLDAPAndSaveUsers(Map<GroupProperties, Object> properties,
			LDAPGroup group) throws ARTGroupManagementException {

		// The stored users of the group with status CREATED are the state to compare against.
		List<User> userListBeforeMod = ChargebackGroupDBManager.getInstance().getUserListFromDB(
				group.getGuid(), GroupStatus.CREATED);
		List<String> userNameListBeforeMod = new ArrayList<String>();
		for (User user : userListBeforeMod) {
			userNameListBeforeMod.add(user.getMappedAttributeValue());
		}
		List<User> userList = getUsersOfLDAPGroup(properties);
		// A null result means the group list or mapped attribute was missing, and it reports no
		// change without writing. NoUsersException, by contrast, propagates.
		if (userList == null) {
			return false;
		}
		List<String> userNameListAfterMod = new ArrayList<String>();
		for (User user : userList) {
			userNameListAfterMod.add(user.getMappedAttributeValue());
		}

		st_logger.debug("User List Before : " + userNameListBeforeMod);
		st_logger.debug("User List After  : " + userNameListAfterMod);
		// usersAdded is UserUtils.minus of the new names against the old, and usersRemoved is the
		// reverse.
		List<String> usersAdded = UserUtils.minus(userNameListAfterMod, userNameListBeforeMod);
		List<String> usersRemoved = UserUtils.minus(userNameListBeforeMod, userNameListAfterMod);

		st_logger.debug("Adding : " + usersAdded);
		st_logger.debug("Remove : " + usersRemoved);

		// Removals are written before additions, and each write is skipped when its list is empty.
		if (usersRemoved.size() > 0) {
			ChargebackGroupDBManager.getInstance().addOrRemoveUsersToGroup(usersRemoved, group,
					GroupAction.REMOVE_USER.getValue());
		}

		if (usersAdded.size() > 0) {
			ChargebackGroupDBManager.getInstance().addOrRemoveUsersToGroup(usersAdded, group,
					GroupAction.ADD_USER.getValue());
		}

		// modifyGroup calls updateGroupDetails only when this returns false, so true must mean the
		// membership writes above ran.
		if ((usersAdded.size() > 0) || (usersRemoved.size() > 0)) {
			return true;
		}

		return false;
	}

	@Override
	public LDAPGroup modifyGroup(Map<GroupProperties, Object> properties)
			throws ARTGroupManagementException {
		String groupId = (String) properties.get(GroupProperties.GROUP_ID);
		// An unknown group id returns null with nothing changed.
		LDAPGroup group = (LDAPGroup) ChargebackGroupDBManager.getInstance().getGroup(groupId);

		if (group == null) {
			return null;
		} else {
			String description = (String) properties.get(GroupProperties.GROUP_DESCRIPTION);
			st_logger.debug("Group description: " + description);
			group.setDescription(description);

			List<String> groupList = new ArrayList<String>(
					(List<String>) properties.get(GroupProperties.GROUP_LIST));
			group.setLdapGroups(groupList);

			int inputAttributeFilterType = (Integer) properties
					.get(GroupProperties.GROUP_INPUT_ATTRIBUTE_FILTER_TYPE);
			group.setInputAttributeFilterType(inputAttributeFilterType);

			String attributeFilter = (String) properties.get(GroupProperties.USER_ATTRIBUTE_FILTER);
			st_logger.debug("USER_ATTRIBUTE_FILTER: " + attributeFilter);
			group.setUserAttributeFilter(attributeFilter);

			String baseDN = (String) properties.get(GroupProperties.GROUP_BASE_DN);
			st_logger.debug("GROUP_BASE_DN: " + baseDN);
			group.setGroupBaseDN(baseDN);
			
			String groupFilter = (String) properties.get(GroupProperties.GROUP_FILTER);
			st_logger.debug("GROUP_FILTER: " + groupFilter);
			group.setGroupFilter(groupFilter);

			String mappedAttribute = (String) properties.get(GroupProperties.MAPPED_USER_ATTRIBUTE);
			st_logger.debug("MAPPED_USER_ATTRIBUTE: " + mappedAttribute);
			group.setMappedUserAttribute(mappedAttribute);

			// lastModified is set before the sync, so it is part of the group passed to the writes
			// below.
			Long nextSynchroTime = System.currentTimeMillis();
			group.setLastModified(nextSynchroTime);

			// When membership changed, the writes in connectToLDAPAndSaveUsers take the group;
			// otherwise its edited details are saved here.
			if (!connectToLDAPAndSaveUsers(properties, group)) {
				ChargebackGroupDBManager.getInstance().updateGroupDetails(group);
			}

			st_logger.debug("modified group: " + group);
			return group;
		}
	}

	/**
	 * This method returns the instance of LDAPGroupManager class after performing initialization tasks
	 * 
	 * @return instance of LDAPGroupManager
	 * @throws ARTGroupManagementException
	 */
	public static ARTGroupManager getInstance() throws ARTGroupManagementException {
		try {
			// The singleton is created lazily. The context is rebuilt after that, on every call,
			// whether or not the instance is new.
			if (_instance == null) {
				_instance = new LDAPGroupManager();
			}
			/* Recreates the LDAP Context on every call. */
			initializeLDAP();
			// The flag is cleared once a new context has been built, whatever its prior value.
			if (LDAP_MODIFIED) {
				LDAP_MODIFIED = false;
			}
		} catch (NamingException e) {
			// Only the constructor's NamingException is caught here and resets the instance. A
			// failure inside initializeLDAP arrives already wrapped as ARTGroupManagementException
			// and passes through.
			_instance = null;
			st_logger.error("getInstance failed ", e);
			throw new ARTGroupManagementException(e);
		}
		return _instance;
	}

	/**
	 * This method initialize the LDAP by setting up the connection parameters and creating LdapContext using them
	 * @throws ARTGroupManagementException
	 */
	private static void initializeLDAP() throws ARTGroupManagementException {
		try {
			// A fresh environment is built from LDAPConfBean on each call, so configuration
			// changes take effect at the next getInstance.
			_env = new Hashtable<String, String>();
			_env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");

			LDAPConfBean ldapBean = LDAPConfBean.getInstance();

			// Get the ldap connection string like ldap://localhost:389
			String connectionString = ldapBean.getLdap_registry_location();
			st_logger.debug("Connection String: " + connectionString);
			_env.put(Context.PROVIDER_URL, connectionString);

			// Security authentication
			_env.put(Context.SECURITY_AUTHENTICATION, "simple");

			// Establish the protocol
			String protocol = connectionString.substring(0, connectionString.indexOf("://"));
			st_logger.debug("protocol: " + protocol);
			if (protocol.compareToIgnoreCase("ldaps") == 0) {
				_env.put(Context.SECURITY_PROTOCOL, "ssl");
			}
			// Gets the admin user
			String adminUserName = ldapBean.getUsername();
			st_logger.debug("adminUserName: " + adminUserName);
			_env.put(Context.SECURITY_PRINCIPAL, adminUserName);
			// Gets password
			String password = ldapBean.getPassword();
			// Only the label is logged; the password itself goes only into the environment.
			st_logger.debug("password: ");
			_env.put(Context.SECURITY_CREDENTIALS, password);

			// The previous context is closed before being replaced. A close failure is only
			// logged, so reconnecting still goes ahead.
			if (_cntx != null) {
				try {
					_cntx.close();
				} catch (NamingException ce) {
					st_logger.debug("Closing previous LDAP context failed ", ce);
				}
			}
			// The connection and simple bind happen here, so a bad URL or bad credentials fail
			// now, wrapped as ARTGroupManagementException.
			_cntx = new InitialLdapContext(_env, null);
		}

		catch (NamingException e) {
			st_logger.error("initializeLDAP failed ", e);
			throw new ARTGroupManagementException(e);
		}
	}

	/**
	 * Delegates to ChargebackGroupDBManager; no directory access takes place.
	 */
	public List<ChargebackGroup> getAllActiveLDAPGroups(){
		List<ChargebackGroup> ldapGroups = ChargebackGroupDBManager.getInstance().getAllActiveLDAPGroups();
		return ldapGroups;
	}
	public boolean synchronizeGroupData(LDAPGroup group) {		
		try {			
			// Null or archived groups are skipped without contacting the directory.
			if (group == null || group.getStatus() == GroupStatus.ARCHIVED) {
				return false;
			} 
			else {
				st_logger.debug("Proceeding with the sync for group " + group.getGuid());
				// The property map is rebuilt from the stored group so the sync runs the same
				// getUsersOfLDAPGroup path as creation and modification.
				Map<GroupProperties, Object> props = new HashMap<GroupProperties, Object>();
				
				props.put(GroupProperties.GROUP_LIST, group.getLdapGroups());
				props.put(GroupProperties.MAPPED_USER_ATTRIBUTE,
						group.getMappedUserAttribute());
				props.put(GroupProperties.GROUP_BASE_DN, group.getGroupBaseDN());
				st_logger.debug("BaseDN " + group.getGroupBaseDN());
				props.put(GroupProperties.GROUP_DISPLAY_NAME,
						group.getDisplayName());
				props.put(GroupProperties.GROUP_CREATION_TIME,
						group.getCreatedOn());
				props.put(GroupProperties.GROUP_CREATOR, group.getCreator());
				props.put(GroupProperties.GROUP_ID, group.getGuid());
				st_logger.debug("GroupID " + group.getGuid());
				props.put(GroupProperties.GROUP_DESCRIPTION,
						group.getDescription());
				props.put(GroupProperties.GROUP_INPUT_ATTRIBUTE_FILTER_TYPE,
						group.getInputAttributeFilterType());
				st_logger.debug("Input Attr "
						+ group.getInputAttributeFilterType());
				props.put(GroupProperties.USER_ATTRIBUTE_FILTER,
						group.getUserAttributeFilter());
				st_logger.debug("User Attr : " + group.getUserAttributeFilter());
				props.put(GroupProperties.GROUP_FILTER, group.getGroupFilter());
				st_logger.debug("group Filter : " + group.getGroupFilter());
				// True is returned only when connectToLDAPAndSaveUsers reports added or removed
				// users.
				if (!connectToLDAPAndSaveUsers(props, group)) {
					return false;
				}
								
			}
		}
		catch (ARTGroupManagementException e) {
			// Any ARTGroupManagementException, including NoUsersException, is logged and turned
			// into false, so a failed sync and an unchanged group look alike to callers.
			st_logger.error("Modify during synchronization failed for GroupID " + group.getGuid(), e);
			return false;
		}
		return true;
	}
	
	/**
	 * This method fetches the group based on groupId and synchronizes its users with LDAP
	 * 
	 * @param groupId
	 * @return true if users were added or removed
	 */
	public boolean synchronizeGroup(String groupId) {
		
		// An unknown id yields null, which synchronizeGroupData turns into false.
		LDAPGroup group = (LDAPGroup) ChargebackGroupDBManager.getInstance().getGroup(
				groupId);
		return synchronizeGroupData(group);
	}

	@Override
	public LDAPGroup deleteGroup(String groupId) {
		// Deletion archives the group through the inherited archiveGroup, and the result is cast
		// to LDAPGroup.
		LDAPGroup group =(LDAPGroup) archiveGroup(groupId);
		return group;
	}

	/** The Constant st_logger. */
	private static final Logger st_logger = LogManager.getLogger(LDAPGroupManager.class);

	/**
	 * Volatile, so a change by one thread is seen by others; getInstance resets it after
	 * reconnecting.
	 */
	public static volatile boolean LDAP_MODIFIED = Boolean.FALSE;

	/**
	 * Set by getInstance and reset to null when its constructor fails.
	 */
	private static LDAPGroupManager _instance;

	/** Serializable holder of the active and deleted LDAP groups. */
	static class InnerDetails implements Serializable {

		/** The Constant serialVersionUID. */
		private static final long serialVersionUID = -6325788389754673956L;

		/** The all active ldap groups. */
		public Map<String, ChargebackGroup> allActiveLDAPGroups;

		/** The all deleted ldap groups. */
		public Map<String, ChargebackGroup> allDeletedLDAPGroups;

		/**
		 * Inits the group properties.
		 */
		InnerDetails() {
			// Both maps start empty.
			allActiveLDAPGroups = new HashMap<String, ChargebackGroup>();
			allDeletedLDAPGroups = new HashMap<String, ChargebackGroup>();

		}

	}
}
