package com.ibm.bpe.query.api;

import com.ibm.bpe.util.TraceLog;
import com.ibm.bpe.util.TraceLogger;

/**
 * <p>
 * The Query.Api.InvalidUpdateInterval message indicates that an invalid
 * QueryTable update interval was passed to the QueryTable define method.
 * </p>
 * 
 * <p>
 * This error is thrown from the QueryService methods defineNonActivityWorkItemQueryTable and
 * defineNonActivityQueryTable if the QueryTable update interval is not allowed.
 * </p>
 * 
 * <dl>
 * <dt>Note:</dt>
 * <dd>
 * <dl>
 * <dt>Parameters:</dt>
 * <dd>
 * <ol>
 * <li>The UUID of the business process deployment entity.</li>
 * <li>The UUID of the business process deployment entity internal.</li>
 * <li>The invalid QueryTable update interval in milliseconds.</li>
 * </ol>
 * <dt>Message ID:</dt>
 * <dd>CWWBQ0504E</dd>
 * </dl>
 * </dd>
 * </dl>
 */
public class InvalidUpdateIntervalException extends QueryTableException {

	public static final String COPYRIGHT = "\n\n(C) Copyright Example Holdings 2001, 2009.\n\n";

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor.
	 * 
	 * @param aParamsList
	 *            . Supply three parameters: <br>
	 *            - UUID of the business process deployment entity <br>
	 *            - UUID of the business process deployment entity internal <br>
	 *            - invalid QueryTable update interval.
	 */
	public InvalidUpdateIntervalException(Object[] aParamsList) {
		// Passes a null cause; the count check in the next constructor still applies.
		this(aParamsList, null);
	}

	/**
	 * Constructor.
	 * 
	 * @param aParamsList
	 *            . Supply three parameters: <br>
	 *            - UUID of the business process deployment entity <br>
	 *            - UUID of the business process deployment entity internal <br>
	 *            - invalid QueryTable update interval.
	 * @param aCause
	 *            The cause for this exception.
	 */
	public InvalidUpdateIntervalException(Object[] aParamsList, Throwable aCause) {
		// Fixed resource key and message ID; the parameters are two deployment entity UUIDs
		// followed by the rejected update interval.
		super("Query.Api.InvalidUpdateInterval", aParamsList, "CWWBQ0504E", aCause);
		// A count other than 3 is traced only when tracing is on; the exception is still
		// constructed. A null list is shown as 0.
		if ((aParamsList == null) || (aParamsList.length != 3)) {
			if (TraceLog.isTracing) {
				TraceLog.trace(TraceLogger.TYPE_DEBUG, "Wrong number of parameters - expected: 3, got: "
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
	InvalidUpdateIntervalException(String aKey, Object[] aParamsList, String aMsgId, Throwable aCause) {
		// Subclasses set key and message ID here, and this constructor does not check the number
		// of parameters.
		super(aKey, aParamsList, aMsgId, aCause);
	}

}
