/*
 * Holds one JDBC connection, opened from a properties file found through the RCLADMIN_HOME system
 * property, and runs inserts, queries and stored-procedure calls on it with auto-commit off.
 * getInstance keeps a shared instance that also registers per-fact-type key caches and reusable
 * INSERT prepared statements, while getANewInstance opens a separate connection without them.
 * writeToDb(container) picks each list's prepared statement by the fact type of its first element,
 * skips cached-type facts whose key already has an id, and stores newly generated ids back into
 * the cache. commitTrans counts executions and commits on demand or once the count passes 100000,
 * and releaseConnection closes the prepared statements, commits and drops the connection. execute
 * runs whatever text and type were set earlier through setStatement and setStatementType.
 */
package com.ibm.rcl.data;

import com.ibm.rcl.reporting.chargeback.groupmanagement.GroupType;
import com.ibm.rcl.reporting.chargeback.groupmanagement.LDAPGroup;
import com.ibm.rcl.reporting.chargeback.rdfcreator.CBDate;
import com.ibm.rcl.utilities.ARTUtilities;
import com.sun.rowset.CachedRowSetImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.sql.Array;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLNonTransientConnectionException;
import java.sql.SQLTransientConnectionException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import javax.sql.rowset.CachedRowSet;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This is a very important class that manages all operations regarding database connections, queries, and commit, etc.
 * LicenseDataManager is a "singleton" class i.e. there will be only one instance of this class.
 * Another important function of this class is caching of "keys" for different database tables that are being maintained.
 *
 *
 */
public class LicenseDataManager  {
    /**
     * Loaded with Class.forName in the constructor so that DriverManager can find the driver
     * before getConnection is called.
     */
    private final String strDB2DatabaseDriver = "COM.ibm.db2os390.sqlj.jdbc.DB2SQLJDriver";

    /**
     * Shared by every method here and never reopened: it stays null if the constructor fails
     * before connecting, and releaseConnection sets it back to null.
     */
    private Connection connDatabase = null;
    /**
     * Created by the first getInstance call and then returned by every later call.
     */
    private static LicenseDataManager  _instance = null;
    private static final Logger st_logger = LogManager.getLogger(LicenseDataManager.class);
    /**
     * Executions since the last successful commit; commitTrans adds to it and resets it to 0 only
     * after a commit succeeds.
     */
    private int iExecCount = 0;

    /**
     * Statement type and text read by execute(), stored by the synchronized setters below.
     */
    private DatabaseStatementType dstStatementType = null;
    private String strStatement = null;

    /**
     * One INSERT statement per fact type, filled by CreatePreparedStatements only for the shared
     * instance, reused by writeToDb(container) and closed by releaseConnection.
     */
    Map< LicenseData.factType,  PreparedStatement> prepStatementMap =  new HashMap< LicenseData.factType, PreparedStatement>();
    /**
     * Id cache per fact type; writeToDb(container) treats an id of zero or less for a key as not
     * yet stored and inserts that fact.
     */
    Map< LicenseData.factType,  LicenseDataMap> licDataMapMap =  new HashMap< LicenseData.factType, LicenseDataMap>();
    /**
     * Left null when loading fails; bArePropertiesLoaded is set true even then, so each instance
     * tries to load the file only once.
     */
    private PropertiesConfiguration pcProperties = null;
    private boolean bArePropertiesLoaded = false;

    public  static LicenseDataManager getInstance() {
        // Passing true makes the shared instance build the key caches and prepared statements as
        // well as the connection.
        if ( LicenseDataManager._instance == null ) {
            LicenseDataManager._instance = new LicenseDataManager(true);
        }
        return LicenseDataManager._instance;
    }

    public static LicenseDataManager getANewInstance() {
        // Each call opens its own connection with no caches or prepared statements, so only the
        // single-fact and stored-procedure methods have what they need on it.
        LicenseDataManager dbManager = new LicenseDataManager(false);
        return dbManager;
    }

    /**
     *  To do the final commit and commit after every 100000 executions
     * @param forceCommit
     */

    public void commitTrans(boolean forceCommit) {
    	// Counts this call as one execution.
    	commitTrans(forceCommit, 1);
    }

    /**
     * Failures are logged, not thrown. Example with increment 1 after a reset: calls 1 to 100000
     * only count, and call 100001 makes the count 100001, which is above 100000, so it commits and
     * resets. A failed commit leaves the count high, so the next call tries to commit again.
     */
    public void commitTrans(boolean forceCommit, int incrementCounter) {
        this.iExecCount += incrementCounter;
        // forceCommit commits regardless of the count, and it resets the count too, so the next
        // threshold is measured from this commit.
        if ( forceCommit || iExecCount > 100000) {
            try {
            	st_logger.debug("In CommitTrans , iExecCount = " + this.iExecCount);
                connDatabase.commit();
                // Reset only after the commit succeeds.
                iExecCount = 0;
                st_logger.debug("Transaction commit successful.");
            } catch (SQLException e) {
                e.printStackTrace();
                st_logger.error ("A SQL execution error has ocurred.");
                st_logger.debug("Exception occured while committing the changes to DB for the current XML.");
                st_logger.error(e.getMessage() ,e);
            }
        }

    }

