package com.ibm.bpe.query.api;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Constant to describe a type of column in a QueryTable.
 */
public class ColumnType implements Comparable {

	public static final String COPYRIGHT = "\n\n(C) Copyright Example Holdings 2008.\n\n";

	private final String name;

	private static int nextOrdinal = 0;

	/**
	 * Ordinals follow declaration order: TYPE_ID gets 0 and TYPE_DATA gets 7. Moving a constant
	 * changes how compareTo orders types.
	 */
	private final int ordinal = nextOrdinal++;

	/**
	 * Private, so the eight constants below are the only instances.
	 */
	private ColumnType(String aName) {
		this.name = aName;
	}

	/**
	 * Gets a printable String representation of this type.
	 */
	public String toString() {
		return name;
	}

	/**
	 * Gets the ColumnType represented by toString.
	 */
	public static ColumnType valueOf(String aTypeAsString) {
		// Matching is exact and case-sensitive. Unknown text or null yields null rather than an
		// exception.
		if (TYPE_ID.name.equals(aTypeAsString)) {
			return TYPE_ID;
		}
		if (TYPE_STRING.name.equals(aTypeAsString)) {
			return TYPE_STRING;
		}
		if (TYPE_NUMBER.name.equals(aTypeAsString)) {
			return TYPE_NUMBER;
		}
		if (TYPE_TIMESTAMP.name.equals(aTypeAsString)) {
			return TYPE_TIMESTAMP;
		}
		if (TYPE_BINARY.name.equals(aTypeAsString)) {
			return TYPE_BINARY;
		}
		if (TYPE_DECIMAL.name.equals(aTypeAsString)) {
			return TYPE_DECIMAL;
		}
		if (TYPE_BOOLEAN.name.equals(aTypeAsString)) {
			return TYPE_BOOLEAN;
		}
		if (TYPE_DATA.name.equals(aTypeAsString)) {
			return TYPE_DATA;
		}
		// no type found
		return null;
	}

	/**
	 * Compares this object with the specified object for order.
	 */
	public int compareTo(Object o) {
		// The argument must be a ColumnType. Because ordinals are small, the subtraction cannot
		// overflow.
		return ordinal - ((ColumnType) o).ordinal;
	}

	/** Some fixed type. */
	public static final ColumnType TYPE_ID = new ColumnType("TYPE_ID");
	/** Some fixed type. */
	public static final ColumnType TYPE_STRING = new ColumnType("TYPE_STRING");
	/** Some fixed type. */
	public static final ColumnType TYPE_NUMBER = new ColumnType("TYPE_NUMBER");
	/** Some fixed type. */
	public static final ColumnType TYPE_TIMESTAMP = new ColumnType("TYPE_TIMESTAMP");
	/** Some fixed type. */
	public static final ColumnType TYPE_BINARY = new ColumnType("TYPE_BINARY");
	/** Some fixed type. */
	public static final ColumnType TYPE_DECIMAL = new ColumnType("TYPE_DECIMAL");
	/** Some fixed type. */
	public static final ColumnType TYPE_BOOLEAN = new ColumnType("TYPE_BOOLEAN");
	/** Some fixed type. */
	public static final ColumnType TYPE_DATA = new ColumnType("TYPE_DATA");

	/**
	 * Must stay after the constants. Declared earlier, it would capture them while they are still
	 * null.
	 */
	private static final ColumnType[] PRIVATE_VALUES = {TYPE_ID, TYPE_STRING, TYPE_NUMBER, TYPE_TIMESTAMP,
			TYPE_BINARY, TYPE_DECIMAL, TYPE_BOOLEAN, TYPE_DATA};

	/** List of fixed types. */
	public static final List VALUES = Collections.unmodifiableList(Arrays.asList(PRIVATE_VALUES));

}
