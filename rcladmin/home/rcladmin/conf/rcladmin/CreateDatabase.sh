#!/bin/sh
# Run by CreateDatabaseSchema: creates the database in the local database server (Apache Derby, standing in for
# Db2, see stubs/db2) with Derby's ij, from RCL_Database_DB2_Temporary.sql, which CreateDatabaseSchema writes
# beside this file from RCL_Database_DB2.sql and deletes afterwards. ij runs from the Derby jars in the folder
# that Database.BinDirectoryPath of RCLServerAdminConfiguration.properties names.
DIR=$(cd "$(dirname "$0")" && pwd)
BIN=$(sed -n 's/^Database\.BinDirectoryPath *= *//p' "$DIR/RCLServerAdminConfiguration.properties" | tail -n 1)
exec java -cp "$BIN/*" org.apache.derby.tools.ij "$DIR/RCL_Database_DB2_Temporary.sql"
