package com.ibm.bpe.query.api;

import com.ibm.bpe.util.TraceLog;
import com.ibm.bpe.util.TraceLogger;

/**
 * <p>
 * The Query.Api.ColumnNotFound message indicates that the search for a column
 * returned no such column.
 * </p>
 * 
 * <p>
 * This error is usually thrown when the getIdColumn method of a QueryTable was
 * not successful at finding a column.
 * </p>
 * 
 * <dl>
 * <dt>Note:</dt>
 * <dd>
 * <dl>
 * <dt>Parameters:</dt>
 * <dd>
 * <ol>
 * <li>The {@link ColumnType type}of the column.</li>
 * <li>The name of the QueryTable that does not hold the requested column.</li>
 * </ol>
 * <dt>Message ID:</dt>
 * <dd>CWWBQ0005E</dd>
 * </dl>
 * </dd>
 * </dl>
 */
public class ColumnNotFoundException extends QueryTableException {

	public static final String COPYRIGHT = "\n\n(C) Copyright Example Holdings 2001, 2009.\n\n";

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor.
	 * 
	 * @param aParamsList
	 *            . Supply two parameters: <br>
	 *            - column type <br>
	 *            - query table name.
	 */
	public ColumnNotFoundException(Object[] aParamsList) {
		// Passes a null cause; the count check in the next constructor still applies.
		this(aParamsList, null);
	}

	/**
	 * Constructor.
	 * 
	 * @param aParamsList
	 *            . Supply two parameters: <br>
	 *            - column type <br>
	 *            - query table name.
	 * @param aCause
	 *            The cause for this exception.
	 */
	public ColumnNotFoundException(Object[] aParamsList, Throwable aCause) {
		// Fixed resource key and message ID; the column type and table name go into the message.
		super("Query.Api.ColumnNotFound", aParamsList, "CWWBQ0005E", aCause);
		// A count other than 2 is traced only when tracing is on; the exception is built anyway.
		// Null counts as 0.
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
	ColumnNotFoundException(String aKey, Object[] aParamsList, String aMsgId, Throwable aCause) {
		// Subclasses choose key and message ID here, and no count check is made.
		super(aKey, aParamsList, aMsgId, aCause);
	}

}
