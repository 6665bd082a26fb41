/* Stand-in for the Db2 JDBC driver's DB2Sqlca, which can't be had here: the SQL communication area of a failed statement. */
package com.ibm.db2.jcc;

public class DB2Sqlca {

	private final int sqlCode;
	private final String sqlState;
	private final String message;

	public DB2Sqlca(int sqlCode, String sqlState, String message) {
		this.sqlCode = sqlCode;
		this.sqlState = sqlState;
		this.message = message;
	}

	public int getSqlCode() {
		return sqlCode;
	}

	public String getSqlState() {
		return sqlState;
	}

	public String getMessage() {
		return message;
	}
}
