/*
 * Builds a read-only view of a stored variable template, copying its CTID, primary-key column
 * values and name from a persistence-layer object at construction. Equality and hash codes both
 * come from the primary-key values alone, so two views of the same row compare equal.
 */
package com.ibm.bpe.database;

import com.ibm.bpe.api.CTID;
import com.ibm.bpe.api.VariableTemplateData;
import com.ibm.bpe.util.Assert;

/**
 * This class implements the persistence for model variables.
 */
public class VariableTemplateImpl implements VariableTemplateData {
	/** Signature string */
	public static final String COPYRIGHT = "\n\n(C) Copyright Example Holdings 2001, 2009.\n\n";

	private final CTID _id;
	private final String[] _pkValues;

	/**
	 * Both arguments are typed Object and cast after the null checks, so they must be a Tom and a
	 * VariableTemplateB.
	 */
	public VariableTemplateImpl(Object tomRef, Object tomObject) {
		// check pre conditions
		Assert.precondition(tomRef != null, "TOM is missing!");
		Assert.precondition(tomObject != null, "TOM Object is missing!");

		Tom tom = (Tom) tomRef;

		VariableTemplateB varTemplateB = (VariableTemplateB) tomObject;
		_objectMetaType = META_TYPE_NON_CONFIGURATION;

		_id = varTemplateB.getCTID();
		_pkValues = varTemplateB.getPkColumnValues();

		_name = varTemplateB.getName();

	}

	public CTID getID() {
		return _id;
	}

	public String getName() {
		return _name;
	}

	public boolean equals(Object other) {
		boolean same = true;
		if (!(other instanceof VariableTemplateData)) {
			same = false;
		} else {
			VariableTemplateImpl otherImpl = (VariableTemplateImpl) other;

			String[] pkValues = otherImpl.getPkValues();
			// Compares position by position and stops at the first mismatch; an empty key array
			// leaves the result true.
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
			// For keys {"a","b"}: 37*17+97 = 726, then 37*726+98 = 26960.
			hashCode = 37 * hashCode + _pkValues[pkIdx].hashCode();
		}

		return hashCode;
	}

	// Accessor methods

	String[] getPkValues() {
		return _pkValues;
	}

	private String _name = null;

	private static final short META_TYPE_NULL_MODEL = 0;
	private static final short META_TYPE_NON_CONFIGURATION = 1;
	private static final short META_TYPE_CONFIGURATION = 2;
	private short _objectMetaType;

	private static final long serialVersionUID = 1L;
}