    /**
     *  To generate a map of all the keys that we want to cache during migration.
     */
    private void addMapDetails() {
        // Registers the cache object that each map class's getInstance returns for the seven fact
        // types handled by the caching branch of writeToDb(container); a type added to that branch
        // needs an entry here, or ldm there is null.
        st_logger.debug("Adding Map details.");
        this.licDataMapMap.put( LicenseData.factType.SERVER,           LicenseServerMap.getInstance());
        this.licDataMapMap.put( LicenseData.factType.SERVED,           ServedLicenseMap.getInstance());
        this.licDataMapMap.put( LicenseData.factType.FEATURE,          FeatureMap.getInstance());
        this.licDataMapMap.put( LicenseData.factType.USERHOST,         UserHostMap.getInstance());
        this.licDataMapMap.put( LicenseData.factType.GROUP_FACT,        ChargebackGroupMap.getInstance());
        this.licDataMapMap.put( LicenseData.factType.GROUP_USER_FACT,   ChargebackUserMap.getInstance());
        this.licDataMapMap.put( LicenseData.factType.GROUPACTION_FACT,  ChargebackGroupActionMap.getInstance());
    }
    /**
     *  To close all the database resources.
     */
    public void releaseConnection() {
        // Each statement is closed in its own try so one failure does not stop the rest; the map
        // itself is not cleared.
        try {
            for ( LicenseData.factType factKey : prepStatementMap.keySet()) {
                try {
                prepStatementMap.get(factKey).close();
                } catch(Exception e) {
                	LicenseDataManager.st_logger.error("Failed to close the ps", e);
                }
            }
            // Commits before closing so rows still below the commitTrans threshold are kept.
            if ( null != connDatabase ) {
                try {
                    connDatabase.commit();
                } catch ( Exception e) {
                	LicenseDataManager.st_logger.error("Error in commit when releasing connection.", e);
                }
			    try {
					connDatabase.close();
				} catch (Exception e) {
					LicenseDataManager.st_logger.error("Error in close when releasing connection.", e);
				}
            }
        } catch ( Exception e) {
        	LicenseDataManager.st_logger.error("Unknown error while releasing connection.", e);
        } finally {
        	// Runs even when commit or close failed, so the instance never holds on to a
        	// connection it tried to release.
        	connDatabase = null;
        }
    }

    /**
     * Builds an INSERT for each of ten fact classes from its table name and getDef text, keyed by
     * getFactType; a later class with the same fact type would replace the earlier entry. A
     * SQLException stops the sequence: statements prepared before it stay in the map and later
     * types have none. RETURN_GENERATED_KEYS is what lets writeToDb(container) read new ids back.
     */
    private void CreatePreparedStatements() {
        try {
            LicenseData f = new  FeatureFact();
            this.prepStatementMap.put( f.getFactType(), connDatabase.prepareStatement("INSERT INTO " + f.getTableName() +  f.getDef(), Statement.RETURN_GENERATED_KEYS ));
            f = new LicenseServer();
            this.prepStatementMap.put( f.getFactType(), connDatabase.prepareStatement("INSERT INTO " + f.getTableName() +   f.getDef(), Statement.RETURN_GENERATED_KEYS ));

            f = new LicenseServerFeatureSupportFact();
            this.prepStatementMap.put( f.getFactType(), connDatabase.prepareStatement("INSERT INTO " + f.getTableName() +   f.getDef(), Statement.RETURN_GENERATED_KEYS ));

            f = new UserHost();
            this.prepStatementMap.put( f.getFactType(), connDatabase.prepareStatement("INSERT INTO " + f.getTableName() +      f.getDef(), Statement.RETURN_GENERATED_KEYS ));
            f = new AllUserFact();
            this.prepStatementMap.put( f.getFactType(), connDatabase.prepareStatement("INSERT INTO " + f.getTableName() +      f.getDef(), Statement.RETURN_GENERATED_KEYS ));
            f = new PerUserFact();
            this.prepStatementMap.put( f.getFactType(), connDatabase.prepareStatement("INSERT INTO " + f.getTableName() +      f.getDef(), Statement.RETURN_GENERATED_KEYS ));
            f = new ChargebackGroup();
            this.prepStatementMap.put( f.getFactType(),     connDatabase.prepareStatement("INSERT INTO " + f.getTableName() +      f.getDef(), Statement.RETURN_GENERATED_KEYS ));

            f = new  ChargebackUser();
            this.prepStatementMap.put( f.getFactType(),     connDatabase.prepareStatement("INSERT INTO " + f.getTableName() +      f.getDef(), Statement.RETURN_GENERATED_KEYS ));

            f = new ChargebackGroupAction();
            this.prepStatementMap.put( f.getFactType(), connDatabase.prepareStatement("INSERT INTO " + f.getTableName() +      f.getDef(), Statement.RETURN_GENERATED_KEYS ));

            f = new ChargebackGroupActionDetails();
            this.prepStatementMap.put( f.getFactType(), connDatabase.prepareStatement("INSERT INTO " + f.getTableName() +      f.getDef(), Statement.RETURN_GENERATED_KEYS ));


        } catch ( SQLException e) {
            st_logger.error ("A SQL execution error has ocurred.");
            st_logger.error(e.getMessage() ,e);
        }

    }

    /**
     * @param strProperty property key to get
     * @return If found, property value associated with property key. Else null.
     */
    private String getPropertyValue(String strProperty) {
        // Returns the configured value cast to String, or null when the key is absent.
        return (String)pcProperties.getProperty(strProperty);
    }

