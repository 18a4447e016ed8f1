/*
 * Contract for a pluggable constraint language: it builds an IExpression from a context EClass and
 * body text, parses it, and evaluates it against one EObject or a list of them, returning a list
 * of results. getLanguage supplies the key under which ConstraintEvaluatorFactory registers the
 * evaluator, and getEditorID returns an editor identifier. Every operation except the two getters
 * reports failures as ConstraintEvaluationException.
 */
package org.welmevex.traceino.core.api.evaluation.constraint;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

public interface IConstraintEvaluator
{

    public static final String PROP_NAME = "name";

    public static final String LANG_OCL = "OCL";
    
    public static final String LANG_EVL = "EVL";

    public IExpression createExpression( final EClass contextClass, final String body )
        throws ConstraintEvaluationException;

    public Object parseExpression( final IExpression expression )
        throws ConstraintEvaluationException;

    public List<Object> evaluateExpression( final IExpression expression, final EObject context,
                                            final boolean failIfOffline )
        throws ConstraintEvaluationException;

    public List<Object> evaluateExpression( final IExpression expression, final List<EObject> context,
                                            final boolean failIfOffline )
        throws ConstraintEvaluationException;

    public String getEditorID();

    public String getLanguage();

}
