/*
 * Captures a stored work list query as a view. Its name, its select, where and order-by clauses
 * and a threshold are copied from a StoredQuery at construction. Afterwards these fields are only
 * read. Equality and hash codes rest solely on the primary-key values taken from the same
 * StoredQuery.
 */
package com.ibm.bpe.database;

import com.ibm.bpe.api.WorkListData;
import com.ibm.bpe.util.Assert;

/**
 * This class implements the persistence for work list definitions.
 */
public class WorkListImpl implements WorkListData {
	/** Signature string */
	public static final String COPYRIGHT = "\n\n(C) Copyright Example Holdings 2001, 2009.\n\n";

	private final String[] _pkValues;

	public WorkListImpl(Object tomRef, Object tomObject) {
		// check pre conditions
		Assert.precondition(tomRef != null, "TOM is missing!");
		Assert.precondition(tomObject != null, "TOM Object is missing!");

		Tom tom = (Tom) tomRef;

		StoredQuery storedQuery = (StoredQuery) tomObject;
		_objectMetaType = META_TYPE_NON_CONFIGURATION;

		_pkValues = storedQuery.getPkColumnValues();

		_name = storedQuery.getName();
		_selectClause = storedQuery.getSelectClause();
		_whereClause = storedQuery.getWhereClause();
		_orderByClause = storedQuery.getOrderClause();
		// The threshold is kept as an Integer rather than an int, so a null from the stored query
		// passes through to getThreshold unchanged.
		_threshold = storedQuery.getThreshold();
	}

	public String getName() {
		return _name;
	}

	public String getSelectClause() {
		return _selectClause;
	}

	public String getWhereClause() {
		return _whereClause;
	}

	public String getOrderByClause() {
		return _orderByClause;
	}

	public Integer getThreshold() {
		return _threshold;
	}

	public boolean equals(Object other) {
		boolean same = true;
		if (!(other instanceof WorkListData)) {
			same = false;
		} else {
			WorkListImpl otherImpl = (WorkListImpl) other;

			String[] pkValues = otherImpl.getPkValues();
			// Stops at the first differing key value. Only primary keys take part, so two work
			// lists with the same key but different clauses compare equal.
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
			// Uses the same key values in the same order as equals, so equal work lists share a
			// hash code; for keys {"x"} the result is 37*17+120 = 749.
			hashCode = 37 * hashCode + _pkValues[pkIdx].hashCode();
		}

		return hashCode;
	}

	// Accessor methods

	String[] getPkValues() {
		return _pkValues;
	}

	private String _name = null;
	private String _selectClause = null;
	private String _whereClause = null;
	private String _orderByClause = null;
	private Integer _threshold = null;

	private static final short META_TYPE_NULL_MODEL = 0;
	private static final short META_TYPE_NON_CONFIGURATION = 1;
	private static final short META_TYPE_CONFIGURATION = 2;
	private short _objectMetaType;

	private static final long serialVersionUID = 1L;
}
