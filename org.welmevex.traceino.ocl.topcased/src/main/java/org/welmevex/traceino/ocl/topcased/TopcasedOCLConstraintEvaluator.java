/*
 * Evaluates OCL invariants against EMF objects through the Topcased OCL environment.
 * createExpression wraps a non-empty body and context class in a TopcasedOclExpression,
 * parseExpression turns its generated text into a query, and evaluateExpression runs that query on
 * each object. The OCL instance chosen while parsing is kept in a field for evaluation, so a parse
 * must precede each evaluation.
 */
package org.welmevex.traceino.ocl.topcased;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.ocl.OCL;
import org.eclipse.ocl.ParserException;
import org.eclipse.ocl.ecore.Constraint;
import org.eclipse.ocl.expressions.OCLExpression;
import org.eclipse.ocl.helper.OCLHelper;
import org.welmevex.traceino.core.api.evaluation.constraint.ConstraintEvaluationException;
import org.welmevex.traceino.core.api.evaluation.constraint.IConstraintEvaluator;
import org.welmevex.traceino.core.api.evaluation.constraint.IExpression;
import org.topcased.ocl.common.TopcasedOCL;

public class TopcasedOCLConstraintEvaluator implements IConstraintEvaluator {

    private static final String EDITOR_ID = "org.topcased.editors.ocleditor.editor";

    /**
     * Set by parseExpression from the context class's package and read by evaluateExpression; null
     * until the first parse, replaced by each later one.
     */
    private OCL processor;

    public IExpression createExpression(EClass contextClass, String bodyExpression) throws ConstraintEvaluationException {
        // Null and the empty string are rejected; a body of only spaces passes this check.
        if (bodyExpression == null || bodyExpression.equals("")) {
            throw new ConstraintEvaluationException("Body expression should not be empty");
        }

        IExpression expr = new TopcasedOclExpression();
        expr.setContextClass(contextClass);
        expr.setBodyExpression(bodyExpression);
        return expr;
    }

    public Object parseExpression(IExpression expression) throws ConstraintEvaluationException {
        // Only expressions made by createExpression are accepted, since parsing relies on their
        // generated text.
        if (!(expression instanceof TopcasedOclExpression))
            throw new ConstraintEvaluationException("Invalid expression provided.");

        EPackage pkg = expression.getContextClass().getEPackage();
        processor = TopcasedOCL.getOCL(pkg);

        OCLHelper<EClassifier,?,?,Constraint> helper = processor.createOCLHelper();
        helper.setContext(expression.getContextClass());
        // The generated text ends in " inv: " plus the body, so for body x > 1 the part after the
        // first marker is " x > 1".
        String expressionString = expression.getExpression();

        // The helper gets only the query text that follows the invariant marker
        if (expressionString.indexOf("inv:") != -1)
            expressionString = expressionString.substring(expressionString.indexOf("inv:") + 4);

        OCLExpression<EClassifier> query;
        try {
            query = helper.createQuery(expressionString);
        } catch (ParserException e) {
            // A syntax error in the body becomes a ConstraintEvaluationException wrapping the
            // ParserException.
            throw new ConstraintEvaluationException(e);
        }

        return query;
    }

    public List<Object> evaluateExpression(IExpression expression, EObject eobject, boolean verbose) throws ConstraintEvaluationException {
        List<EObject> eobjects = new ArrayList<EObject>();
        eobjects.add(eobject);
        return evaluateExpression(expression, eobjects, verbose);
    }

    public List<Object> evaluateExpression(IExpression expression, List<EObject> eobjects, boolean verbose) throws ConstraintEvaluationException {
        List<Object> resultsReturn = new ArrayList<Object>();
        @SuppressWarnings("unchecked")
        OCLExpression<EClassifier> query = (OCLExpression<EClassifier>)parseExpression(expression);
        for(EObject eobject : eobjects) {
            // Results come back in input order, one per object.
            Object result = processor.evaluate(eobject, query);
            resultsReturn.add(result);
        }
        return resultsReturn;
    }

    public String getEditorID() {
        return EDITOR_ID;
    }

    public String getLanguage() {
        return "OCL";
    }
}
