/* Stand-in for the data tools' query output helper, which can't be had here: runs a statement on a
   JDBC connection and writes what happened to the operation's entry in DTP's SQL results view. */
package com.ibm.datatools.core.internal.ui.util;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.eclipse.datatools.sqltools.result.OperationCommand;
import org.eclipse.datatools.sqltools.result.ResultsViewAPI;

public class QueryOutputHelper {
    private final OperationCommand command;
    private final Connection connection;

    public QueryOutputHelper(OperationCommand command, Connection connection) {
        this.command = command;
        this.connection = connection;
    }

    public void executeQuery(String sql) throws SQLException {
        try (Statement statement = connection.createStatement()) {
            statement.execute(sql);
            ResultsViewAPI.getInstance().appendStatusMessage(command, sql);
        }
    }
}
