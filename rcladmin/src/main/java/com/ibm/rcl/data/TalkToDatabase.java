package com.ibm.rcl.data;

import com.sun.rowset.CachedRowSetImpl;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.annotation.Resource;
import javax.sql.rowset.CachedRowSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * Holds one connection, statement, query and statement type per instance. The query and
 * statement type are also kept per thread, so a query set by one caller is not replaced by
 * another before it runs.
 */
@Component
public class TalkToDatabase {

	/**
	 * This method sets the database query.
	 * 
	 * @param strQueryToBeExecuted The SQL query.
	 */
	public synchronized void setQueryToBeExecuted(String strQueryToBeExecuted) {
		this.strQueryToBeExecuted = strQueryToBeExecuted;
		this.tlQueryToBeExecuted.set(strQueryToBeExecuted);
	}

	/**
	 * This method returns the SQL query that is stored in the instance variable.
	 * 
	 * @return the strQueryToBeExecuted A String that contains the query to be
	 *         executed.
	 */
	public String getQueryToBeExecuted() {
		String strQuery = this.tlQueryToBeExecuted.get();
		return null != strQuery ? strQuery : this.strQueryToBeExecuted;
	}

	/**
	 * This method sets the JDBC <code>Statement</code> to be used.
	 * 
	 * @param stStatement The <code>Statement</code>.
	 */
	public synchronized void setStatement(Statement stStatement) {
		this.stStatement = stStatement;
	}

	/**
	 * This method returns <code>Statement</code> that is set already.
	 * 
	 * @return the stStatement A <code>Statement</code> object that is used to
	 *         interact with the database.
	 */
	public Statement getStatement() {

		// If the connection has not been established yet, then establish the
		// connection before returning the JDBC Statement.
		if (null == this.connDatabase) {
			// Opening the connection does not create a Statement. The value returned is whatever
			// was last set, or the one last created by workWithDatabase.
			this.establishConnection();
		}
		return this.stStatement;
	}

	/**
	 * This method sets the kind of SQL statement to be used.
	 * 
	 * @param dbstType The <code>DatabaseStatementType</code>.
	 * @see DatabaseStatementType
	 */
	public synchronized void setStatementType(DatabaseStatementType dbstType) {
		this.dstStatementType = dbstType;
		this.tlStatementType.set(dbstType);
	}

	/**
	 * This method returns the <code>DatabaseStatementType</code> that is set
	 * earlier.
	 * 
	 * @return the <code>DatabaseStatementType</code> is the type of SQL statement.
	 */
	public DatabaseStatementType getStatementType() {
		DatabaseStatementType dbstType = this.tlStatementType.get();
		return null != dbstType ? dbstType : this.dstStatementType;
	}

	/**
	 * This method is responsible for establishing the connection to the database.
	 */
	private synchronized void establishConnection() {
		// If the connection already exists, then return from there without doing
		// anything.
		if (null != this.connDatabase)
			return;

		// Failures are logged and not thrown, so connDatabase stays null. The caller's next use of
		// it then fails and is caught there.
		try {
			// Establish the connection to the database.
			Class.forName(this.strDB2DatabaseDriver);
			// The URL and credentials come from the Spring Environment properties Database.URL,
			// Database.UserName and Database.Password.
			this.connDatabase = DriverManager
					.getConnection(this.environment.getProperty("Database.URL"),this.environment.getProperty("Database.UserName"), this.environment.getProperty("Database.Password"));
		} catch (SQLException sqle) {
			st_logger.error("A SQL execution error has ocurred.");
			st_logger.error(sqle.getMessage(), sqle);
		} catch (ClassNotFoundException cnfe) {
			st_logger.error("A Class definition could not be found.");
			st_logger.error(cnfe.getMessage(), cnfe);
		} catch (Exception e) {
			st_logger.error("An unknown error has occurred.");
			st_logger.error(e.getMessage(), e);
		}
	}

	/**
	 * This method performs the work with the database. For a SELECT statement it
	 * reads from the database and returns the rows as a cached
	 * <code>ResultSet</code>; otherwise it returns null.
	 * 
	 * @return the <code>ResultSet</code> is returned to the caller methods.
	 * @throws Exception
	 */
	public synchronized ResultSet workWithDatabase() throws Exception {
		st_logger.trace("Entering the method");
		ResultSet rsFromDatabase = null;
		CachedRowSet crsFromDatabase = null;

		try {
			// First establish the connection before performing the work with the
			// database.
			this.establishConnection();
			this.stStatement = this.connDatabase.createStatement();

			// Only SELECT executes anything; every other type runs nothing and yields null. A null
			// type makes the switch throw, and the generic catch logs it.
			switch (this.getStatementType()) {
			case SELECT:
				rsFromDatabase = this.stStatement.executeQuery(this.getQueryToBeExecuted());
				break;
			default:
				break;
			}
		} catch (SQLException sqle) {
			st_logger.error("A SQL execution error has ocurred.");
			st_logger.error(sqle.getMessage(), sqle);
		} catch (Exception e) {
			st_logger.error("An unknown error has occurred.");
			st_logger.error(e.getMessage(), e);
		} finally {
			// Release all the resources here.

			// Populate the Cached Row Set if the result set is not null.
			if (null != rsFromDatabase) {
				// The rows must be copied into the disconnected CachedRowSet before the result
				// set, statement and connection are closed below, or the caller could not read
				// them.
				crsFromDatabase = new CachedRowSetImpl();
				crsFromDatabase.populate(rsFromDatabase);
			}

			st_logger.trace("Releasing the resources");
			if (null != rsFromDatabase)
				rsFromDatabase.close();
			if (null != this.stStatement)
				this.stStatement.close();
			// Clearing the field makes every call open a fresh connection and close it again
			// before returning.
			if (null != this.connDatabase) {
				this.connDatabase.close();
				this.connDatabase = null;
			}
		}
		st_logger.trace("Leaving the method");

		// Null for non-SELECT types and for any connection or SQL error. Only exceptions raised
		// while populating or closing in the finally block reach the caller.
		return crsFromDatabase;
	}

	/**
	 * It represents the connection to the database.
	 */
	private Connection connDatabase = null;

	/**
	 * It represents the SQL statement to interact with the database.
	 */
	private Statement stStatement = null;

	/**
	 * It describes the type of the query to be executed.
	 */
	private DatabaseStatementType dstStatementType = null;

	/**
	 * The query to be executed against the database.
	 */
	private String strQueryToBeExecuted = null;

	/**
	 * The query last set by the current thread.
	 */
	private final ThreadLocal<String> tlQueryToBeExecuted = new ThreadLocal<String>();

	/**
	 * The statement type last set by the current thread.
	 */
	private final ThreadLocal<DatabaseStatementType> tlStatementType = new ThreadLocal<DatabaseStatementType>();

	/**
	 * Database driver to be used to establish the connection with the database.
	 */
	private final String strDB2DatabaseDriver = "COM.ibm.db2os390.sqlj.jdbc.DB2SQLJDriver";

	@Autowired
	@Resource
	private Environment environment;

	/**
	 * This is to enable the logging feature in this application.
	 */
	private static final Logger st_logger = LogManager.getLogger(TalkToDatabase.class);
}
