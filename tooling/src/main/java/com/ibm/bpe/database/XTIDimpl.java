package com.ibm.bpe.database;

import com.ibm.bpe.api.XTID;

import java.io.Serializable;

public class XTIDimpl extends BaseId implements Serializable, XTID {

	public static final String COPYRIGHT = "\n\n(C) Copyright Example Holdings 2001, 2005.\n\n";

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor.
	 * 
	 * @param aPersistent
	 *            the persistence flag.
	 * @param anObjectMetaType
	 *            the object meta type
	 */
	XTIDimpl(boolean aPersistent, byte anObjectMetaType) {
		// Hands BaseId a fixed byte constant ahead of the caller's flag and meta type. WIIDimpl
		// passes a different constant in the same position.
		super((byte) 19, aPersistent, anObjectMetaType);
	}

	/**
	 * Constructor.
	 * 
	 * @param high
	 *            the upper part of the value of the ID.
	 * @param low
	 *            the lower part of the value of the ID.
	 */
	XTIDimpl(long high, long low) {
		// Rebuilds an existing ID from its two 64-bit halves, for example when a stored value is
		// read back.
		super(high, low);
	}

	/**
	 * Generates a byte array containing the ID object.
	 * 
	 * @return the ID object is a byte array.
	 */
	public byte[] toByteArray() {
		// This method and the overrides below only delegate to BaseId; they add no behaviour of
		// their own.
		return super.toByteArray();
	}

	/**
	 * Tells if this ID represents an objekt in the persistent database.
	 * 
	 * @return "true" if this ID represents an objekt in the persistent
	 *         database. "false" otherwise.
	 */
	public boolean isPersistent() {
		return super.isPersistent();
	}

	/**
	 * Tells if this ID represents an objekt in the meta object database.
	 * Separate tables for configuration objects, runtime objects and null
	 * objects.
	 * 
	 * @return "0" - represents a null-model object "1" - represents a
	 *         non-configuration object "2" - represents a configuration object
	 */
	public byte getObjectMetaType() {
		return super.getObjectMetaType();
	}

	/**
	 * Compares this object with the specified object for order. Returns a
	 * negative integer, zero, or a positive integer as this object is less
	 * than, equal to, or greater than the specified object.
	 * 
	 * @param other
	 *            the other object that should be compared.
	 * @return a negative integer, zero, or a positive integer as this object is
	 *         less than, equal to, or greater than the specified object.
	 */
	public int compareTo(Object other) {
		return super.compareTo(other);
	}

}