    /**
    * This method loads all the properties mentioned in the property file.
    */
    private void loadPropertiesFile() {

        // Makes repeated calls, such as the one in getListOfSchemas, free after the first.
        if(true == bArePropertiesLoaded) {
            return ;
        }
        InputStream isProperties = null;
        try {
            // On Unix the path is RCLADMIN_HOME followed by
            // /conf/rcladmin/RCLServerAdminConfiguration.properties; if the system property is
            // unset, StringBuilder throws NullPointerException, which the catch below turns into a
            // null configuration.
            StringBuilder strbPropertiesFile = new StringBuilder(System.getProperty("RCLADMIN_HOME"));
            strbPropertiesFile.append("/conf" + File.separator + "rcladmin" + File.separator + "RCLServerAdminConfiguration.properties");
            String strPathToPropertiesFile = strbPropertiesFile.toString();

            isProperties = new FileInputStream(strPathToPropertiesFile);

            // Load the properties
            pcProperties = new PropertiesConfiguration();
            // Values are split into lists at this character instead of the library's default
            // comma, so comma-separated values such as Database.Schema stay one string that the
            // constructor and getListOfSchemas split themselves.
            pcProperties.setListDelimiter('=');

            pcProperties.load(isProperties);
            st_logger.debug("Loaded the configuration from " + strPathToPropertiesFile);

            // close the input stream
            isProperties.close();
        } catch (Exception e) {
            // Any failure, whether a missing file or a parse error, ends here and leaves
            // pcProperties null.
            st_logger.debug("Error while loading properties file");
            pcProperties = null;
        } finally {
            // Set in finally so a failed load is not retried by later calls on the same instance.
            bArePropertiesLoaded = true;
        }
    }

    /**
     *  This constructor creates a connection to database and, if requested, the key caches and prepared statements.
     *
     */

    private LicenseDataManager(boolean shouldMigrationBeInitialized) {
        // Order matters: properties must be loaded before the driver is used, the schema and
        // auto-commit must be set before any statement runs, and caches and statements are built
        // only after the connection is fully set up. ClassNotFoundException and SQLException
        // return early and skip that last step; any other exception is not caught here and reaches
        // the caller.
        try {

            loadPropertiesFile();

            Class.forName(strDB2DatabaseDriver);
            Properties props = new Properties();
            props.setProperty("user", getPropertyValue("Database.UserName"));
            // The password comes from ARTUtilities under the Database key rather than from the
            // properties file.
            props.setProperty("password", ARTUtilities.readPassword("Database"));
            props.setProperty("sslConnection", getPropertyValue("Database.SSLConnection"));

            connDatabase = DriverManager.getConnection(getPropertyValue("Database.URL"), props);
            String schemaProperty = getPropertyValue("Database.Schema");
            // Only the first entry is used: Database.Schema set to SCHEMA_A,SCHEMA_B gives
            // SCHEMA_A. The RCLADMIN fallback applies only when the property is absent.
            String schemaName = (null == schemaProperty) ? null : schemaProperty.split(",")[0];
            if (null == schemaName) {
                LicenseDataManager.st_logger.warn("Database.Schema not set or invalid. Using default schema name 'RCLADMIN'");
                schemaName = "RCLADMIN";
            }
            connDatabase.setSchema(schemaName);
            // With auto-commit off, commitTrans and the explicit commits below decide when rows
            // become permanent.
            connDatabase.setAutoCommit(false);    // Sets the auto commit off for the db connection object.
            try {
                Statement pathStatement = connDatabase.createStatement();
                // Puts the chosen schema first on the SQL path, so the unqualified procedure names
                // in the CALL strings below resolve there before the system path.
                pathStatement.executeUpdate("SET PATH = " + schemaName + ", SYSTEM PATH");
                pathStatement.close();
            } catch (Exception e) {
                LicenseDataManager.st_logger.error("Error while executing SQL=SET PATH = " + schemaName + ", SYSTEM PATH", e);
            } finally {
                // Commits in finally so the transaction is closed whether SET PATH worked or not;
                // a failing commit reaches the outer SQLException catch and skips the cache setup.
                connDatabase.commit();
            }
        } catch (ClassNotFoundException cnfe) {
            // Log the error with the cnfe object
            st_logger.error(cnfe.getMessage(), cnfe);
            return;
        } catch (SQLException sqle) {
            st_logger.error(sqle.getMessage(), sqle);
            return;
        }
        // True only for the shared instance built by getInstance.
        if ( shouldMigrationBeInitialized) {
            this.addMapDetails();
            this.CreatePreparedStatements();
        }
    }

    /**
     * Callers share this connection and its open transaction with every method here.
     */
    public Connection getConnection() {
        return connDatabase;
    }


    /**
     *  Executes the given query, commits if requested and returns its result set, or null on error.
     * @param query : "Select * from table_name where column_name condition"
     */

    public ResultSet executeQuery( String query, boolean commit )  throws SQLException {
        // Uses execute so both queries and updates are accepted; getResultSet returns null when
        // the statement produced an update count. The statement is left open because closing it
        // would also close the returned result set.
        try {
            Statement stmt	= connDatabase.createStatement();
            stmt.execute(query, Statement.RETURN_GENERATED_KEYS) ;
            // With commit false this only counts one execution toward the 100000 threshold.
            commitTrans(commit);
            ResultSet rs 	= stmt.getResultSet();
            LicenseDataManager.st_logger.trace("Leaving the method");
            return rs;
        } catch (SQLException e) {
            st_logger.error ("A SQL execution error has ocurred.");
            st_logger.error(e.getMessage() ,e);
        }
        // Reached after a logged SQLException, so errors come back as null rather than being
        // thrown.
        return null;
    }

