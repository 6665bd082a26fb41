/*
 * Holds a snapshot of a work item row. The snapshot is filled either from a persistence-layer
 * WorkItem plus a separately passed owner ID, or directly from individual values. After
 * construction the fields are only read through getters, and the creation time is converted to a
 * Calendar on request. Equality and hash codes depend only on the primary-key array, which each
 * constructor sets.
 */
package com.ibm.bpe.database;

import com.ibm.bpe.api.OID;
import com.ibm.bpe.api.UTCDate;
import com.ibm.bpe.api.WIID;
import com.ibm.bpe.api.WorkItemData;
import com.ibm.bpe.util.Assert;

import java.util.Calendar;

/**
 * This class implements the persistence for work items.
 */
public class WorkItemImpl implements WorkItemData {
	/** Signature string */
	public static final String COPYRIGHT = "\n\n(C) Copyright Example Holdings 2001, 2009.\n\n";

	private final WIID _id;
	private final String[] _pkValues;

	/**
	 * The owner ID does not come from the WorkItem but is supplied by the caller, so it is
	 * whatever owner the caller resolved for this view.
	 */
	public WorkItemImpl(Object tomRef, Object tomObject, String ownerID) {
		// check pre conditions
		Assert.precondition(tomRef != null, "TOM is missing!");
		Assert.precondition(tomObject != null, "TOM Object is missing!");

		Tom tom = (Tom) tomRef;

		WorkItem workItem = (WorkItem) tomObject;
		_objectMetaType = META_TYPE_NULL_MODEL;

		_id = workItem.getWIID();
		_pkValues = workItem.getPkColumnValues();

		_ownerID = ownerID;
		_isAssignedToEverybody = workItem.getEverybody();
		_objectType = workItem.getObjectType();
		_objectID = workItem.getObjectId();
		_associatedObjectType = workItem.getAssociatedObjectType();
		_associatedOid = workItem.getAssociatedOid();
		_assignmentReason = workItem.getReason();
		_creationTime = workItem.getCreationTime();
		_groupName = workItem.getGroupName();
	}

	/**
	 * Stores the given array and objects as passed, with no precondition checks, so equality and
	 * hashing rely on the caller supplying a non-null key array.
	 */
	public WorkItemImpl(String[] pkValues, WIID id, String ownerID, boolean isAssignedToEverybody,
			int objectType, OID objectID, int associatedObjectType, OID associatedOid, int assignmentReason,
			UTCDate creationTime, String groupName) {
		_objectMetaType = META_TYPE_NULL_MODEL;
		_pkValues = pkValues;
		_id = id;
		_ownerID = ownerID;
		_isAssignedToEverybody = isAssignedToEverybody;
		_objectType = objectType;
		_objectID = objectID;
		_associatedObjectType = associatedObjectType;
		_associatedOid = associatedOid;
		_assignmentReason = assignmentReason;
		_creationTime = creationTime;
		_groupName = groupName;
	}

	public WIID getID() {
		return _id;
	}

	public String getOwnerID() {
		return _ownerID;
	}

	public boolean getIsAssignedToEverybody() {
		return _isAssignedToEverybody;
	}

	public int getObjectType() {
		return _objectType;
	}

	public OID getObjectID() {
		return _objectID;
	}

	public int getAssociatedObjectType() {
		return _associatedObjectType;
	}

	public OID getAssociatedOid() {
		return _associatedOid;
	}

	public int getAssignmentReason() {
		return _assignmentReason;
	}

	/**
	 * Builds a new Calendar in the default time zone on every call from the stored UTC date, so
	 * callers may change it without affecting this object. Returns null when no creation time was
	 * recorded.
	 */
	public Calendar getCreationTime() {
		if (_creationTime != null) {
			Calendar date = Calendar.getInstance();
			date.setTime(_creationTime.getDate());
			return date;
		} else {
			return null;
		}
	}

	public String getGroupName() {
		return _groupName;
	}

	public boolean equals(Object other) {
		boolean same = true;
		if (!(other instanceof WorkItemData)) {
			same = false;
		} else {
			WorkItemImpl otherImpl = (WorkItemImpl) other;

			String[] pkValues = otherImpl.getPkValues();
			// Walks the other object's keys in order and returns false at the first differing
			// value; with an empty key array the objects count as equal.
			for (int pkIdx = 0; pkIdx < pkValues.length; ++pkIdx) {
				if (!pkValues[pkIdx].equals(_pkValues[pkIdx])) {
					same = false;
					break;
				}
			}
		}

		return same;
	}

	public int hashCode() {
		int hashCode = 17;

		// Objects that are equal should have the same hashCode.

		for (int pkIdx = 0; pkIdx < _pkValues.length; ++pkIdx) {
			// Folds each key into the running value, starting from 17; for a single key "a" the
			// result is 37*17+97 = 726.
			hashCode = 37 * hashCode + _pkValues[pkIdx].hashCode();
		}

		return hashCode;
	}

	// Accessor methods

	public String[] getPkValues() {
		return _pkValues;
	}

	private String _ownerID = null;
	private boolean _isAssignedToEverybody = false;
	private int _objectType = 0;
	private OID _objectID = null;
	private int _associatedObjectType = 0;
	private OID _associatedOid = null;
	private int _assignmentReason = 0;
	private UTCDate _creationTime = null;
	private String _groupName = null;

	private static final short META_TYPE_NULL_MODEL = 0;
	private static final short META_TYPE_NON_CONFIGURATION = 1;
	private static final short META_TYPE_CONFIGURATION = 2;
	private short _objectMetaType;

	private static final long serialVersionUID = 1L;

}
