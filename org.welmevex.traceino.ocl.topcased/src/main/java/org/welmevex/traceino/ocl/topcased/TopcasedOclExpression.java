/*
 * Holds an OCL invariant body and its context class, and renders them as a full constraint text
 * headed by the root package URI.
 */
package org.welmevex.traceino.ocl.topcased;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.welmevex.traceino.core.api.evaluation.constraint.ConstraintEvaluationException;
import org.welmevex.traceino.core.api.evaluation.constraint.IExpression;
import org.welmevex.traceino.core.api.util.TraceinoUtil;

public class TopcasedOclExpression implements IExpression {

    private EClass contextClass;
    private String bodyExpression;

    @Override
    public EClass getContextClass() {
        return contextClass;
    }

    @Override
    public void setContextClass(EClass clz) {
        this.contextClass = clz;
    }

    @Override
    public void setBodyExpression(String expr) {
        this.bodyExpression = expr;
    }

    @Override
    public String getExpression() {
        // contextClass must be set first; for class A, root URI u and body x > 1 this yields the
        // header, a blank line, then context A inv: x > 1.
        return new StringBuilder()
                .append("MainModel : ")
                .append(getPackageURI())
                .append("\n\n")
                .append("context ")
                .append(getTypeName())
                .append(" inv: ")
                .append(bodyExpression)
                .toString();
    }

    public String parseBodyExpression(String expression) throws ConstraintEvaluationException {
        // Keeps the text after the first inv:, colons in the body included.
        String bodyExpression = expression.replaceFirst("(?s)^.*?\\binv\\s*:", "");
        return bodyExpression.trim();
    }

    private String getPackageURI() {
        // Takes the outermost package's namespace URI, not that of a nested package.
        EPackage rootPackage = TraceinoUtil.getRootPackage(contextClass);
        return rootPackage.getNsURI();
    }

    private String getTypeName() {
        return contextClass.getName();
    }
}
