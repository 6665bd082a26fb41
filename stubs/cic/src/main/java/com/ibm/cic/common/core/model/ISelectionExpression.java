/* Stand-in for the installer agent's selection expression type, which can't be had here: the agent
 * evaluates an offering's expression in a context that also adapts to the agent and its jobs. */
package com.ibm.cic.common.core.model;

import org.eclipse.core.runtime.IStatus;

public interface ISelectionExpression {

	interface EvaluationContext {
	}

	IStatus evaluate(EvaluationContext context);
}
