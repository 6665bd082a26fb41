/*
 * Identifier type for work items that hands all ID behaviour to BaseId. One constructor creates a
 * new ID from a fixed type byte, a persistence flag and a meta type. The other rebuilds an ID from
 * its two long halves.
 */
package com.ibm.bpe.database;

import com.ibm.bpe.api.WIID;

import java.io.Serializable;

public class WIIDimpl extends BaseId implements Serializable, WIID {

	public static final String COPYRIGHT = "\n\n(C) Copyright Example Holdings 2001, 2004.\n\n";

	private static final long serialVersionUID = 5848808031984876374L;

	WIIDimpl(boolean persistent, byte objectMetaType) {
		super((byte) 12, persistent, objectMetaType);
	}

	WIIDimpl(long high, long low) {
		super(high, low);
	}

	public byte[] toByteArray() {
		return super.toByteArray();
	}

	public boolean isPersistent() {
		return super.isPersistent();
	}
	
	public byte getObjectMetaType() {
		return super.getObjectMetaType();
	}

	public int compareTo(Object obj) {
		return super.compareTo(obj);
	}

}
