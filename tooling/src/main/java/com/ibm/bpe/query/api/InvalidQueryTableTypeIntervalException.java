package com.ibm.bpe.query.api;

import com.ibm.bpe.util.TraceLog;
import com.ibm.bpe.util.TraceLogger;

/**
 * <p>
 * The Query.Api.InvalidQueryTableTypeInterval message indicates that an invalid
 * QueryTable interval was passed to the QueryTable define method.
 * </p>
 * 
 * <p>
 * This error is thrown from the QueryService methods defineWorkItemQueryTable
 * and defineNonActivityWorkItemQueryTable if the QueryTable interval is not
 * allowed.
 * </p>
 * 
 * <p>
 * This error is thrown from the QueryService methods defineNonActivityQueryTable and
 * defineActivityQueryTable if the QueryTable interval is not allowed.
 * </p>
 * 
 * <dl>
 * <dt>Note:</dt>
 * <dd>
 * <dl>
 * <dt>Parameters:</dt>
 * <dd>
 * <ol>
 * <li>An appropriate interval of the given type.</li>
 * <li>The type name.</li>
 * <li>The invalid QueryTable type time in milliseconds.</li>
 * </ol>
 * <dt>Message ID:</dt>
 * <dd>CWWBQ0505E</dd>
 * </dl>
 * </dd>
 * </dl>
 */
public class InvalidQueryTableTypeIntervalException extends QueryTableException {

	public static final String COPYRIGHT = "\n\n(C) Copyright Example Holdings 2001, 2009.\n\n";

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor.
	 * 
	 * @param aParamsList
	 *            . Supply three parameters: <br>
	 *            - string indication for the appropriate time <br>
	 *            - QueryTable type name <br>
	 *            - invalid QueryTable type time.
	 */
	public InvalidQueryTableTypeIntervalException(Object[] aParamsList) {
		// Passes a null cause; the count check in the next constructor still applies.
		this(aParamsList, null);
	}

	/**
	 * Constructor.
	 * 
	 * @param aParamsList
	 *            . Supply three parameters: <br>
	 *            - string indication for the appropriate time <br>
	 *            - QueryTable type name <br>
	 *            - invalid QueryTable type time.
	 * @param aCause
	 *            The cause for this exception.
	 */
	public InvalidQueryTableTypeIntervalException(Object[] aParamsList, Throwable aCause) {
		// Fixed resource key and message ID; the parameters are the suitable interval text, the
		// type name and the rejected time.
		super("Query.Api.InvalidQueryTableTypeInterval", aParamsList, "CWWBQ0505E", aCause);
		// A count other than 3 is only traced when tracing is on; construction continues. A null
		// list appears as 0.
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
	InvalidQueryTableTypeIntervalException(String aKey, Object[] aParamsList, String aMsgId, Throwable aCause) {
		// Subclasses choose key and message ID themselves, and this constructor skips the
		// parameter count check.
		super(aKey, aParamsList, aMsgId, aCause);
	}

}