    /**
     * Prepares a new statement on each call instead of using prepStatementMap, commits after every
     * row, and hands the generated keys to data.callback. Returns 0 whether or not the insert
     * worked; errors are only logged.
     */
    public int writeToDb(LicenseData data) {
        String values = null;
        try {
            values = data.toDBString();
            // A null DB string means the fact has nothing to write, so no statement is prepared.
            if ( null != values) {
                String query = "INSERT INTO " + data.getTableName() + data.getDef();
                PreparedStatement stmt = connDatabase.prepareStatement(query, Statement.RETURN_GENERATED_KEYS);
                LicenseDataManager.st_logger.debug("writeToDb Created the statement");
                // The fact binds its own values into the statement's parameters before it runs.
                data.AssembleString(stmt);
                LicenseDataManager.st_logger.trace ("Executing SQL insert statement : " + query + " with values " + values);
                stmt.executeUpdate();

                // Forced commit, so every single-fact insert is committed right away and the
                // execution count is reset.
                commitTrans(true);
                ResultSet rs = stmt.getGeneratedKeys() ;
                if ( null != rs)
                    data.callback(rs);
            }
            else {
            	LicenseDataManager.st_logger.debug("Failed to get DB String for : " + data.toString());
            }

        }
        catch(SQLException e){
            st_logger.error ("A SQL execution error has ocurred.");
            st_logger.trace ("Failed for : " + values + "[" + data.toString() +"]");
            st_logger.error(e.getMessage(),e);
        }
        return 0;
    }
    /**
     * Registers an agent through insert_reporting_agent with four inputs and commits right away.
     * SQL errors go to the caller; the statement is still closed in finally, and a failure to
     * close is only logged.
     */
    public void callSPAddAgent( String hostnamePort, String type, Timestamp ts, String artifactType) throws SQLException {
        CallableStatement stmt = null;
        try {
            stmt = connDatabase.prepareCall("{call insert_reporting_agent (?, ?, ?, ?)}");
            stmt.setString(1, hostnamePort);
            stmt.setString(2, type);
            stmt.setTimestamp(3, ts);
            stmt.setString(4, artifactType);
            stmt.executeUpdate();
            connDatabase.commit();
        } finally {
            if ( null != stmt) {
                try {
                    stmt.close();
                } catch( SQLException e) {
                	LicenseDataManager.st_logger.error("I really cannot do anything", e);
                }
            }
        }
    }

    public boolean isReportingAgentsTableExist() {
        try {
            // Checks the connection first, allowing up to 60 seconds for isValid, so metadata is
            // not read from a dead connection.
            if(null == connDatabase || connDatabase.isClosed() || false == connDatabase.isValid(60)) {
            	LicenseDataManager.st_logger.error("DB connection is null or closed or invalid.");
                return false;
            }
            DatabaseMetaData dbMetadata = connDatabase.getMetaData();
            // Null catalog and schema with the % pattern lists every table the connection can see,
            // across all schemas.
            ResultSet rs = dbMetadata.getTables(null, null, "%", null);
            while( null != rs && rs.next()) {
                // By the JDBC getTables contract column 3 is the table name and column 2 the
                // schema name.
                String iTableName = rs.getString(3);
                String strSchemaName = rs.getString(2);
                st_logger.trace("Checking table name : " + iTableName + " for schema : " + connDatabase.getSchema());
                // Compared case-insensitively against the schema set in the constructor, so a
                // reporting_agents table in another schema does not count.
                if ( strSchemaName.equalsIgnoreCase(connDatabase.getSchema())) {
                    if (iTableName.equalsIgnoreCase("reporting_agents")) {
                        st_logger.debug (iTableName + " table exist.");
                        return true;
                    }
                }
            }
            if ( null != rs) rs.close();
        } catch (SQLException e) {
            st_logger.error("Error while checking reporting agent table.", e);

        } finally {
            // The finally commit also runs on both early returns and ends the transaction the
            // metadata reads may have opened.
            try {
                if(null != connDatabase) {
                    connDatabase.commit();
                }
            } catch (SQLException sqle) {
                st_logger.error("Error commiting on reporting agent table exist check.", sqle);
            }
        }
        // Reached both when no table matched and after a logged SQLException.
        st_logger.error("Reporting agents table does not exist.");
        return false;
    }

    /**
     * The fact supplies the CALL text and binds its own parameters; when AssembleStringForSP
     * returns false the procedure is not run. Nothing is committed here, so rows wait for a later
     * commit. Errors are logged with the fact and rethrown, and the return value is 0 in every
     * other case.
     */
    public int callSP(LicenseData ld) throws SQLException  {
        CallableStatement stmt = null;
        try {
            stmt = connDatabase.prepareCall(ld.getStoreProcHeader());
            if (true == ld.AssembleStringForSP(stmt)) {
                stmt.executeUpdate();
              }
        }
        catch(SQLException e) {
        	LicenseDataManager.st_logger.error("Failed for this feature " + ld, e);
            throw e;
        } finally {
            if ( null != stmt) {
                try {
                    stmt.close();
                } catch( SQLException e) {
                	LicenseDataManager.st_logger.error("I really cannot do anything", e);
                }
            }
        }

        return 0;
    }

    /**
     * Calls each fact's procedure in list order and commits nothing itself. A non-transient
     * connection error stops the whole push and goes to the caller, while any other SQLException
     * is logged and the next fact is tried.
     */
    public void pushDataToDBThroughSP(LicenseDataContainer dc) throws SQLException {
        LicenseDataManager.st_logger.debug("Pushing data into DB.....");

        for( List< LicenseData> dataList : dc.getListOfList()) {
            if ( dataList.size() > 0) {
                for(LicenseData d : dataList) {
                    try {
                        callSP(d);
                    }
                    catch(SQLNonTransientConnectionException se) {
                  	  LicenseDataManager.st_logger.error("SqlNonTransientConnectionException Error", se);
                  	  throw se;
                    }
                    catch(SQLException e) {
                  	  LicenseDataManager.st_logger.error("SQLError in pushing LicenseData=" + d.toString() + "\nContinuing with next data...", e);
                    }
                    catch(Exception e) {
                    	LicenseDataManager.st_logger.error("Error pushing data", e);
                    	// Rethrowing Exception compiles under the SQLException clause because, by
                    	// precise rethrow, only unchecked exceptions can reach this catch.
                    	throw e;
                    }
                }
            }
        }
    }

