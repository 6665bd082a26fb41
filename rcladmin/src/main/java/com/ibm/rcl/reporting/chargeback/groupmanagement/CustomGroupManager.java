/*
 * Creates, edits and archives custom chargeback groups from a map keyed by GroupProperties,
 * writing through ChargebackGroupDBManager. createGroup builds a new CustomGroup with a random
 * UUID and stores it together with its initial users in one CREATE_GROUP write. modifyGroup
 * reloads the stored group and writes removals, additions or bare details, while deleteGroup hands
 * off to ARTGroupManager.archiveGroup. Users reach the database as their mapped attribute values,
 * not as User objects.
 */
package com.ibm.rcl.reporting.chargeback.groupmanagement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CustomGroupManager extends ARTGroupManager {

	private static final Logger st_logger = LogManager.getLogger(CustomGroupManager.class);

	private static CustomGroupManager _instance;

	private CustomGroupManager() {
	}

	/**
	 * Creates the single instance lazily and returns it typed as ARTGroupManager.
	 */
	public static ARTGroupManager getInstance() throws ARTGroupManagementException {
		if (_instance == null) {
			_instance = new CustomGroupManager();
		}
		return _instance;
	}

	@Override
	public ChargebackGroup createGroup(Map<GroupProperties, Object> properties) throws ARTGroupManagementException {
		CustomGroup userCreatedGroup = new CustomGroup();
		String displayName = (String) properties.get(GroupProperties.GROUP_DISPLAY_NAME);
		st_logger.debug("display name: " + displayName);
		// A name already reported present makes the method return null without writing anything.
		if (!ARTGroupManager.isGroupNameAlreadyPresent(displayName)) {
			userCreatedGroup.setDisplayName(displayName);
			// A random UUID becomes the group key that later lookups such as getGroup match on.
			String groupID = UUID.randomUUID().toString();
			st_logger.debug("UUID: " + groupID);
			userCreatedGroup.setGuid(groupID);
			String description = (String) properties.get(GroupProperties.GROUP_DESCRIPTION);
			st_logger.debug("Group description: " + description);
			userCreatedGroup.setDescription(description);
			String creator = (String) properties.get(GroupProperties.GROUP_CREATOR);
			st_logger.debug("GROUP_CREATOR: " + creator);
			userCreatedGroup.setCreator(new ARTUser(creator));
			// Created and last-modified start at the same instant.
			Long creationTime = System.currentTimeMillis();
			st_logger.debug("GROUP_CREATION_TIME: " + creationTime);
			userCreatedGroup.setCreatedOn(creationTime);
			userCreatedGroup.setLastModified(creationTime);
			GroupStatus status = GroupStatus.CREATED;
			st_logger.debug("Status: " + status);
			userCreatedGroup.setStatus(status);
			GroupType type = GroupType.CUSTOM;
			userCreatedGroup.setgType(type);

			// The add list must be non-null, as the loop below reads it directly.
			List<User> addUserList = (List<User>) properties.get(GroupProperties.GROUP_USER_ADDLIST);
			st_logger.debug("Group description: " + description);
			userCreatedGroup.setDescription(description);

			List<String> userNameList = new ArrayList<String>();
			for (User user : addUserList) {
				userNameList.add(user.getMappedAttributeValue());
			}

			// addOrRemoveUsersToGroup writes nothing for an empty list, so a group created with no
			// users is returned here but not stored.
			ChargebackGroupDBManager.getInstance().addOrRemoveUsersToGroup(userNameList, userCreatedGroup, GroupAction.CREATE_GROUP.getValue());

			st_logger.debug("created group: " + userCreatedGroup);

			return userCreatedGroup;
		}
		return null;
	}

	/**
	 * Returns null when no group has the id, and the loaded group is cast to CustomGroup. Both
	 * user lists must be non-null, and an empty list skips its write. Removals are written before
	 * additions, so a user in both lists ends up added. When both are empty, the group's details
	 * are written on their own.
	 */
	@Override
	public ChargebackGroup modifyGroup(Map<GroupProperties, Object> properties) throws ARTGroupManagementException {

		String groupId = (String) properties.get(GroupProperties.GROUP_ID);
		CustomGroup group = (CustomGroup) ChargebackGroupDBManager.getInstance().getGroup(groupId);

		if (group == null) {
			return null;
		}
		String description = (String) properties.get(GroupProperties.GROUP_DESCRIPTION);
		st_logger.debug("Group description: " + description);
		group.setDescription(description);
		// The new description and last-modified time reach the writes below through the group
		// object they receive.
		Long modifiedOn = System.currentTimeMillis();
		group.setLastModified(modifiedOn);

		List<User> addUserList = (List<User>) properties.get(GroupProperties.GROUP_USER_ADDLIST);

		List<User> delUserList = (List<User>) properties.get(GroupProperties.GROUP_USER_REMOVELIST);

		List<String> usersAdded = new ArrayList<String>();
		for (User user : addUserList) {
			usersAdded.add(user.getMappedAttributeValue());
		}

		List<String> usersRemoved = new ArrayList<String>();
		for (User user : delUserList) {
			usersRemoved.add(user.getMappedAttributeValue());
		}

		if (usersRemoved.size() > 0) {
			ChargebackGroupDBManager.getInstance().addOrRemoveUsersToGroup(usersRemoved, group, GroupAction.REMOVE_USER.getValue());
		}
		if (usersAdded.size() > 0) {
			ChargebackGroupDBManager.getInstance().addOrRemoveUsersToGroup(usersAdded, group, GroupAction.ADD_USER.getValue());
		}
		if (usersRemoved.isEmpty() && usersAdded.isEmpty()) {
			ChargebackGroupDBManager.getInstance().updateGroupDetails(group);
		}

		st_logger.debug("modified group: " + group);

		return group;
	}

	@Override
	public CustomGroup deleteGroup(String groupId) {
		// Archiving is done by ARTGroupManager.archiveGroup, whose result is cast to CustomGroup.
		CustomGroup group = (CustomGroup) ARTGroupManager.archiveGroup(groupId);
		
		return group;
	}
}
