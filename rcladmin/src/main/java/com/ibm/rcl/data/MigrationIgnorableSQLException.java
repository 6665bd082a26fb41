package com.ibm.rcl.data;

import java.sql.SQLException;

/**
 * The execution of the insert command failed. 
 *
 */

public class MigrationIgnorableSQLException extends SQLException {

	private static final long serialVersionUID = 8544739259730714558L;

	/**
	 * The constructors are package-private, so only classes in com.ibm.rcl.data can create one.
	 */
	MigrationIgnorableSQLException(){
	}

	MigrationIgnorableSQLException(String reason){
		super(reason);
	}
}
