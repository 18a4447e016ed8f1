/*
 * Holds one problem description as text, set by the constructor and afterwards only read.
 */
package org.welmevex.traceino.core.api.evaluation;

public class EvaluationProblem
{

    private String problem;

    public EvaluationProblem( String problem )
    {
        this.problem = problem;
    }

    public String getProblem()
    {
        return problem;
    }
}
