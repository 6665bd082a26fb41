/* Stand-in for the Db2 JDBC driver's DB2Diagnosable, which can't be had here: an SQLException that carries a Db2 SQLCA. */
package com.ibm.db2.jcc;

public interface DB2Diagnosable {

	DB2Sqlca getSqlca();
}