    /**
     * Return codes: 0 when nothing failed, 3 when some fact failed with a SQLException and the
     * rest carried on, 2 when a transient connection error stopped all remaining lists, 4 for any
     * other failure. The last code set wins: a 3 followed by a 4 in a later list returns 4.
     * Inserts go through commitTrans(false), so rows below the threshold are committed only by a
     * later commit.
     */
    public int writeToDb( LicenseDataContainer dataContainer) {
        PreparedStatement stmt;
        int retStatus = 0;
        LicenseData.factType type;
        LicenseDataManager.st_logger.trace("WriteToDB, with container");
        try {
            // The label lets a connection error inside a case leave both the fact loop and the
            // list loop at once.
            forEachList : for( List< LicenseData> dataList : dataContainer.getListOfList()) {
                try {
                  if ( dataList.size() > 0) {
                    // Every list is assumed to hold one fact type; its first element chooses the
                    // prepared statement and the branch for all of them.
                    type = dataList.get(0).getFactType();
                    stmt = prepStatementMap.get(type);
                    LicenseDataManager.st_logger.trace("factType is " + type);
                    // Types with no case fall to default and the list is skipped without a log
                    // entry.
                    switch( type ) {
                        // Plain insert with no key cache, so duplicate facts are written again.
                        case GROUPACTION_DETAILS_FACT :
                          for(LicenseData d : dataList) {
                              try {
                                String dbStr = d .toDBString();
                                if( dbStr != null) {
                                    d.AssembleString(stmt);
                                    stmt.executeUpdate();
                                    commitTrans(false);
                                    LicenseDataManager.st_logger.debug("Inserted fact :" + d);
                                }
                              } catch (MigrationIgnorableSQLException smie) {
                            	  LicenseDataManager.st_logger.error("invalid feature or DB connection error while inserting :" + d.toString(), smie);
                              } catch(SQLTransientConnectionException e) {
                                  LicenseDataManager.st_logger.error("DB connection error while inserting :" + d.toString(), e);
                                  retStatus = 2;
                                  // Leaves the current list and every later list.
                                  break forEachList;
                              } catch(SQLException e){
                            	  LicenseDataManager.st_logger.error("SQL error inserting Group details fact :" + d.toString(), e);
                                  // Records the failure and carries on with the next fact in the
                                  // list.
                                  retStatus = 3;
                              }
                            }

                        break;
                        // These seven types share one branch because each one's generated id is
                        // cached under its map key.
                        case SERVER :
                        case SERVED:
                        case FEATURE:
                        case USERHOST:
                        case GROUP_FACT:
                        case GROUP_USER_FACT:
                        case GROUPACTION_FACT:
                            LicenseDataMap ldm  = licDataMapMap.get(type);
                            for(LicenseData d : dataList) {
                                try {
                                    // Skips facts whose key already has an id. The cache outlives
                                    // the call, so a duplicate is caught within one list and
                                    // across containers: two facts with the same key in one list
                                    // give one insert, and the second is skipped once the first id
                                    // is cached.
                                    if( ldm.getID(d.getKeyForMap()) <= 0) {
                                        String dbStr = d .toDBString();
                                        if( dbStr != null) {
                                            d.AssembleString(stmt);
                                            stmt.executeUpdate();
                                            commitTrans(false);
                                            LicenseDataManager.st_logger.debug("Inserted fact : " + d);
                                            // If no generated key comes back, nothing is cached
                                            // and a later fact with the same key is inserted
                                            // again.
                                            ResultSet rs = stmt.getGeneratedKeys() ;
                                            if ( rs.next())
                                                ldm.insert(d.getKeyForMap(),rs.getInt(1));
                                        }
                                    }
                                } catch (MigrationIgnorableSQLException smie) {
                                    LicenseDataManager.st_logger.error("invalid feature or DB connection error while inserting :" + d.toString(), smie);
                                } catch(SQLTransientConnectionException e) {
                                    LicenseDataManager.st_logger.error("DB connection error while inserting group action fact :" + d , e);
                                    retStatus = 2;
                                    break forEachList;
                                } catch(SQLException e){
                                    LicenseDataManager.st_logger.error("Error inserting group action fact :" + d, e);
                                    retStatus = 3;
                                }
                            }

                        break;
                        // Plain insert with no key cache, like the details branch.
                        case USER_FACT:
                            for ( LicenseData d:dataList) {
                                try {
                                    String dbStr = d.toDBString();
                                    if(dbStr != null) {
                                        d.AssembleString(stmt);
                                        stmt.executeUpdate();
                                        commitTrans(false);
                                        LicenseDataManager.st_logger.debug("Inserted fact :" + d);
                                    }
                                } catch (MigrationIgnorableSQLException smie){
                            	  LicenseDataManager.st_logger.error("invalid feature or DB connection error while inserting :" + d.toString(), smie);
                                } catch (SQLTransientConnectionException e){
                                    LicenseDataManager.st_logger.error("DB connection error while inserting :" + d.toString(), e);
                                    retStatus = 2;
                                    break forEachList;
                                } catch(SQLException e){
                                    LicenseDataManager.st_logger.error("SQL error inserting Group details fact :" + d.toString(), e);
                                    retStatus = 3;
                                }
                            }
                    break;
                    // Same plain insert path as the user facts.
                    case PRODUCT_FACT:
                        for( LicenseData d : dataList ) {
                            try {
                                String dbStr = d.toDBString();
                                if(dbStr != null) {
                                  d.AssembleString(stmt);
                                  stmt.executeUpdate();
                                  commitTrans(false);
                                  LicenseDataManager.st_logger.debug("Inserted fact :" + d);
                                }
                            } catch (MigrationIgnorableSQLException smie){
                            	LicenseDataManager.st_logger.error("invalid feature or DB connection error while inserting :" + d.toString(), smie);
                            } catch (SQLTransientConnectionException e){
                                LicenseDataManager.st_logger.error("DB connection error while inserting :" + d.toString(), e);
                                retStatus = 2;
                                break forEachList;
                            } catch(SQLException e){
                                LicenseDataManager.st_logger.error("SQL error inserting Group details fact :" + d.toString(), e);
                                retStatus = 3;
                            }
                        }
                    break;
                    default:break;
                    }
                  }
                }
                catch(Exception e) {
                	LicenseDataManager.st_logger.error("Uknown error inserting a license data list. Size=" + dataList.size(), e);
                    retStatus = 4;
                }
            }
        } catch(Exception e) {
        	LicenseDataManager.st_logger.error("Unknown error while writing to DB.", e);
            retStatus = 4;
        }
        return retStatus;

    }

