/*
 * Checked evaluation failure that carries either a message, a cause, or an array of evaluation
 * problems.
 */
package org.welmevex.traceino.core.api.evaluation.constraint;

import org.welmevex.traceino.core.api.evaluation.EvaluationException;
import org.welmevex.traceino.core.api.evaluation.EvaluationProblem;

public class ConstraintEvaluationException
    extends EvaluationException
{

    private static final long serialVersionUID = 5216973043141652357L;

    /**
     * Stays null when the exception is built from a message or a throwable; only the two problem
     * constructors set it.
     */
    private EvaluationProblem[] problems;

    public ConstraintEvaluationException( String message )
    {
        super( message );
    }

    public ConstraintEvaluationException( EvaluationProblem problem )
    {
        // Wraps the single problem in a one-element array, so getProblems returns an array of
        // length 1.
        this( new EvaluationProblem[] { problem } );
    }

    public ConstraintEvaluationException( EvaluationProblem[] problems )
    {
        // The implicit super() leaves the message and cause null, so only the problems describe
        // the failure.
        this.problems = problems;
    }

    public ConstraintEvaluationException( Throwable throwable )
    {
        super( throwable );
    }

    public EvaluationProblem[] getProblems()
    {
        return this.problems;
    }
}
