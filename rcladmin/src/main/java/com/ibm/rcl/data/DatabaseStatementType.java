/*
 * Enumerates the five SQL statement kinds a database operation can be.
 */
package com.ibm.rcl.data;

public enum DatabaseStatementType
	{
	    CREATE,INSERT,UPDATE,SELECT,DELETE
	}