    /**
     * Copies the rows into a disconnected CachedRowSet so the result stays usable after the
     * statement and result set are closed. Errors from creating or running the query are ignored
     * and give null.
     */
    public  ResultSet getData(String strSQLStatement)
    {
        ResultSet rsFromDatabase = null;
        CachedRowSet crsFromDatabase = null;

        Statement stmSQL;
        stmSQL = null;

        try
        {
          stmSQL = this.getConnection().createStatement();
          rsFromDatabase = stmSQL.executeQuery(strSQLStatement);

        }
        catch(Exception e)
        {
          // Query errors are ignored; null is returned in that case.
        }
        finally
        {
           // Rows are copied before the result set is closed; closing first would leave nothing to
           // populate from.
           if (null != rsFromDatabase)
           {
               try
               {
                   crsFromDatabase = new CachedRowSetImpl();
                   crsFromDatabase.populate(rsFromDatabase);
                   rsFromDatabase.close();
               }
               catch (SQLException e)
               {
                   st_logger.error ("A SQL execution error has ocurred.");
                   st_logger.error(e.getMessage() ,e);
               }
           }
           if (stmSQL != null)
           {
               try
               {
                   stmSQL.close();
               }
               catch (SQLException e)
               {
                   st_logger.error ("A SQL execution error has ocurred.");
                   st_logger.error(e.getMessage() ,e);
               }

           }
       }

      return crsFromDatabase;
  }

    /**
     * Runs the stored text according to the stored type: INSERT and SELECT pass through
     * ARTUtilities validation first, and other types run nothing. Returns a filled row set only
     * for SELECT and null otherwise, including after a logged SQLException. Exceptions from
     * validation, populate or close reach the caller, and an INSERT is not committed here.
     */
    public synchronized ResultSet execute() throws Exception
    {

        Statement stmSQL = null;
        ResultSet rsFromDatabase = null;
        CachedRowSet crsFromDatabase = null;

        try
        {
            stmSQL = this.getConnection().createStatement();
            switch(this.getStatementType())
            {
              case INSERT:
            	  stmSQL.execute(ARTUtilities.validateInsertQuery(strStatement));
                  break;
              case SELECT:
                  rsFromDatabase = stmSQL.executeQuery(ARTUtilities.validateSelectQuery(strStatement));
                  break;
              default:
                  break;
            }
        }
        catch(SQLException sqle)
        {
            st_logger.error ("A SQL execution error has ocurred.");
            st_logger.error(sqle.getMessage() ,sqle);
        } finally {
            // Populating happens in finally, before the result set and statement are closed, so
            // the caller's copy is complete.
            if (null != rsFromDatabase)
            {

                 crsFromDatabase = new CachedRowSetImpl();
                 crsFromDatabase.populate(rsFromDatabase);

            }
            st_logger.trace("Releasing the resources");
            if (null != rsFromDatabase) {
                rsFromDatabase.close();
            }
            if (null != stmSQL) {
                stmSQL.close();
            }
        }
        return crsFromDatabase;
    }
    /**
     * Synchronized, like execute, so the text cannot change while execute is running.
     */
    public synchronized void setStatement(String strStatement)
    {
        this.strStatement = strStatement;
    }
    public String getStatement()
    {
        return strStatement;
    }
    /**
     * Read by execute to choose between the INSERT and SELECT paths.
     */
    public synchronized void setStatementType(DatabaseStatementType dbstType)
    {
        this.dstStatementType = dbstType;
    }
    public DatabaseStatementType getStatementType()
    {
        return this.dstStatementType;
    }

    /**
     * Removes one agent by its host-and-port key through REMOVE_REPORTING_AGENT and commits at
     * once; SQL errors go to the caller after the statement is closed.
     */
    public void callSPRemoveAgent( String hostnamePort) throws SQLException{
        st_logger.debug("Removing Agent from ART_AGENT_COMMUNICATION table for " + hostnamePort);
        CallableStatement stmt = null;
        try {
            stmt = connDatabase.prepareCall("{CALL REMOVE_REPORTING_AGENT (?)}");
            stmt.setString(1, hostnamePort);
            stmt.executeUpdate();
            connDatabase.commit();
            st_logger.debug("Successfullly removed Agent from REPORTING_AGENTS table.");
        } finally {
            if ( null != stmt) {
                try {
                    stmt.close();
                } catch( SQLException e) {
                	st_logger.error("Unable to close DB statment.", e);
                }
             }
        }
    }

    /**
     * Deletes the reporting data for one host-and-port key through REMOVE_REPORT_DATA and commits
     * at once; SQL errors go to the caller, while a failed close is only logged.
     */
    public void callSPRemoveReportData( String hostnamePort) throws SQLException {
        st_logger.debug("Removing the reporting data from DB for " + hostnamePort);
        CallableStatement stmt = null;
        try {
            stmt = connDatabase.prepareCall("{CALL REMOVE_REPORT_DATA (?)}");
            stmt.setString(1, hostnamePort);
            stmt.executeUpdate();
            connDatabase.commit();
            st_logger.info("Successfully removed reporting data from DB");
        } finally {
            if ( null != stmt) {
                try {
                    stmt.close();
                } catch( SQLException e) {
                	st_logger.error("Unable to close DB statment.", e);
                }
            }
        }
    }

