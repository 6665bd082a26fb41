/* Stand-in for the Db2 JDBC driver, which can't be had here: it takes the code's jdbc:db2://host:port/database URLs
 * and hands each connection on to the Apache Derby network server at that host and port (stubs.db2.Db2Server), so a
 * wrong host, port or password fails as it would. It answers the few Db2-only statements the code sends, and its
 * SQLExceptions are DB2Diagnosable, with the Db2 SQLCODE and SQLSTATE the code tests for. */
package COM.ibm.db2os390.sqlj.jdbc;

import com.ibm.db2.jcc.DB2Diagnosable;
import com.ibm.db2.jcc.DB2Sqlca;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Array;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLNonTransientConnectionException;
import java.sql.SQLTransientConnectionException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.derby.client.ClientAutoloadedDriver;

public class DB2SQLJDriver implements Driver {

	private static final String URL_PREFIX = "jdbc:db2:";

	/* The level the code requires (11.5 or later), reported for SYSIBMADM.ENV_INST_INFO. */
	private static final String SERVICE_LEVEL = "DB2 v11.5.0.0";

	private static final Pattern SET_PATH = Pattern.compile("(?is)\\s*SET\\s+(CURRENT\\s+)?PATH\\b.*");
	private static final Pattern ENV_INST_INFO = Pattern.compile("(?i)\\bFROM\\s+SYSIBMADM\\.ENV_INST_INFO\\b");
	private static final Pattern SET_SCHEMA = Pattern.compile("(?is)\\s*SET\\s+(CURRENT\\s+)?SCHEMA\\s*=?\\s*(\\w+)\\s*");
	/* USER is a reserved word in Derby, not in Db2, where the code uses it as a correlation name. */
	private static final Pattern AS_USER = Pattern.compile("(?i)\\bas\\s+user\\b");
	private static final Pattern USER_QUALIFIER = Pattern.compile("(?i)\\buser\\.");
	/* Db2 casts a number compared with the CHAR column isactive; Derby wants the literal as text. */
	private static final Pattern ISACTIVE_NUMBER = Pattern.compile("(?i)\\b(isactive\\s*(=|!=|<>)\\s*)(\\d+)\\b");

