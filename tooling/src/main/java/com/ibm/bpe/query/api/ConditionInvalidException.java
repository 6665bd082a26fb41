package com.ibm.bpe.query.api;

import com.ibm.bpe.util.TraceLog;
import com.ibm.bpe.util.TraceLogger;

/**
 * <p>
 * The Query.Api.ConditionInvalid message indicates that the condition string is
 * not valid for SQL.
 * </p>
 * 
 * <p>
 * This error is usually thrown when a query methods in {@link QueryTable
 * QueryTable} or {@link QueryService QueryService} is called with a not valid
 * (SQL) condition - e.g. : the words SELECT and FROM in a condition string are
 * not allowed.
 * </p>
 * 
 * <dl>
 * <dt>Note:</dt>
 * <dd>
 * <dl>
 * <dt>Parameters:</dt>
 * <dd>
 * <ol>
 * <li>The name of the QueryTable in whose context the conditon has been used.</li>
 * <li>The invalid condition.</li>
 * </ol>
 * <dt>Message ID:</dt>
 * <dd>CWWBQ0006E</dd>
 * </dl>
 * </dd>
 * </dl>
 */
public class ConditionInvalidException extends QueryTableException {

	public static final String COPYRIGHT = "\n\n(C) Copyright Example Holdings 2001, 2009.\n\n";

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor.
	 * 
	 * @param aParamsList
	 *            . Supply two parameters: <br>
	 *            - query table name <br>
	 *            - condition string.
	 */
	public ConditionInvalidException(Object[] aParamsList) {
		// Passes a null cause; the count check in the next constructor still applies.
		this(aParamsList, null);
	}

	/**
	 * Constructor.
	 * 
	 * @param aParamsList
	 *            . Supply two parameters: <br>
	 *            - query table name <br>
	 *            - condition string.
	 * @param aCause
	 *            The cause for this exception.
	 */
	public ConditionInvalidException(Object[] aParamsList, Throwable aCause) {
		// Fixed resource key and message ID; the table name and the rejected condition go into the
		// message.
		super("Query.Api.ConditionInvalid", aParamsList, "CWWBQ0006E", aCause);
		// Any count but 2 is only traced when tracing is on, and construction continues. Null is
		// reported as 0.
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
	ConditionInvalidException(String aKey, Object[] aParamsList, String aMsgId, Throwable aCause) {
		// Subclasses set key and message ID themselves; no parameter count check is made here.
		super(aKey, aParamsList, aMsgId, aCause);
	}

}
