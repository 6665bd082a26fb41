/*
 * Tracks one reporting agent, named by host and port, with the table and fact indexes of its last
 * data fetch and three statuses: reporting, pull thread and remove thread. Database work goes
 * through managers taken from LicenseDataManagerPool, either by the calling thread's name or by
 * DataPullUtils.DB_CON_NAME_REPORTING_OPERATION. addToDB calls callSPAddAgent, updateIndexes and
 * setReportingStatus update the agent's REPORTING_AGENTS row, and removeFromDB calls
 * callSPRemoveReportData and callSPRemoveAgent. updateIndexes and setReportingStatus change the
 * in-memory fields only after their SQL returns.
 */
package com.ibm.rcl.data.pull;

import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.rcl.data.LicenseDataManagerPool;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import org.apache.commons.lang.NullArgumentException;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AgentData {

	public static enum PullThreadStatus {
		NOT_STARTED, RUNNING, COMPLETED
	};

	public static enum RemoveThreadStatus {
		NOT_STARTED, RUNNING, COMPLETED
	};

	/**
	 * toString returns the numeric code rather than the name, so a status concatenated into SQL is
	 * written as its number, e.g. PAUSED as 1. displayName gives the name.
	 */
	public static enum ReportingStatus {
		UNKNOWN((short) -2), NOT_STARTED((short) -1), RUNNING((short) 0), PAUSED((short) 1), REMOVED((short) 2);

		private ReportingStatus(short iStatus) {
			statusCode = iStatus;
		}

		@Override
		public String toString() {
			return "" + statusCode;
		}

		public String displayName() {
			String dispName = null;
			switch (this) {
			case UNKNOWN:
				dispName = "UNKNOWN";
				break;
			case NOT_STARTED:
				dispName = "NOT_STARTED";
				break;
			case RUNNING:
				dispName = "RUNNING";
				break;
			case PAUSED:
				dispName = "PAUSED";
				break;
			case REMOVED:
				dispName = "REMOVED";
				break;
			default:
				break;
			}

			return dispName;
		}

		public short getCode() {
			return this.statusCode;
		}

		/**
		 * Inverse of getCode for -2 through 2. Any other code returns null.
		 */
		public static ReportingStatus getStatus(short code) {
			ReportingStatus retStatus = null;
			switch (code) {
			case -2:
				retStatus = UNKNOWN;
				break;
			case -1:
				retStatus = NOT_STARTED;
				break;
			case 0:
				retStatus = RUNNING;
				break;
			case 1:
				retStatus = PAUSED;
				break;
			case 2:
				retStatus = REMOVED;
				break;
			default:
				break;
			}
			return retStatus;
		}

		private final short statusCode;
	}

	private String hostname;
	private String portnumber;
	private Date dateTime;
	/**
	 * Holds the four-letter text "null" until set, not a null reference. updateIndexes given a
	 * null index also writes the text null between quotes.
	 */
	private String startTableIndex = "null";
	private int startFactIndex = 0;
	private String endTableIndex = "null";
	private int endFactIndex = 0;

	private ReportingStatus reportingStatus = ReportingStatus.NOT_STARTED;
	private PullThreadStatus pullThreadStatus = PullThreadStatus.NOT_STARTED;
	private RemoveThreadStatus removeThreadStatus = RemoveThreadStatus.NOT_STARTED;

	@Override
	public String toString() {
		return "AgentData[" + getHostname_portnumber() + " '" + dateTime + "' (" + startTableIndex + ", " + startFactIndex + ")  (" + endTableIndex + ", "
				+ endFactIndex + ")  " + reportingStatus + "]";
	}

	public String getStartTableIndex() {
		return startTableIndex;
	}

	public void setStartTableIndex(String startTableIndex) {
		this.startTableIndex = startTableIndex;
	}

	public int getStartFactIndex() {
		return startFactIndex;
	}

	public void setStartFactIndex(int startFactIndex) {
		this.startFactIndex = startFactIndex;
	}

	public String getEndTableIndex() {
		return endTableIndex;
	}

	public void setEndTableIndex(String endTableIndex) {
		this.endTableIndex = endTableIndex;
	}

	public int getEndFactIndex() {
		return endFactIndex;
	}

	public void setEndFactIndex(int endFactIndex) {
		this.endFactIndex = endFactIndex;
	}

	public String getDef() {
		String def = " (hostname_portnumber, " + "time_of_last_data_fetch, " + "index_of_last_data_fetch, " + "status_of_communication) " + "values ";
		return def;
	}

	public AgentData(String host, String Port) {
		this.hostname = host;
		this.portnumber = Port;
		this.dateTime = new Date();
	}

	/**
	 * Splits host_port at its last '_', so "my_host_9000" gives hostname "my_host" and port
	 * "9000". Null, blank, no '_' or a trailing '_' throws NullArgumentException. A leading '_' is
	 * accepted and gives an empty hostname.
	 */
	public AgentData(String host_port, String istartTableIndex, int istartFactIndex, String iendTableIndex, int iendFactIndex, ReportingStatus iReportingStatus) {
		if (null == host_port || host_port.trim().isEmpty() || host_port.trim().endsWith("_") || !host_port.contains("_")) {
			throw new NullArgumentException("host_port is null or empty or invalid");
		}
		int splitIndex = host_port.lastIndexOf('_');
		this.hostname = host_port.substring(0, splitIndex);
		this.portnumber = host_port.substring(splitIndex + 1, host_port.length());
		this.dateTime = new Date();
		this.startTableIndex = istartTableIndex;
		this.startFactIndex = istartFactIndex;
		this.endTableIndex = iendTableIndex;
		this.endFactIndex = iendFactIndex;
		this.reportingStatus = iReportingStatus;
	}

	/**
	 * All three calls use the manager named after the current thread. After the two procedures,
	 * counts LICENSE_SERVER rows and calls resetTableIndexes only when the count is exactly 0. A
	 * null result, no row or an unparsable count leaves the count at -1 and skips the reset.
	 */
	public void removeFromDB() throws SQLException {
		LicenseDataManagerPool.getInstance().getManager(Thread.currentThread().getName())
				.callSPRemoveReportData(this.getHostname_portnumber());
		LicenseDataManagerPool.getInstance().getManager(Thread.currentThread().getName()).
				callSPRemoveAgent(this.getHostname_portnumber());

		String queryGetLicenseServerCount = "SELECT COUNT(LICENSE_SERVER_NAME) FROM LICENSE_SERVER";
		int licServerCount = -1;

		ResultSet rs = LicenseDataManagerPool.getInstance().getManager(Thread.currentThread().getName())
				.executeQuery(queryGetLicenseServerCount, true);

		if (null != rs) {
			if (rs.next()) {
				String licServerCountStr = rs.getString(1);
				try {
					licServerCount = Integer.parseInt(licServerCountStr);
				} catch (NumberFormatException e) {
					logger.error("Error in getting license server cound from db.", e);
				}
			} else {
				logger.error("No result on license server count query. " + queryGetLicenseServerCount);
			}
			try {
				rs.close();
			} catch (Exception e2) {
				logger.error("Error while closing result set.", e2);
			}
		}
		logger.debug("License server count = " + licServerCount);
		if (0 == licServerCount) {
			LicenseDataManagerPool.getInstance().getManager(Thread.currentThread().getName()).resetTableIndexes();
		}

	}

	public synchronized void addToDB() throws SQLException {
		// These fields are set before the procedure runs. If callSPAddAgent throws, they keep the
		// new time and RUNNING status while the exception reaches the caller.
		this.dateTime = new Date();
		this.reportingStatus = ReportingStatus.RUNNING;

		try {
			LicenseDataManagerPool.getInstance().getManager(DataPullUtils.DB_CON_NAME_REPORTING_OPERATION).callSPAddAgent(this.getHostname_portnumber(), "",
					new Timestamp(this.getDateTime().getTime()), this.getStartTableIndex());
			logger.debug("Added the agent data to DB.\n" + this);
		} finally {
			// The reporting-operation manager is released whether or not the call succeeds.
			LicenseDataManagerPool.getInstance().releaseManager(DataPullUtils.DB_CON_NAME_REPORTING_OPERATION);
		}
	}

	public void updateIndexes(Date iDateTime, String iStartTableIndex, int istartFactIndex, String iendTableIndex, int iendFactIndex) throws SQLException {
		// Update agent: dateTime -> given fetch time
		// indexes -> start and end indexes obtained for this fetch
		StringBuffer _query = new StringBuffer();

		// Formats the time in the default time zone to whole seconds, and the query wraps the text
		// in TIMESTAMP().
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = sdf.format(iDateTime);

		_query.append("UPDATE REPORTING_AGENTS SET ");
		_query.append(" time_of_last_data_fetch=TIMESTAMP('" + date + "')");
		// escapeSqlLiteral doubles each single quote in the string values, so a'b is written as
		// 'a''b'. The integer indexes are appended unquoted.
		_query.append(", start_table_index='" + escapeSqlLiteral(iStartTableIndex) + "'");
		_query.append(", start_fact_index=" + istartFactIndex + "");
		_query.append(", end_table_index='" + escapeSqlLiteral(iendTableIndex) + "'");
		_query.append(", end_fact_index=" + iendFactIndex);
		_query.append(" where hostname_portnumber='" + escapeSqlLiteral(this.getHostname_portnumber()) + "'");

		logger.debug("Updating index : " + _query.toString());

		try {
			LicenseDataManagerPool.getInstance().getManager(Thread.currentThread().getName()).executeQuery(_query.toString(), true);

			// Fields are copied only after executeQuery returns. A failed update therefore leaves
			// the object at its previous indexes and time, and the SQLException is logged and
			// rethrown.
			this.startTableIndex = iStartTableIndex;
			this.startFactIndex = istartFactIndex;
			this.endTableIndex = iendTableIndex;
			this.endFactIndex = iendFactIndex;
			this.dateTime = iDateTime;

			logger.debug("Updated indexes :\n " + this);
		} catch (SQLException e) {
			logger.error("Error while updating last collected index.", e);
			throw e;
		}
	}

	/**
	 * Uses ':' between host and port, e.g. "h:9000". getHostname_portnumber uses '_' and gives
	 * "h_9000", the form the second constructor parses and the REPORTING_AGENTS queries match on.
	 */
	public String getConnectionName() {
		return hostname + ":" + portnumber;
	}

	/**
	 * Doubles each single quote so the value stays one SQL string literal. Null passes through and
	 * then concatenates as the text null.
	 */
	private static String escapeSqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public String getHostname_portnumber() {
		return getHostname_portnumber(this.hostname, this.portnumber);
	}

	public static String getHostname_portnumber(String hostName, String portNumber) {
		return hostName + "_" + portNumber;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public void setPortnumber(String portnumber) {
		this.portnumber = portnumber;
	}

	public Date getDateTime() {
		return dateTime;
	}

	public void setDateTime(Date dateTime) {
		this.dateTime = dateTime;
	}

	public PullThreadStatus getPullThreadStatus() {
		return pullThreadStatus;
	}

	public void setPullThreadStatus(PullThreadStatus iStatus) {
		logger.debug(getHostname_portnumber() + " :Updating pull thread status From=" + this.pullThreadStatus);
		// The monitor is the enum constant held before the change, and any other AgentData holding
		// that same constant uses the same monitor.
		synchronized (this.pullThreadStatus) {
			this.pullThreadStatus = iStatus;
		}
		logger.debug(getHostname_portnumber() + " :Updated pull thread status To=" + this.pullThreadStatus);
	}

	public ReportingStatus getReportingStatus() {
		return reportingStatus;
	}

	public void setReportingStatus(ReportingStatus iStatus) {
		logger.debug(getHostname_portnumber() + " :Current reporting status=" + this.reportingStatus.displayName());

		// The query is built before the lock and writes the status code, e.g. PAUSED gives
		// reporting_status=1.
		StringBuffer _query = new StringBuffer();
		_query.append("UPDATE REPORTING_AGENTS SET");
		_query.append(" reporting_status=" + iStatus);
		_query.append(" where hostname_portnumber='" + escapeSqlLiteral(this.getHostname_portnumber()) + "'");

		synchronized (this.reportingStatus) {
			// Setting the current status again returns here without touching the database or the
			// pool.
			if (this.reportingStatus == iStatus) {
				logger.warn(getHostname_portnumber() + " :No need to update status. Current status == new status");
				return;
			}

			// The field changes only after the UPDATE returns. Any exception is logged and
			// swallowed, leaving the old status, and the finally block releases the
			// reporting-operation manager on every path through this try.
			try {
				LicenseDataManagerPool.getInstance().getManager(DataPullUtils.DB_CON_NAME_REPORTING_OPERATION).executeQuery(_query.toString(), true);

				this.reportingStatus = iStatus;
				logger.debug(getHostname_portnumber() + " :Updated Reporting status=" + this.reportingStatus.displayName());
			} catch (Exception e) {
				logger.error("Error while updating reporting status for " + getHostname_portnumber(), e);
				return;
			} finally {
				LicenseDataManagerPool.getInstance().releaseManager(DataPullUtils.DB_CON_NAME_REPORTING_OPERATION);
			}
		}
	}

	public RemoveThreadStatus getRemoveThreadStatus() {
		return removeThreadStatus;
	}

	public void setRemoveThreadStatus(RemoveThreadStatus iStatus) {
		logger.debug(getHostname_portnumber() + " :Updating remove thread status From=" + this.removeThreadStatus);
		// Locks the same way as setPullThreadStatus, on the enum constant held before the change.
		synchronized (this.removeThreadStatus) {
			this.removeThreadStatus = iStatus;
		}
		logger.debug(getHostname_portnumber() + " :Updated remove thread status To=" + this.removeThreadStatus);
	}

	private Logger logger = LogManager.getLogger(this.getClass().getName());
}
