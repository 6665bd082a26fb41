-- Creates the database artdata, if it is missing, in the local database server (Apache Derby, standing in for
-- Db2) as the configured user. Its tables and procedures come from db2helperfiles/RCL_Database_DB2.sql when
-- the connection is saved (SaveDatabaseConnectionDetails).
connect 'jdbc:derby://localhost:50000/artdata;create=true;user====Username===;password====Password===';
disconnect;
exit;
