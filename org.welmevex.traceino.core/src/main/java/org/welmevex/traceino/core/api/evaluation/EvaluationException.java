/*
 * Checked exception raised when evaluating constraints, expressions or custom properties fails;
 * each of its constructors passes message and cause unchanged to Exception.
 */
package org.welmevex.traceino.core.api.evaluation;

public class EvaluationException
    extends Exception
{

    private static final long serialVersionUID = -9117435186294763979L;

    public EvaluationException()
    {
    }

    public EvaluationException( String message )
    {
        super( message );
    }

    public EvaluationException( Throwable cause )
    {
        super( cause );
    }

    public EvaluationException( String message, Throwable cause )
    {
        super( message, cause );
    }
}
