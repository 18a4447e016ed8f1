/*
 * Base for property filters that test an EObject against an expected value. evaluate is the fixed
 * entry point: it passes the object and getType() to TraceinoUtil.elementIsKindOf, throws
 * EvaluationException when that check fails, and otherwise delegates to the subclass's _evaluate.
 */
package org.welmevex.traceino.core.api.evaluation.custom;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.welmevex.traceino.core.api.evaluation.EvaluationException;
import org.welmevex.traceino.core.api.util.TraceinoUtil;

public abstract class AbstractCustomPropertyFilter
{

    /**
     * These codes are values a subclass can return from getPropertyType.
     */
    public static final int TYPE_BOOLEAN = 1;

    public static final int TYPE_STRING = 2;

    public static final int TYPE_INTEGER = 3;

    /**
     * Declared final, so a subclass cannot bypass the type check that runs before _evaluate.
     */
    public final boolean evaluate( EObject eo, Object expected )
        throws EvaluationException
    {
        boolean typeMatching = TraceinoUtil.elementIsKindOf( eo, getType() );
        if ( !typeMatching )
        {
            throw new EvaluationException( "Invalid type for property evaluation provided" );
        }
        return _evaluate( eo, expected );
    }

    protected abstract boolean _evaluate( EObject eo, Object expected )
        throws EvaluationException;

    public abstract EClass getType();

    public abstract String getPropertyName();

    public abstract int getPropertyType();

}
