/*
 * Sorts license facts into one list per fact type and keeps all ten lists in _listOfList, so size
 * and clear cover them together. Callers add facts one by one or in bulk, then read a type's list
 * through its getter or all of them through getListOfList. The getters return the live field lists
 * themselves, so changes made through them show up in the container.
 */
package com.ibm.rcl.data;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LicenseDataContainer {

	private Logger logger = LogManager.getLogger(LicenseDataContainer.class);

	/**
	 * Filled in the constructor; size and clear walk only the lists registered here.
	 */
	private List<List<LicenseData>> _listOfList = new ArrayList<List<LicenseData>>();

	private List<LicenseData> _feature_list = new ArrayList<LicenseData>();
	private List<LicenseData> _licServer_list = new ArrayList<LicenseData>();
	private List<LicenseData> _licSupported_list = new ArrayList<LicenseData>();
	private List<LicenseData> _userHost_list = new ArrayList<LicenseData>();
	private List<LicenseData> _PerUserFact_list = new ArrayList<LicenseData>();
	private List<LicenseData> _AllUserFact_list = new ArrayList<LicenseData>();
	
	private List<LicenseData> _groupList = new ArrayList<LicenseData>();
	private List<LicenseData> _groupUserList = new ArrayList<LicenseData>();
	private List<LicenseData> _groupActionList = new ArrayList<LicenseData>();
	private List<LicenseData> _groupActionListUsers = new ArrayList<LicenseData>();

	public int size() {
		int i = 0;
		for (List<LicenseData> _tempList : _listOfList)
			i+=_tempList.size();
		return i;
	}

	public List<LicenseData> getfeature_list() {
		return _feature_list;
	}

	public List<LicenseData> getlicServer_list() {
		return _licServer_list;
	}

	public List<LicenseData> getlicSupported_list() {
		return _licSupported_list;
	}

	public List<LicenseData> getuserHost_list() {
		return _userHost_list;
	}

	public List<LicenseData> getPerUserFact_list() {
		return _PerUserFact_list;
	}

	public List<LicenseData> getAllUserFact_list() {
		return _AllUserFact_list;
	}
	/**
	 * Returns the same list as getAllGroupsActionList.
	 */
	public List<LicenseData> getAllGroupActionList() {
		return _groupActionList;
	}
	
	public List<LicenseData> getAllGroups() {
		return _groupList;
	}
	public List<LicenseData> getAllGroupsUserList() {
		return _groupUserList;
	}
	public List<LicenseData> getAllGroupsActionList() {
		return _groupActionList;
	}
	public List<LicenseData> getAllGroupsActionUsersList() {
		return _groupActionListUsers;
	}

	public LicenseDataContainer() {
		_listOfList.add(_feature_list);
		_listOfList.add(_licServer_list);
		_listOfList.add(_licSupported_list);
		_listOfList.add(_userHost_list);
		_listOfList.add(_PerUserFact_list);
		_listOfList.add(_AllUserFact_list);
		_listOfList.add(_groupList);
		_listOfList.add(_groupUserList);
		_listOfList.add(_groupActionList);
		_listOfList.add(_groupActionListUsers);


	}

	/**
	 * Every current factType has a case; PRODUCT_FACT goes to _AllUserFact_list and USER_FACT to
	 * _PerUserFact_list. The default branch logs and returns false without storing, and a fact
	 * with a null type throws from the switch.
	 */
	public boolean add(LicenseData d) {

		switch (d.getFactType()) {

		case USERHOST:
			_userHost_list.add(d);
			break;

		case FEATURE:
			_feature_list.add(d);
			break;

		case SERVER:
			_licServer_list.add(d);
			break;

		case SERVED:
			_licSupported_list.add(d);
			break;

		case USER_FACT:
			_PerUserFact_list.add(d);
			break;

		case PRODUCT_FACT:
			_AllUserFact_list.add(d);
			break;
			
		case GROUP_FACT:
			_groupList.add(d);
			break;
			
		case GROUPACTION_FACT:
			_groupActionList.add(d);
			break;
			
		case GROUPACTION_DETAILS_FACT:
			_groupActionListUsers.add(d);
			break;
			
		case GROUP_USER_FACT:
			_groupUserList.add(d);
			break;
			
		default:
			logger.debug("FAILED TO add " + d);
			return false;
		}
		return true;
	}
	/**
	 * Counts how many of the per-user, all-user and group-user lists hold facts, from 0 to 3; for
	 * example sizes 5, 0 and 2 give 2.
	 */
	public  int getCountOfNonEmptyLists(){
		return (_PerUserFact_list.size() != 0?1:0) + (_AllUserFact_list.size() != 0?1:0) + (_groupUserList.size()!=0?1:0);
	}

	
	/**
	 * Returns true even when add rejected some facts, since add's result is not checked.
	 */
	public boolean addAll(List<LicenseData> licList) {
		if (licList.size() > 0) {
			for (LicenseData d : licList) {
				add(d);
			}
		}
		return true;
	}

	public void clear() {
		logger.debug("Clearing list of fact list.");
		for (List<LicenseData> _tempList : _listOfList) {
			if (_tempList != null )
				_tempList.clear();
		}
	}

	/**
	 * Builds text only from feature facts, using the first fact's table name and definition as the
	 * header and one toDBString line per fact; an empty feature list gives an empty buffer.
	 */
	public StringBuffer getDBString() {
		StringBuffer _tempBuffer = new StringBuffer();
		if (_feature_list.size() > 0) {
			_tempBuffer.append("INSERT INTO "
					+ _feature_list.get(0).getTableName()
					+ _feature_list.get(0).getDef() + " VALUES ");
			for (LicenseData d : _feature_list) {
				_tempBuffer.append(d.toDBString() + "\n");
			}
		}

		return _tempBuffer;
	}

	public List<List<LicenseData>> getListOfList() {
		return _listOfList;
	}

}
