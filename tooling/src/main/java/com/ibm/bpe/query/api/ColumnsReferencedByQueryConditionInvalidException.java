package com.ibm.bpe.query.api;

import com.ibm.bpe.util.TraceLog;
import com.ibm.bpe.util.TraceLogger;

/**
 * <p>
 * The Query.Api.ColumnsReferencedByQueryConditionInvalid message indicates that
 * a column defined for a (sub)QueryTable via a subquery or a join has not been
 * found in the ConditionHandler of that QueryTable, which is required according
 * to the semantics of a single-handler-QueryTable.
 * </p>
 * 
 * <p>
 * The message occurs usually while creating a QueryTable via
 * {@link com.ibm.bpe.query.api.QueryTable#createLeftOuterEquiJoinQueryTable(String, com.ibm.bpe.query.api.QueryTable, String, Map)
 * createLeftOuterEquiJoinQueryTable},
 * {@link com.ibm.bpe.query.api.QueryTable#createInnerEquiJoinQueryTable(String, com.ibm.bpe.query.api.QueryTable, String, Map)
 * createInnerEquiJoinQueryTable} or {@link
 * com.ibm.bpe.query.api.QueryTable#createEquiJoinQueryTable(String,
 * com.ibm.bpe.query.api.QueryTable, String, Map) createEquiJoinQueryTable} via
 * the joining predicates list.
 * </p>
 * 
 * <dl>
 * <dt>Note:</dt>
 * <dd>
 * <dl>
 * <dt>Parameters:</dt>
 * <dd>
 * <ol>
 * <li>The name of the QueryTable with the column to be absent.</li>
 * <li>The name of the column in question.</li>
 * <li>The name of the QueryTable where the column ({#0}) does exist.</li>
 * <li>The name of the column in question.</li>
 * </ol>
 * <dt>Message ID:</dt>
 * <dd>CWWBQ0004E</dd>
 * </dl>
 * </dd>
 * </dl>
 */
public class ColumnsReferencedByQueryConditionInvalidException extends QueryTableException {

	public static final String COPYRIGHT = "\n\n(C) Copyright Example Holdings 2001, 2009.\n\n";

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor.
	 * 
	 * @param aParamsList
	 *            . Supply 4 parameters: <br>
	 *            - query table name which is missing the left column <br>
	 *            - left column name <br>
	 *            - query table name which is missing the right column <br>
	 *            - right column name.
	 */
	public ColumnsReferencedByQueryConditionInvalidException(Object[] aParamsList) {
		// Passes a null cause; the 4-parameter check in the next constructor still runs.
		this(aParamsList, null);
	}

	/**
	 * Constructor.
	 * 
	 * @param aParamsList
	 *            . Supply 4 parameters: <br>
	 *            - query table name which is missing the left column <br>
	 *            - left column name <br>
	 *            - query table name which is missing the right column <br>
	 *            - right column name.
	 * @param aCause
	 *            The cause for this exception.
	 */
	public ColumnsReferencedByQueryConditionInvalidException(Object[] aParamsList, Throwable aCause) {
		// Fixed resource key and message ID. The four parameters are two table/column pairs, left
		// side first.
		super("Query.Api.ColumnsReferencedByQueryConditionInvalid", aParamsList, "CWWBQ0004E", aCause);
		// A count other than 4 only produces a debug trace when tracing is on; the exception is
		// still created. A null list is shown as 0.
		if ((aParamsList == null) || (aParamsList.length != 4)) {
			if (TraceLog.isTracing) {
				TraceLog.trace(TraceLogger.TYPE_DEBUG, "Wrong number of parameters - expected: 4, got: "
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
	ColumnsReferencedByQueryConditionInvalidException(String aKey, Object[] aParamsList, String aMsgId,
			Throwable aCause) {
		// Subclasses supply their own key and message ID here. This constructor does not check the
		// number of parameters.
		super(aKey, aParamsList, aMsgId, aCause);
	}

}
