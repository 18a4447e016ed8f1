package org.welmevex.traceino.evl;

import org.eclipse.emf.ecore.EClass;
import org.welmevex.traceino.core.api.evaluation.constraint.ConstraintEvaluationException;
import org.welmevex.traceino.core.api.evaluation.constraint.IExpression;

/**
 * Represents an EvlModule expression
 * 
 */
public class EvlExpression implements IExpression {

	/** The context class. */
	private EClass contextClass;
	
	/** The body expression. */
	private String bodyExpression;

	@Override
	public String getExpression() {
		return "context " + getModelAlias() + "!" + getTypeName() + " { constraint FilterConstraint { check : " + bodyExpression + " }}";
	}

	public String parseBodyExpression (String expression) throws ConstraintEvaluationException {
		// Remove the expression parts up to the : after check
		String bodyExpression = expression.replaceFirst("(?s)^.*?\\bcheck\\s*:", "");

		// Remove the trailing closing braces
		while(bodyExpression.endsWith("}")) {
			bodyExpression = bodyExpression.substring(0, bodyExpression.length() - 1);
		}
		return bodyExpression.trim();
	}

	public EClass getContextClass() {
		return contextClass;
	}

	@Override
	public void setContextClass(EClass contextClass) {
		this.contextClass=contextClass;
	}

	@Override
	public void setBodyExpression(String bodyExpression) {
		this.bodyExpression=bodyExpression;
	}
	
	/**
	 * Return the type name
	 * 
	 * @return the name
	 */
	private String getTypeName() {
		return contextClass.getName();
	}
	
	/**
	 * @return Model alias
	 */
	public String getModelAlias() {
		return getTypeName() + "_Model";
	}
}