    /**
     * This method is used to add or remove user membership through stored procedure
     * @param userList
     * @param group
     * @param iOperation status whether adding or removing group membership
     * @param d time passed to the stored procedure as timestamp
     */
    public int callSPAddAndRemoveChargebackGroups( List<String> userList, com.ibm.rcl.reporting.chargeback.groupmanagement.ChargebackGroup group, int iOperation, CBDate d) {
        // Fills 15 inputs and reads the 16th as a SMALLINT result, which is returned. It stays -1
        // when anything fails before the result is read, since every exception is logged and
        // swallowed. The commit follows the read, so a commit failure also gives -1.
        st_logger.debug(" Add/Remove chargeback group with group name : " + group.getDisplayName() + " operaion requested : " + iOperation);
        CallableStatement stmt = null;
        int res = -1;
        try {

            stmt = connDatabase.prepareCall("{call INSERT_CHARGEBACK_GROUP_DETAILS(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) }");

            String userNames[] = new String[userList.size()];
            int i = 0;
            for( String  userName : userList) {
                userName = userName.replaceAll("\\\\", "\\\\\\\\" );
                userNames[i++] = userName;
            }
            Timestamp timestamp = new Timestamp(d.getTime());
            // User names go to the procedure as one VARCHAR array, in list order.
            Array userNameArray = connDatabase.createArrayOf("VARCHAR", userNames);
            stmt.setString(1, group.getDisplayName());
            stmt.setString(2, group.getGuid());
            // The creator login ID is URL-encoded as UTF-8, so for example an @ becomes %40 and a
            // space becomes +.
            stmt.setString(3, URLEncoder.encode(group.getCreator().getLoginID(), "UTF-8"));
            // The enum constant's name is passed, so renaming a GroupType constant changes the
            // stored value.
            stmt.setString(4, group.getgType().name());
            stmt.setString(5, group.getDescription());
            stmt.setString(6, group.getGroupFilter());

            String mappedUserAttribute = null;
            String groupBaseDN = null;
            String userAttributeFilter = null;
            int inputAttributeFilterType = 0;
            String ldapGroups = null;
            StringBuffer strbLdapGroups = new StringBuffer();

            List<String> listldapGroups;
            String groupQuery = null;
            // Only LDAP groups fill parameters 7 to 12; other group types send nulls and a filter
            // type of 0.
            if (GroupType.LDAP.equals(group.getgType())) {
                mappedUserAttribute = ((LDAPGroup)group).getMappedUserAttribute();
                groupBaseDN = ((LDAPGroup)group).getGroupBaseDN();
                userAttributeFilter = ((LDAPGroup)group).getUserAttributeFilter();
                inputAttributeFilterType = ((LDAPGroup)group).getInputAttributeFilterType();

                listldapGroups = ((LDAPGroup)group).getLdapGroups();
                for(String gName : listldapGroups) {
                  strbLdapGroups = strbLdapGroups.append(gName).append("~");
                }
                // Drops the trailing separator, so groups a and b become a~b. An empty LDAP group
                // list makes substring(0, -1) throw, and the generic catch turns that into a -1
                // result.
                ldapGroups = strbLdapGroups.substring(0, strbLdapGroups.length() - 1);
                groupQuery = ((LDAPGroup)group).getGroupQuery();
            }
            stmt.setString(7, mappedUserAttribute);
            stmt.setString(8, groupBaseDN);
            stmt.setString(9, userAttributeFilter);
            stmt.setInt(10, inputAttributeFilterType);
            stmt.setString(11, ldapGroups);
            stmt.setString(12, groupQuery);
            stmt.setObject(13, userNameArray, java.sql.Types.ARRAY);
            stmt.setInt(14, iOperation);
            // The UTC calendar makes the driver convert the timestamp in UTC rather than in the
            // JVM's default zone.
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Zulu"));
            stmt.setTimestamp(15, timestamp,cal);
            // The output parameter must be registered before the call runs, or getInt(16) has no
            // value to read.
            stmt.registerOutParameter(16, java.sql.Types.SMALLINT);
            stmt.executeUpdate();
            res = stmt.getInt(16);
            connDatabase.commit();
            st_logger.debug("Successfullly Added/Removed chargeback group.");
        } catch(SQLException sqle) {
            st_logger.error("Unable to Add/Remove chargeback group.", sqle);
        } catch(Exception e) {
            st_logger.error("Unable to Add/Remove chargeback group.", e);
        } finally {
          if ( null != stmt) {
            try {
              stmt.close();
            } catch( SQLException e) {
              st_logger.error("Unable to close DB statment.", e);
            }
           }
         }
        return res;
    }

