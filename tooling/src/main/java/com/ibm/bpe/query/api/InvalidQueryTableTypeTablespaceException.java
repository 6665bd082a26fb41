package com.ibm.bpe.query.api;

import com.ibm.bpe.util.TraceLog;
import com.ibm.bpe.util.TraceLogger;

/**
 * <p>
 * The Query.Api.InvalidQueryTableTypeTablespace message indicates that an
 * invalid QueryTable tablespace was passed to the QueryTable define method.
 * </p>
 * 
 * <p>
 * This error is thrown from the QueryService methods defineWorkitemQueryTable
 * and defineNonActivityWorkItemQueryTable if the QueryTable tablespace is not allowed.
 * </p>
 * 
 * <p>
 * This error is thrown from the QueryService methods defineNonActivityQueryTable and
 * defineActivityQueryTable if the QueryTable tablespace is not allowed.
 * </p>
 * 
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
 * <li>The invalid QueryTable tablespace name.</li>
 * </ol>
 * <dt>Message ID:</dt>
 * <dd>CWWBQ0503E</dd>
 * </dl>
 * </dd>
 * </dl>
 */
public class InvalidQueryTableTypeTablespaceException extends QueryTableException {

	public static final String COPYRIGHT = "\n\n(C) Copyright Example Holdings 2001, 2009.\n\n";

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor.
	 * 
	 * @param aParamsList
	 *            . Supply three parameters: <br>
	 *            - UUID of the business process deployment entity <br>
	 *            - UUID of the business process deployment entity internal <br>
	 *            - name of the known tablespace.
	 */
	public InvalidQueryTableTypeTablespaceException(Object[] aParamsList) {
		// Passes a null cause; the 3-parameter check in the next constructor still runs.
		this(aParamsList, null);
	}

	/**
	 * Constructor.
	 * 
	 * @param aParamsList
	 *            . Supply three parameters: <br>
	 *            - UUID of the business process deployment entity <br>
	 *            - UUID of the business process deployment entity internal <br>
	 *            - name of the known tablespace.
	 * @param aCause
	 *            The cause for this exception.
	 */
	public InvalidQueryTableTypeTablespaceException(Object[] aParamsList, Throwable aCause) {
		// Fixed resource key and message ID; the parameters are two deployment entity UUIDs
		// followed by a tablespace name.
		super("Query.Api.InvalidQueryTableTypeTablespace", aParamsList, "CWWBQ0503E", aCause);
		// Any count but 3 only produces a debug trace when tracing is on, and the exception is
		// created regardless. Null is counted as 0.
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
	InvalidQueryTableTypeTablespaceException(String aKey, Object[] aParamsList, String aMsgId, Throwable aCause) {
		// Subclasses supply their own key and message ID here; no count check happens on this
		// path.
		super(aKey, aParamsList, aMsgId, aCause);
	}

}
