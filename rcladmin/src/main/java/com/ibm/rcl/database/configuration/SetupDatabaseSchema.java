/*
 * Builds the Db2 schema over one JDBC connection. The constructor opens the connection with
 * auto-commit off. createDatabaseSchema queues SET SCHEMA and SET PATH, then the statements parsed
 * from an '@'-terminated SQL script. It executes them in order on one Statement, commits once and
 * closes the connection. Finally it tells SetupAdministrator that the schema is current. Callers
 * must use the constructor and then createDatabaseSchema. If creation throws, the connection is
 * left open for the caller to close through closeDatabaseConnection.
 */
package com.ibm.rcl.database.configuration;

import com.ibm.db2.jcc.DB2Diagnosable;
import com.ibm.db2.jcc.DB2Sqlca;
import com.ibm.rcl.setup.SetupAdministrator;
import com.ibm.rcl.utilities.ARTUtilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SetupDatabaseSchema
{
	/**
	 * User, password and sslConnection are passed as driver properties. Auto-commit is turned off
	 * so the whole script is committed once in executeStatements. If that setting fails, the
	 * connection is closed before the exception is rethrown, because the caller never receives an
	 * object to close it with.
	 */
	SetupDatabaseSchema(String strURL, String strUsername, String strPassword, String strSSLConnection) throws ClassNotFoundException, SQLException
	{
		Class.forName("COM.ibm.db2os390.sqlj.jdbc.DB2SQLJDriver");
		
		Properties props = new Properties();
		
		props.setProperty("user", strUsername);
		props.setProperty("password", strPassword);
		props.setProperty("sslConnection",strSSLConnection);
		
		connDatabase = DriverManager.getConnection(strURL, props);
		
		try
		{
			connDatabase.setAutoCommit(false);
		}
		catch(SQLException sqle)
		{
			if(connDatabase != null)
			{
				closeDatabaseConnection();
			}
			
			throw sqle;
		}
	}
	
	/**
	 * The script is two directory levels above homePath, under db2helperfiles. Each line is
	 * trimmed and cut at its first "--", and blank results are skipped. A statement ends at a
	 * trailing '@', and unterminated lines are joined with single spaces. For example, "CREATE
	 * TABLE T (" followed by "ID INT)@" yields " CREATE TABLE T ( ID INT)", including the leading
	 * space.
	 */
	private void setDatabaseSqlCommands() throws FileNotFoundException
	{
		Scanner inputSQLFile = null;
		
		try
		{			
			String databaseSchema = ARTUtilities.getDatabaseSchemaName();
			// Queued first so the script's unqualified object names resolve to the configured
			// schema.
			databaseSQLCommands.add("SET SCHEMA = " + databaseSchema);
			databaseSQLCommands.add("SET PATH \t= " + databaseSchema + ", SYSTEM PATH");
			
			String strPathToSQLFile = (new File(ARTUtilities.homePath).getParentFile().getParentFile().getAbsolutePath()) +
					File.separator + "db2helperfiles"+ File.separator + "RCL_Database_DB2.sql";
			
			st_logger.debug("The absolute path to the RCL Database SQL file is as follows. : " + strPathToSQLFile);
			
			inputSQLFile = new Scanner(new File(ARTUtilities.validateFilePath(strPathToSQLFile)));
			
			boolean isPendingCommand = false;
			String nextSqlCommand = new String();
						
			while(inputSQLFile.hasNext())
			{
				String tempSqlCommand = inputSQLFile.nextLine().trim();
				// A "--" anywhere on the line ends it, including one inside a quoted literal.
				tempSqlCommand = tempSqlCommand.split("--",2)[0].trim();
				
				if(tempSqlCommand.startsWith("--") || tempSqlCommand.length() == 0)
				{
					continue;
				}
				
				char commandTerminator = tempSqlCommand.charAt(tempSqlCommand.length() - 1);
				
				if(commandTerminator != '@')
				{
					nextSqlCommand = nextSqlCommand.concat(" ").concat(tempSqlCommand);
					isPendingCommand = true;
				}
				else if(isPendingCommand == false)
				{
					// A single-line statement keeps everything except its trailing '@'.
					tempSqlCommand = tempSqlCommand.substring(0, tempSqlCommand.length() - 1);
					databaseSQLCommands.add(tempSqlCommand);
				}
				else if(isPendingCommand == true)
				{
					// Text still pending when the file ends has no '@' and is never added.
					nextSqlCommand = nextSqlCommand.concat(" ").concat(tempSqlCommand);
					nextSqlCommand = nextSqlCommand.substring(0, nextSqlCommand.length() - 1);
					databaseSQLCommands.add(nextSqlCommand);
					isPendingCommand = false;
					nextSqlCommand = "";
				}
			}
		}
		finally
		{
			if(inputSQLFile != null)
			{
				inputSQLFile.close();
			}
		}
	}
	
	/**
	 * Runs every queued command on one Statement and commits only after all of them succeed. Any
	 * other SQL error is rethrown: the commit is skipped and the Statement is still closed by the
	 * finally block.
	 */
	private void executeStatements() throws SQLException
	{
		st_logger.debug("The queries to be executed are as follows:");

		Statement databaseStatement = connDatabase.createStatement();
		try
		{
		for (String sqlCommand : databaseSQLCommands)
		{
			st_logger.debug(sqlCommand);
			try
			{
				databaseStatement.executeUpdate(sqlCommand);
			}
			catch (SQLException sqle)
			{
				st_logger.debug("A SQL execution error has ocurred.");
				
				if (sqle != null && sqle instanceof DB2Diagnosable)
				{
					DB2Diagnosable diagnosable = (DB2Diagnosable) sqle;
					DB2Sqlca sqlca = diagnosable.getSqlca();
					int sqlCode = sqlca.getSqlCode();
					String sqlState = sqlca.getSqlState();
					String sqlMessage = sqlca.getMessage();
					
					// These two code/state pairs are skipped, so re-running the script against an
					// existing schema continues past objects and columns that are already present.
					if (sqlCode == -601 && sqlState.equals("42710"))
					{
						st_logger.debug("DB object already exist: " + sqlMessage);
						continue;
					}
					else if (sqlCode == -612 && sqlState.equals("42711"))
					{
						st_logger.debug("Table is already altered: " + sqlMessage);
						continue;
					}
					else
					{
						st_logger.error("Stopping further execution of statements.");
						throw sqle;
					}
				}
				else
				{
					st_logger.error("SQL Error cannot be diagnosed. Stopping further execution of statements.");
					throw sqle;
				}
			}
		}
		}
		finally
		{
			databaseStatement.close();
		}
		connDatabase.commit();
		st_logger.debug("All the SQL statements executed and commited successfully");
	}

	/**
	 * Can be called when no connection exists; a close failure is only logged.
	 */
	public void closeDatabaseConnection()
	{
		try
		{
			if(connDatabase != null)
			{
				connDatabase.close( );
			}
		}
		catch (SQLException sqle)
		{
			st_logger.error(sqle.getMessage());
		}
	}
	 
	public void createDatabaseSchema() throws SQLException, Exception
	{
		st_logger.log(customLogLevel, "Creating the Db2 database schema");
		setDatabaseSqlCommands();
		executeStatements();
		closeDatabaseConnection();
		// Reached only after a successful commit, so a failed run leaves SetupAdministrator's
		// records unchanged.
		SetupAdministrator.saveLatestDBSchemaName();
		SetupAdministrator.markDBSchemaUpdationNotRequired();
		st_logger.log(customLogLevel, "Successfully created the Db2 database schema");
	}
	
	private Connection connDatabase = null;
	private List<String> databaseSQLCommands = new ArrayList<>();

	private static final Logger st_logger = LogManager.getLogger(SetupDatabaseSchema.class);
	private Level customLogLevel = Level.getLevel("NOTE");
}