	static {
		try {
			DriverManager.registerDriver(new DB2SQLJDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private final Driver derby = new ClientAutoloadedDriver();

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		Properties derbyInfo = new Properties();
		for (String key : new String[] { "user", "password" }) {
			if (null != info && null != info.getProperty(key)) {
				derbyInfo.setProperty(key, info.getProperty(key));
			}
		}
		try {
			Connection connection = derby.connect("jdbc:derby:" + url.substring(URL_PREFIX.length()), derbyInfo);
			// Db2's default isolation, cursor stability with currently committed reads, does not make a reader wait for
			// rows that another transaction has not committed. Derby has no such reads; its uncommitted reads don't wait.
			connection.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
			return (Connection) wrap(connection, Connection.class);
		} catch (SQLException e) {
			throw db2Exception(e);
		}
	}

	@Override
	public boolean acceptsURL(String url) {
		return null != url && url.startsWith(URL_PREFIX + "//");
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 11;
	}

	@Override
	public int getMinorVersion() {
		return 5;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}

	private static Object wrap(Object target, Class<?> type) {
		return Proxy.newProxyInstance(DB2SQLJDriver.class.getClassLoader(), new Class<?>[] { type }, new Db2Handler(target));
	}

	/* The Db2 form of a statement in Derby's dialect; null for a statement that has nothing to do here. */
	private static String toDerby(String sql) {
		if (SET_PATH.matcher(sql).matches()) {
			// Derby resolves unqualified routine names in the current schema, which the code sets beside the path.
			return null;
		}
		if (ENV_INST_INFO.matcher(sql).find()) {
			return "SELECT '" + SERVICE_LEVEL + "' AS SERVICE_LEVEL FROM SYSIBM.SYSDUMMY1";
		}
		if (AS_USER.matcher(sql).find()) {
			sql = USER_QUALIFIER.matcher(AS_USER.matcher(sql).replaceAll("as \"USER\"")).replaceAll("\"USER\".");
		}
		return ISACTIVE_NUMBER.matcher(sql).replaceAll("$1'$3'");
	}

	private static class Db2Handler implements InvocationHandler {

		private final Object target;

		Db2Handler(Object target) {
			this.target = target;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			String name = method.getName();
			if (null != args && args.length > 0 && args[0] instanceof String && (name.startsWith("execute") || name.equals("addBatch")
					|| name.startsWith("prepare"))) {
				String sql = toDerby((String) args[0]);
				if (null == sql) {
					return method.getReturnType() == int.class ? Integer.valueOf(0) : method.getReturnType() == boolean.class ? Boolean.FALSE : null;
				}
				args[0] = sql;
			}
			if (name.equals("createArrayOf")) {
				return array(new ArrayList<Object>(Arrays.asList((Object[]) args[1])));
			}
			if (name.equals("setObject") && args[1] instanceof Array) {
				// A Db2 array parameter reaches the Derby procedure as a java.util.ArrayList (type VARCHAR_ARRAY).
				((PreparedStatement) target).setObject((Integer) args[0], ((ArrayHandler) Proxy.getInvocationHandler(args[1])).elements);
				return null;
			}
			try {
				Object result = method.invoke(target, args);
				if (result instanceof Statement) {
					result = wrap(result, result instanceof CallableStatement ? CallableStatement.class
							: result instanceof PreparedStatement ? PreparedStatement.class : Statement.class);
				}
				return result;
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				if (cause instanceof SQLException && name.equals("executeUpdate") && null != args && args[0] instanceof String) {
					Matcher schema = SET_SCHEMA.matcher((String) args[0]);
					if (schema.matches() && "42Y07".equals(((SQLException) cause).getSQLState())) {
						// Db2 sets a schema that does not exist yet; Derby creates it first.
						((Statement) target).executeUpdate("CREATE SCHEMA " + schema.group(2));
						return method.invoke(target, args);
					}
				}
				throw cause instanceof SQLException ? db2Exception((SQLException) cause) : cause;
			}
		}
	}

	private static Array array(ArrayList<Object> elements) {
		return (Array) Proxy.newProxyInstance(DB2SQLJDriver.class.getClassLoader(), new Class<?>[] { Array.class }, new ArrayHandler(elements));
	}

	/* A java.sql.Array made by createArrayOf: its elements, handed to the procedure as they are. */
	private static class ArrayHandler implements InvocationHandler {

		final ArrayList<Object> elements;

		ArrayHandler(ArrayList<Object> elements) {
			this.elements = elements;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			switch (method.getName()) {
			case "getArray":
				return elements.toArray(new String[0]);
			case "free":
				return null;
			default:
				throw new SQLFeatureNotSupportedException(method.getName());
			}
		}
	}

	/* Derby's error as Db2 reports it: SQLCODE -601/42710 for an object that already exists, -612/42711 for a column
	 * that already exists; any other error keeps Derby's SQLSTATE, with SQLCODE -1. */
	static SQLException db2Exception(SQLException e) {
		if (e instanceof DB2Diagnosable) {
			return e;
		}
		String state = e.getSQLState();
		int code = -1;
		if ("X0Y32".equals(state) && String.valueOf(e.getMessage()).startsWith("Column")) {
			code = -612;
			state = "42711";
		} else if ("X0Y32".equals(state) || "X0Y68".equals(state)) {
			code = -601;
			state = "42710";
		}
		DB2Sqlca sqlca = new DB2Sqlca(code, state, e.getMessage());
		SQLException db2;
		if (e instanceof SQLNonTransientConnectionException) {
			db2 = new Db2NonTransientConnectionException(e.getMessage(), state, code, sqlca);
		} else if (e instanceof SQLTransientConnectionException) {
			db2 = new Db2TransientConnectionException(e.getMessage(), state, code, sqlca);
		} else {
			db2 = new Db2SqlException(e.getMessage(), state, code, sqlca);
		}
		db2.initCause(e);
		return db2;
	}

	static class Db2SqlException extends SQLException implements DB2Diagnosable {
		private static final long serialVersionUID = 1L;
		private final DB2Sqlca sqlca;

		Db2SqlException(String reason, String state, int code, DB2Sqlca sqlca) {
			super(reason, state, code);
			this.sqlca = sqlca;
		}

		@Override
		public DB2Sqlca getSqlca() {
			return sqlca;
		}
	}

	static class Db2NonTransientConnectionException extends SQLNonTransientConnectionException implements DB2Diagnosable {
		private static final long serialVersionUID = 1L;
		private final DB2Sqlca sqlca;

		Db2NonTransientConnectionException(String reason, String state, int code, DB2Sqlca sqlca) {
			super(reason, state, code);
			this.sqlca = sqlca;
		}

		@Override
		public DB2Sqlca getSqlca() {
			return sqlca;
		}
	}

	static class Db2TransientConnectionException extends SQLTransientConnectionException implements DB2Diagnosable {
		private static final long serialVersionUID = 1L;
		private final DB2Sqlca sqlca;

		Db2TransientConnectionException(String reason, String state, int code, DB2Sqlca sqlca) {
			super(reason, state, code);
			this.sqlca = sqlca;
		}

		@Override
		public DB2Sqlca getSqlca() {
			return sqlca;
		}
	}
}
