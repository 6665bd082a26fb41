package com.ibm.bpe.query.api;

import com.ibm.bpe.util.TraceLog;
import com.ibm.bpe.util.TraceLogger;

/**
 * <p>
 * The Condition.Provider.Internal message indicates that a subquery has been
 * used for column definition instead of any native or discriminated column. As
 * the column belongs to the specialized QueryTable, no condition can be built
 * to express that.
 * </p>
 * 
 * <p>
 * This error usually appears while creating a QueryTable via
 * {@link com.ibm.bpe.query.api.QueryTable#createLeftOuterEquiJoinQueryTable(String, com.ibm.bpe.query.api.QueryTable, String, Map)
 * createLeftOuterEquiJoinQueryTable},
 * {@link com.ibm.bpe.query.api.QueryTable#createInnerEquiJoinQueryTable(String, com.ibm.bpe.query.api.QueryTable, String, Map)
 * createInnerEquiJoinQueryTable} or {@link
 * com.ibm.bpe.query.api.QueryTable#createEquiJoinQueryTable(String,
 * com.ibm.bpe.query.api.QueryTable, String, Map) createEquiJoinQueryTable}
 * methods of QueryTable.
 * </p>
 * 
 * <dl>
 * <dt>Note:</dt>
 * <dd>
 * <dl>
 * <dt>Parameters:</dt>
 * <dd>
 * <ol>
 * <li>The id of the column name the subquery was used for.</li>
 * </ol>
 * <dt>Message ID:</dt>
 * <dd>CWWBQ0320E</dd>
 * </dl>
 * </dd>
 * </dl>
 */
public class ConditionProviderInternalException extends QueryTableException {

	public static final String COPYRIGHT = "\n\n(C) Copyright Example Holdings 2001, 2009.\n\n";

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor.
	 * 
	 * @param aParamsList
	 *            . Supply 1 parameter: <br>
	 *            - id of column name specialized with subquery
	 */
	public ConditionProviderInternalException(Object[] aParamsList) {
		// Passes a null cause; the single-parameter check in the next constructor still runs.
		this(aParamsList, null);
	}

	/**
	 * Constructor.
	 * 
	 * @param aParamsList
	 *            . Supply 1 parameter: <br>
	 *            - id of column name specialized with subquery
	 * @param aCause
	 *            The cause for this exception.
	 */
	public ConditionProviderInternalException(Object[] aParamsList, Throwable aCause) {
		// Fixed resource key and message ID; the one parameter is the id of the column name
		// defined by a subquery.
		super("Condition.Provider.Internal", aParamsList, "CWWBQ0320E", aCause);
		// Exactly one parameter is expected. Any other count, including null (reported as 0), is
		// only traced when tracing is on; construction goes on.
		if ((aParamsList == null) || (aParamsList.length != 1)) {
			if (TraceLog.isTracing) {
				TraceLog.trace(TraceLogger.TYPE_DEBUG, "Wrong number of parameters - expected: 1, got: "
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
	ConditionProviderInternalException(String aKey, Object[] aParamsList, String aMsgId, Throwable aCause) {
		// Subclasses supply their own key and message ID through this constructor, and no count
		// check is made.
		super(aKey, aParamsList, aMsgId, aCause);
	}

}
