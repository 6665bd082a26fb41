/*
 * Reads and writes chargeback groups and their user membership through a pooled LicenseDataManager
 * taken under the key "cbgroup". Lookup methods build a SELECT on chargeback_group and hand it to
 * getGroupData, which runs it and turns each row into an LDAPGroup or a CustomGroup based on its
 * group_type column. Membership is not stored on the group row: getUserListFromDB works it out
 * from the group's action history. Additions, removals and detail updates go through calls on the
 * manager itself. Each path takes the manager from the pool and releases it by the same key when
 * done, and group ids reach SQL text only after escapeSqlLiteral doubles their quotes.
 */
package com.ibm.rcl.reporting.chargeback.groupmanagement;

import com.ibm.rcl.data.DatabaseStatementType;
import com.ibm.rcl.data.LicenseDataManager;
import com.ibm.rcl.data.LicenseDataManagerPool;
import com.ibm.rcl.reporting.chargeback.rdfcreator.CBDate;
import com.sun.rowset.CachedRowSetImpl;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ChargebackGroupDBManager {
	
	/**
	 * Created lazily by getInstance and then reused for every later call.
	 */
	private static ChargebackGroupDBManager _instance;
	private static final Logger st_logger = LogManager.getLogger(ChargebackGroupDBManager.class);
	
	/**
	 * Creates the single instance on the first call; later calls return the same object.
	 */
	public static ChargebackGroupDBManager getInstance() {
		if(_instance == null) {
			_instance = new ChargebackGroupDBManager();
		}
		return _instance;
	}
	
	private ChargebackGroupDBManager() {}
	
	public List<ChargebackGroup> getAllGroupsList() {
		List<ChargebackGroup> groupList = null;
		String strQuery = "select * from chargeback_group";
		groupList = getGroupData(strQuery);
		return groupList;
	}
	
	public List<ChargebackGroup> getActiveGroupsList() {
		List<ChargebackGroup> groupList = null;
		// group_status 1 marks a live group and 0 an archived one, matching how createCustomGroup
		// and createLDAPGroup map the column.
		String strQuery = "select * from chargeback_group where group_status = 1";
		groupList = getGroupData(strQuery);
		return groupList;
	}

	public List<ChargebackGroup> getAllActiveLDAPGroups() {
		List<ChargebackGroup> groupList = null;
		String strQuery = "select * from chargeback_group where group_status = 1 and group_type = 'LDAP'";
		groupList = getGroupData(strQuery);
		return groupList;
	}

	public List<ChargebackGroup> getDeletedGroupsList() {
		List<ChargebackGroup> groupList = null;
		String strQuery = "select * from chargeback_group where group_status = 0";
		groupList = getGroupData(strQuery);
		return groupList;
	}
	
	public ChargebackGroup getGroup(String groupId) {
		List<ChargebackGroup> groupList = null;
		String strQuery = "select * from chargeback_group where group_key='" + escapeSqlLiteral(groupId) + "'";
		groupList = getGroupData(strQuery);
		// Returns the first matching row, or null when no row has this key.
		return groupList.isEmpty() ? null : groupList.get(0);
	}

	public int getGroupStatus(String groupId) {
		ChargebackGroup group = null;
		group = getGroup(groupId);
		// Turns the loaded status back into the column's numbers: ARCHIVED gives 0, CREATED gives
		// 1.
		return (GroupStatus.ARCHIVED.equals(group.getStatus())) ? 0 : 1;
	}
	
	private List<ChargebackGroup> getGroupData(String strQuery) {
		
		List<ChargebackGroup> groupList = new ArrayList<ChargebackGroup>();
		LicenseDataManager st_licenseDataManager = null;
		CachedRowSetImpl groupResultSet = null;
		// Every getManager("cbgroup") here is paired with the releaseManager in the finally block
		// below.
		st_licenseDataManager = LicenseDataManagerPool.getInstance().getManager("cbgroup");
		st_licenseDataManager.setStatement(strQuery);
		st_licenseDataManager.setStatementType(DatabaseStatementType.SELECT);
		st_logger.debug("The query to be executed is as follows.");
		st_logger.debug(strQuery);
		try {
			groupResultSet = (CachedRowSetImpl) st_licenseDataManager.execute();
			if (null != groupResultSet) {
				while (groupResultSet.next()) {
					ChargebackGroup group = null;
					// Only a group_type of exactly "LDAP" yields an LDAPGroup; CUSTOM,
					// FLEX_OPTIONS, null or any other value is loaded as a CustomGroup.
					if (GroupType.LDAP.name().equals(groupResultSet.getString("group_type"))) {
						group = createLDAPGroup(groupResultSet);
					} else {
						group = createCustomGroup(groupResultSet);
					}
					groupList.add(group);
				}
			}
		} catch (Exception e) {
			st_logger.debug("Exception while fetching the all the groups");
			e.printStackTrace();
			return groupList;
		} finally {
			LicenseDataManagerPool.getInstance().releaseManager("cbgroup");
		}
		return groupList;
	}
	
	private CustomGroup createCustomGroup(CachedRowSetImpl groupResultSet) throws SQLException {
		CustomGroup group = new CustomGroup();
		String createdBy = groupResultSet.getString("created_by");
		ARTUser user;
		try {
			// created_by is URL-decoded as UTF-8, so "a%40b+c" becomes "a@b c"; the raw value is
			// kept if the charset is reported unsupported.
			user = new ARTUser(URLDecoder.decode(createdBy, "UTF-8"));
		} 
		catch (UnsupportedEncodingException e) {
			user = new ARTUser(createdBy);
		}
		
		// Both timestamps are read with a UTC calendar, so the stored wall-clock value is taken as
		// UTC.
		Timestamp timeOfDay = groupResultSet.getTimestamp("time_of_day", Calendar.getInstance(TimeZone.getTimeZone("Zulu")));
		Timestamp lastModified = groupResultSet.getTimestamp("last_modified", Calendar.getInstance(TimeZone.getTimeZone("Zulu")));
		// Only 1 maps to CREATED; 0 or any other number maps to ARCHIVED.
		GroupStatus status = groupResultSet.getInt("group_status") == 1? GroupStatus.CREATED : GroupStatus.ARCHIVED;

		group.setGuid(groupResultSet.getString("group_key"));
		group.setDisplayName(groupResultSet.getString("group_name"));
		group.setgType(GroupType.CUSTOM);
		// Adds one hour (60 * 60 * 1000 = 3,600,000 ms) to the stored time, so a row stored at
		// 10:00 UTC is reported as 11:00 UTC.
		group.setCreatedOn(timeOfDay.getTime() + (60 * 60 * 1000));
		group.setDescription(groupResultSet.getString("description"));
		group.setGroupFilter(groupResultSet.getString("group_filter"));
		group.setCreator(user);
		group.setLastModified(lastModified.getTime() + (60 * 60 * 1000));
		group.setStatus(status);
		
		return group;
	}
	
	/**
	 * Fills the same common fields as createCustomGroup, including the one-hour shift on both
	 * times, then the LDAP columns and the ldap_groups list.
	 */
	private LDAPGroup createLDAPGroup(CachedRowSetImpl groupResultSet) throws SQLException {

		LDAPGroup group = new LDAPGroup();
		List<String> ldapGroups = new ArrayList<String>();
		String createdBy = groupResultSet.getString("created_by");
		ARTUser user;
		try {
			user = new ARTUser(URLDecoder.decode(createdBy, "UTF-8"));
		} 
		catch (UnsupportedEncodingException e) {
			user = new ARTUser(createdBy);
		}
		
		Timestamp timeOfDay = groupResultSet.getTimestamp("time_of_day", Calendar.getInstance(TimeZone.getTimeZone("Zulu")));
		Timestamp lastModified = groupResultSet.getTimestamp("last_modified", Calendar.getInstance(TimeZone.getTimeZone("Zulu")));
		GroupStatus status = groupResultSet.getInt("group_status") == 1? GroupStatus.CREATED : GroupStatus.ARCHIVED;
		
		group.setGuid(groupResultSet.getString("group_key"));
		group.setDisplayName(groupResultSet.getString("group_name"));
		group.setgType(GroupType.LDAP);
		group.setCreatedOn(timeOfDay.getTime() + (60 * 60 * 1000));
		group.setDescription(groupResultSet.getString("description"));
		group.setGroupFilter(groupResultSet.getString("group_filter"));
		group.setCreator(user);
		group.setLastModified(lastModified.getTime() + (60 * 60 * 1000));
		group.setStatus(status);
		
		group.setMappedUserAttribute(groupResultSet.getString("mapped_user_attribute"));
		group.setGroupBaseDN(groupResultSet.getString("group_base_dn"));
		group.setUserAttributeFilter(groupResultSet.getString("user_attribute_filter"));
		group.setInputAttributeFilterType(groupResultSet.getInt("input_attribute_filter_type"));
		group.setGroupQuery(groupResultSet.getString("group_query"));

		Clob clobldapGroups = groupResultSet.getClob("ldap_groups");
		// Reads the whole CLOB as one string, starting at position 1, which is the first character
		// in JDBC.
		String strldapGroups = clobldapGroups.getSubString(1, (int)clobldapGroups.length());
		String[] arrLdapGroups = null;
		// An empty column leaves the list empty rather than adding an empty name.
		if(strldapGroups != null && strldapGroups.length() >0){
			// Splits on '~': "cn=a~cn=b" gives two entries, and trailing empty parts are dropped,
			// so "cn=a~" gives one.
			arrLdapGroups = strldapGroups.split("~");
			if(arrLdapGroups.length >0){
				for(int i=0;i<arrLdapGroups.length;i++){
					ldapGroups.add(arrLdapGroups[i]);
				}
			}
			else{
				ldapGroups.add(strldapGroups);
			}
		
		}
		group.setLdapGroups(ldapGroups);
		return group;
	}
	
	/**
	 * Does nothing when the list is empty or the group has no display name; otherwise it builds a
	 * CBDate, adjusts it and passes users, group, operation code and date to the manager's
	 * stored-procedure call.
	 */
	public int addOrRemoveUsersToGroup(List<String> userList, ChargebackGroup group, int iOperation){
		/* iOperation - user removed - 0/false, user added - 1/true, group created - 2 , group archived - 3 */
		int ret = -1;
		String grpName = group.getDisplayName();
		st_logger.debug("Adding/deleting " + userList.size() + " users to the list : "+iOperation);
		if (userList.size() > 0 && grpName != null && grpName.length() > 0) {
			CBDate d = new CBDate();
			// Only ADD_USER gets this extra addASecond call before pushBackOneHour.
			if(iOperation == GroupAction.ADD_USER.getValue()){
				d.addASecond();
			}
			d.pushBackOneHour();
			// When the adjusted date falls exactly on a whole hour (minute and second both 0), one
			// more second is added.
			if(d.getMinute() == 0 && d.getSecond() == 0){
				d.addASecond();
			}
			st_logger.debug("get the connection and persist the cb group");

			// iOperation is passed through unchecked; GroupAction holds the codes 0 to 3.
			LicenseDataManagerPool.getInstance().getManager("cbgroup").callSPAddAndRemoveChargebackGroups(userList, group, iOperation, d);
			LicenseDataManagerPool.getInstance().releaseManager("cbgroup");
		}
		return ret;
	}
	
	/**
	 * ARCHIVED picks the query for users removed in the group's latest action; null or CREATED
	 * picks the query for current members.
	 */
	public List<User> getUserListFromDB(String groupKey, GroupStatus status) {
		LicenseDataManager st_licenseDataManager = null;
		String strQuery = null;
		List<User> usersList = new ArrayList<User>();
		if (status != null && status.equals(GroupStatus.ARCHIVED)){
			strQuery = getArchivedUserListQueryString(groupKey);
		}
		else{
			strQuery = getActiveUserListQueryString(groupKey);
		}
		st_licenseDataManager = LicenseDataManagerPool.getInstance().getManager("cbgroup");
		st_licenseDataManager.setStatement(strQuery);
		st_licenseDataManager.setStatementType(DatabaseStatementType.SELECT);
		st_logger.debug("The query to be executed is as follows.");
		st_logger.debug(strQuery);
		CachedRowSetImpl userResultSet;
		try {
			userResultSet = (CachedRowSetImpl) st_licenseDataManager.execute();
			if (null != userResultSet) {
				while (userResultSet.next()) {
					// Each row yields one User built from its username column.
					User user = new User(userResultSet.getString("username"));
					usersList.add(user);
				}
			}
		} 
		catch (Exception e) {
			// Errors are logged and the users read so far are returned.
			st_logger.debug("Exception while fetching the users for group : "+ groupKey);
			st_logger.error("Exception while fetching the users for group : "+ e);
			e.printStackTrace();
		}
		finally {
			LicenseDataManagerPool.getInstance().releaseManager("cbgroup");
		}
		st_logger.debug(strQuery);
		return usersList;	
	}

	/**
	 * Writes the group's own details alone, keeping its status: a modify that adds and removes no
	 * user has nothing else to write.
	 */
	public void updateGroupDetails(ChargebackGroup group) {
		// The status comes from a fresh read of the stored row, not from the group object passed
		// in.
		updateChargeBackGroupDetails(Collections.singletonMap(group.getGuid(), group), getGroupStatus(group.getGuid()));
	}

	/**
	 * groupStatus is the 0/1 column value; failures are logged and not rethrown.
	 */
	public void updateChargeBackGroupDetails(Map<String, ChargebackGroup> groups, int groupStatus) {
		LicenseDataManager st_licenseDataManager = null;
		try {
			st_licenseDataManager = LicenseDataManagerPool.getInstance().getManager("cbgroup");
			st_licenseDataManager.updateChargeBackGroupDetails(groups, groupStatus);
		} catch (Exception e) {
			st_logger.debug("Exception while updating chargeback group data during migration : ");
			st_logger.error("Exception while updating chargeback group data during migration : "+ e);
		}
		finally {
			LicenseDataManagerPool.getInstance().releaseManager("cbgroup");
		}
	}

	/**
	 * Lists current members: t1 holds each user's latest time per action value and t2 each user's
	 * latest time overall, so the join keeps the action from the user's last change and only
	 * action 1 rows survive. A user added at time T1 and removed at a later T2 has latest action 0
	 * and is left out.
	 */
	private String getActiveUserListQueryString(String groupKey) {
		String strQuery = null;
		String safeKey = escapeSqlLiteral(groupKey);
		strQuery = "select * from (select max(act.time_of_day) as datee, username, action "
				+ "from chargeback_group as grp inner join chargeback_group_action as act on act.group_id=grp.group_id "
				+ "inner join chargeback_group_action_users as actusers on actusers.group_action_id=act.group_action_id "
				+ "inner join chargeback_group_user as user on user.group_user_id=actusers.group_user_id "
				+ "where group_key='" + safeKey + "' group by  username, action ) as t1 inner join"
				+ "(select max(act.time_of_day) as datee, username from chargeback_group as grp inner join chargeback_group_action as act "
				+ "on act.group_id=grp.group_id inner join chargeback_group_action_users as actusers "
				+ "on actusers.group_action_id=act.group_action_id inner join chargeback_group_user as user "
				+ "on user.group_user_id=actusers.group_user_id where group_key='" + safeKey + "' group by  username) as t2 "
				+ "on t2.datee=t1.datee and t2.username=t1.username where action=1";
		return strQuery;
	}

	/**
	 * Lists users whose row sits at the group's most recent action time (t2, taken over all
	 * actions of the group) with action 0, that is, users removed in that latest action; the inner
	 * order by does not change which rows match.
	 */
	private String getArchivedUserListQueryString(String groupKey) {
		String strQuery = null;
		String safeKey = escapeSqlLiteral(groupKey);
		strQuery = "select * from (select act.time_of_day, username, action "
				+ "from chargeback_group as grp inner join chargeback_group_action as act on act.group_id=grp.group_id "
				+ "inner join chargeback_group_action_users as actusers on actusers.group_action_id=act.group_action_id "
				+ "inner join chargeback_group_user as user on user.group_user_id=actusers.group_user_id "
				+ " where group_key='" + safeKey + "' order by time_of_day desc ) as t1 inner join"
				+ "(select max(act.time_of_day)  as datee from chargeback_group as grp "
				+ " inner join chargeback_group_action as act on act.group_id=grp.group_id " 
				+ "where group_key='" + safeKey + "') as t2 "
				+ "on t2.datee=t1.time_of_day where action=0";
		return strQuery;
	}

	// Doubles single quotes so the value cannot end the SQL string literal it is placed in
	private static String escapeSqlLiteral(String value) {
		// A null key stays null and then appears in the query as the text null; "a'b" becomes
		// "a''b".
		return value == null ? null : value.replace("'", "''");
	}
}
