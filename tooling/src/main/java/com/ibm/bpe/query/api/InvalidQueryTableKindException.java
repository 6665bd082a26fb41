package com.ibm.bpe.query.api;

import com.ibm.bpe.util.TraceLog;
import com.ibm.bpe.util.TraceLogger;

/**
 * <p>
 * The Query.Api.InvalidQueryTableKind message indicates that no QueryTable kind
 * was found according to the combination of kind (process, activity) and
 * automation state (STATIC, RULEBASED, DYNAMIC).
 * </p>
 * 
 * <p>
 * This error is usually thrown by methods which require a QueryTable
 * for a certain model element. For this model element the kind is queried, i.e.
 * process or activity, and in case of a process the automation state.
 * </p>
 * 
 * <p>
 * This error is usually thrown when a QueryService method is called which
 * expects a process or activity QueryTable. Depending on the kind and
 * automation state, i.e. a dynamic process QueryTable is queried for, there
 * might be no definition yet.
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
 * </ol>
 * <dt>Message ID:</dt>
 * <dd>CWWBQ0507E</dd>
 * </dl>
 * </dd>
 * </dl>
 */
public class InvalidQueryTableKindException extends QueryTableException {

	public static final String COPYRIGHT = "\n\n(C) Copyright Example Holdings 2001, 2009.\n\n";

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor.
	 * 
	 * @param aParamsList
	 *            . Supply two parameters: <br>
	 *            - UUID of the business process deployment entity <br>
	 *            - UUID of the business process deployment entity internal.
	 */
	public InvalidQueryTableKindException(Object[] aParamsList) {
		// Passes a null cause; the count check in the next constructor still applies.
		this(aParamsList, null);
	}

	/**
	 * Constructor.
	 * 
	 * @param aParamsList
	 *            . Supply two parameters: <br>
	 *            - UUID of the business process deployment entity <br>
	 *            - UUID of the business process deployment entity internal.
	 * @param aCause
	 *            The cause for this exception.
	 */
	public InvalidQueryTableKindException(Object[] aParamsList, Throwable aCause) {
		// Fixed resource key and message ID; both parameters are deployment entity UUIDs, the
		// external one first.
		super("Query.Api.InvalidQueryTableKind", aParamsList, "CWWBQ0507E", aCause);
		// A count other than 2 is traced only when tracing is on. The exception is constructed
		// anyway, and a null list counts as 0.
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
	InvalidQueryTableKindException(String aKey, Object[] aParamsList, String aMsgId, Throwable aCause) {
		// Subclasses set key and message ID themselves. This path performs no parameter count
		// check.
		super(aKey, aParamsList, aMsgId, aCause);
	}

}
