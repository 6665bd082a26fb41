package com.ibm.bpe.query.api;

import com.ibm.bpe.util.TraceLog;
import com.ibm.bpe.util.TraceLogger;

/**
 * <p>
 * The CannotJoin message indicates that two QueryTables could
 * not be joined because they do not share a unique and common
 * condition handler or the definition of the common handler deviates in at
 * least one of them.
 * </p>
 * 
 * <p>
 * This error is usually thrown from the
 * {@link com.ibm.bpe.query.api.QueryTable#createInnerEquiJoinQueryTable(String, com.ibm.bpe.query.api.QueryTable, String, Map)
 * createInnerEquiJoinQueryTable}
 * or {@link
 * com.ibm.bpe.query.api.QueryTable#createLeftOuterEquiJoinQueryTable(String,com.ibm.bpe.query.api.QueryTable,String,Map)
 * createLeftOuterEquiJoinQueryTable} methods in {@link QueryTable QueryTable}.
 * </p>
 * 
 * <dl>
 * <dt>Note:</dt>
 * <dd>
 * <dl>
 * <dt>Parameters:</dt>
 * <dd>
 * <ol>
 * <li>The display name of the first QueryTable that could not be joined.</li>
 * <li>The display name of the second QueryTable that could not be joined.</li>
 * </ol>
 * <dt>Message ID:</dt>
 * <dd>CWWBQ0330E</dd>
 * </dl>
 * </dd>
 * </dl>
 */
public class CannotJoinException extends QueryTableException {

	public static final String COPYRIGHT = "\n\n(C) Copyright Example Holdings 2001, 2009.\n\n";

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor.
	 * 
	 * @param aParamsList
	 *            . Supply two params: <br>
	 *            - query table name <br>
	 *            - query table name
	 */
	public CannotJoinException(Object[] aParamsList) {
		// No cause is attached; the parameter check below still runs.
		this(aParamsList, null);
	}

	/**
	 * Constructor.
	 * 
	 * @param aParamsList
	 *            . Supply two params: <br>
	 *            - query table name <br>
	 *            - query table name
	 * @param aCause
	 *            The cause for this exception.
	 */
	public CannotJoinException(Object[] aParamsList, Throwable aCause) {
		// The resource key and message ID are fixed; the parameters are handed on unchanged for
		// the message text.
		super("CannotJoin", aParamsList, "CWWBQ0330E", aCause);
		// A wrong count never stops construction. It is only traced when tracing is on, and a null
		// list is reported as 0 parameters.
		if ((aParamsList == null) || (aParamsList.length != 2)) {
			if (TraceLog.isTracing) {
				TraceLog.trace(TraceLogger.TYPE_DEBUG, "Wrong number of parameters - expected: 2, got: "
						+ (aParamsList == null ? 0 : aParamsList.length));
			}
		}
	}

	/**
	 * Constructor for subclasses only!
	 * 
	 * @param aKey
	 *            name of resource
	 * @param aParamsList
	 *            List of parameters (objects) passed to the error message.
	 * @param aMsgId
	 *            message ID
	 * @param aCause
	 *            The cause for this exception.
	 */
	CannotJoinException(String aKey, Object[] aParamsList, String aMsgId, Throwable aCause) {
		// Lets subclasses supply their own key and message ID. This path skips the parameter count
		// check.
		super(aKey, aParamsList, aMsgId, aCause);
	}

}
