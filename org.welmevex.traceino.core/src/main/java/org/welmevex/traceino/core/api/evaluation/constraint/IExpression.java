/*
 * Constraint expression bound to a context EClass, with body text that can be set, read back and
 * parsed; parse failures are reported as ConstraintEvaluationException.
 */
package org.welmevex.traceino.core.api.evaluation.constraint;

import org.eclipse.emf.ecore.EClass;

public interface IExpression
{

    public EClass getContextClass();

    public void setContextClass( EClass eClass );

    public void setBodyExpression( String expression );

    public String getExpression();

    public String parseBodyExpression( String body )
        throws ConstraintEvaluationException;
}