    /**
     * update the chargeback group details into the database.
     * @param groups groups to be updated into DB.
     * @param groupStatus status of migrated group
     */
    public void updateChargeBackGroupDetails(Map<String, com.ibm.rcl.reporting.chargeback.groupmanagement.ChargebackGroup> groups, int groupStatus) {
        // Reuses one CallableStatement for every group, overwriting all 15 parameters on each
        // pass, and commits after each group so one group's SQL failure leaves the others in
        // place. A non-SQL exception, such as an empty LDAP group list, leaves the loop and skips
        // every remaining group.
        CallableStatement updateStmt = null;
        try {
          updateStmt = connDatabase.prepareCall("{call MIGRATE_CHARGEBACK_GROUP_DETAILS(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) }");

          for ( String groupKey : groups.keySet()) {

            try {
              com.ibm.rcl.reporting.chargeback.groupmanagement.ChargebackGroup group = groups .get(groupKey);
              updateStmt.setString(1, group.getGuid());
              updateStmt.setString(2, group.getDisplayName());
              updateStmt.setString(3, group.getCreator().getLoginID());
              updateStmt.setString(4, group.getgType().name());
              updateStmt.setString(5, group.getDescription());
              updateStmt.setString(6, group.getGroupFilter());

              String mappedUserAttribute = null;
              String groupBaseDN = null;
              String userAttributeFilter = null;
              int inputAttributeFilterType = 0;
              String ldapGroups = null;
              StringBuffer strbLdapGroups = new StringBuffer();
              List<String> listldapGroups;
              String groupQuery = null;
              // Only LDAP groups fill parameters 7 to 12; the rest send nulls and a filter type of
              // 0, as in callSPAddAndRemoveChargebackGroups.
              if (GroupType.LDAP.equals(group.getgType())) {
                  mappedUserAttribute = ((LDAPGroup)group).getMappedUserAttribute();
                  groupBaseDN = ((LDAPGroup)group).getGroupBaseDN();
                  userAttributeFilter = ((LDAPGroup)group).getUserAttributeFilter();
                  inputAttributeFilterType = ((LDAPGroup)group).getInputAttributeFilterType();

                  listldapGroups = ((LDAPGroup)group).getLdapGroups();
                  for(String gName : listldapGroups) {
                    strbLdapGroups = strbLdapGroups.append(gName).append("~");
                  }
                  // Joins the LDAP group names with ~ and drops the trailing one, so x and y
                  // become x~y.
                  ldapGroups = strbLdapGroups.substring(0, strbLdapGroups.length() - 1);
                  groupQuery = ((LDAPGroup)group).getGroupQuery();
               }
              updateStmt.setString(7, mappedUserAttribute);
              updateStmt.setString(8, groupBaseDN);
              updateStmt.setString(9, userAttributeFilter);
              updateStmt.setInt(10, inputAttributeFilterType);
              updateStmt.setString(11, ldapGroups);
              updateStmt.setString(12, groupQuery);
              Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Zulu"));
              // Created and last-modified values are taken as epoch milliseconds and converted in
              // UTC.
              updateStmt.setTimestamp(13, new Timestamp(group.getCreatedOn()),cal);
              Calendar cal1 = Calendar.getInstance(TimeZone.getTimeZone("Zulu"));
              updateStmt.setTimestamp(14, new Timestamp(group.getLastModified()),cal1);
              // The same status is written for every group in the map.
              updateStmt.setInt(15, groupStatus);
              updateStmt.executeUpdate();
              st_logger.debug("committing the database changes.");
              connDatabase.commit();
              st_logger.debug("Successfullly update chargeback group. : " + group.getDisplayName());
            } catch(SQLException sqle) {
              st_logger.debug("Unable to update group details for group , Id : " + groupKey);
              st_logger.error("Unable to update group details for group", sqle);
            }
          }
        } catch(Exception e) {
          st_logger.debug("Unable to create prepare statement for charge back group while updating details of the group");
          st_logger.error("Unable to Add/Remove chargeback group.", e);
        } finally {
          if ( null != updateStmt) {
             try {
                   updateStmt.close();
               } catch( SQLException e) {
                   st_logger.error("Unable to close DB statment.", e);
               }
           }
        }
    }

    /**
     * Reset the identity columns of the fact tables to start again with 1.
     *
     */
    public void resetTableIndexes() {
        // Restarts the identity column of five fact tables; the column name is the trimmed table
        // name plus _ID, so table FACT_A gives ALTER TABLE FACT_A ALTER COLUMN FACT_A_ID RESTART
        // WITH 1. The first failure skips the tables after it, and the commit in finally keeps the
        // ones already reset.
        st_logger.debug("Resetting indexes in table...");

        try {
            LicenseData ld = new PerUserFact();
            String tableName = ld.getTableName().trim();
            this.connDatabase.createStatement().executeUpdate("ALTER TABLE " + tableName + " ALTER COLUMN " + tableName + "_ID RESTART WITH 1");
            ld = new AllUserFact();
            tableName = ld.getTableName().trim();
            this.connDatabase.createStatement().executeUpdate("ALTER TABLE " + tableName + " ALTER COLUMN " + tableName + "_ID RESTART WITH 1");
            ld = new LicenseServerFeatureSupportFact();
            tableName = ld.getTableName().trim();
            this.connDatabase.createStatement().executeUpdate("ALTER TABLE " + tableName + " ALTER COLUMN " + tableName + "_ID RESTART WITH 1");
            ld = new UserHost();
            tableName = ld.getTableName().trim();
            this.connDatabase.createStatement().executeUpdate("ALTER TABLE " + tableName + " ALTER COLUMN " + tableName + "_ID RESTART WITH 1");
            ld = new FeatureFact();
            tableName = ld.getTableName().trim();
            this.connDatabase.createStatement().executeUpdate("ALTER TABLE " + tableName + " ALTER COLUMN " + tableName + "_ID RESTART WITH 1");

            st_logger.debug("DONE resetting indexes of all tables");
        } catch (SQLException e) {
            st_logger.error("SQL error while resetting indexes", e);
        } finally {
            try {
                this.connDatabase.commit();
            } catch(SQLException e) {
                st_logger.error("SQL error while commiting transcation after resetting indexes", e);
            }
        }
    }

    /**
     * get the list of schemas
     * @return the schema names configured in Database.Schema
     */
    public String[] getListOfSchemas() {
        // Loading is a no-op after the first time; Database.Schema set to A,B gives [A, B], of
        // which the constructor uses only A. A missing property makes split throw
        // NullPointerException to the caller.
        st_logger.debug("Getting list of Schemas.");
        loadPropertiesFile();
        String listOfSchemas[] = getPropertyValue("Database.Schema").split(",");
        st_logger.debug("List of Schemas are : " + getPropertyValue("Database.Schema"));
        return listOfSchemas;
    }
}
