package com.ibm.bpe.query.api;

import com.ibm.bpe.util.TraceLog;
import com.ibm.bpe.util.TraceLogger;

/**
 * <p>
 * The Condition.Parse message is thrown when a syntax error is detected in
 * strings such as work list where clauses.
 * </p>
 * 
 * <p>
 * This error is usually thrown when the syntax in a where clause is incorrect.
 * Where clauses are normally suppied to methods of {@link
 * com.ibm.bpe.query.api.QueryService QueryService}.
 * </p>
 * 
 * <dl>
 * <dt>Note:</dt>
 * <dd>
 * <dl>
 * <dt>Parameters:</dt>
 * <dd>
 * <ol>
 * <li>The text trying to be parsed.</li>
 * <li>The syntax rules broken by the text.</li>
 * </ol>
 * <dt>Message ID:</dt>
 * <dd>CWWBQ0321E</dd>
 * </dl>
 * </dd>
 * </dl>
 */
public class ConditionParseException extends QueryTableException {

	public static final String COPYRIGHT = "\n\n(C) Copyright Example Holdings 2001, 2009.\n\n";

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor.
	 * 
	 * @param aParamsList
	 *            . Supply two parameters: <br>
	 *            - the text trying to be parsed <br>
	 *            - the syntax rules broken by the text.
	 */
	public ConditionParseException(Object[] aParamsList) {
		// Passes a null cause; the count check in the next constructor still applies.
		this(aParamsList, null);
	}

	/**
	 * Constructor.
	 * 
	 * @param aParamsList
	 *            . Supply two parameters: <br>
	 *            - the text trying to be parsed <br>
	 *            - the syntax rules broken by the text.
	 * @param aCause
	 *            The cause for this exception.
	 */
	public ConditionParseException(Object[] aParamsList, Throwable aCause) {
		// Fixed resource key and message ID; the parsed text and the broken syntax rule form the
		// message.
		super("Condition.Parse", aParamsList, "CWWBQ0321E", aCause);
		// A count other than 2 only yields a debug trace when tracing is on; the exception is
		// built regardless. A null list is shown as 0.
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
	ConditionParseException(String aKey, Object[] aParamsList, String aMsgId, Throwable aCause) {
		// Subclasses choose key and message ID here; this path skips the count check.
		super(aKey, aParamsList, aMsgId, aCause);
	}

}
