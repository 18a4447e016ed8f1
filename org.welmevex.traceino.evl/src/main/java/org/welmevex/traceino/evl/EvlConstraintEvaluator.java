package org.welmevex.traceino.evl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.epsilon.common.parse.problem.ParseProblem;
import org.eclipse.epsilon.emc.emf.InMemoryEmfModel;
import org.eclipse.epsilon.evl.EvlModule;
import org.eclipse.epsilon.evl.dom.Constraint;
import org.eclipse.epsilon.evl.dom.ConstraintContext;
import org.eclipse.epsilon.evl.execute.context.IEvlContext;
import org.welmevex.traceino.core.api.evaluation.EvaluationProblem;
import org.welmevex.traceino.core.api.evaluation.constraint.ConstraintEvaluationException;
import org.welmevex.traceino.core.api.evaluation.constraint.IConstraintEvaluator;
import org.welmevex.traceino.core.api.evaluation.constraint.IExpression;

/**
 * The EvlConstraintEvaluator class serves as an EvlModule interface to
 * evaluator's API
 * 
 */
public class EvlConstraintEvaluator implements IConstraintEvaluator {
	
	private final static String EVL_EDITOR_ID = "org.eclipse.epsilon.evl.dt.editor.EvlEditor";

	/**
	 * Creates the expression.
	 * 
	 * @param contextClass
	 *            the context class
	 * @param bodyExpression
	 *            the body expression
	 * 
	 * @return the expression
	 * 
	 * @throws ConstraintEvaluationException
	 *             if the body expression is empty
	 */
	public IExpression createExpression(EClass contextClass, String bodyExpression)
			throws ConstraintEvaluationException {
		
		if (bodyExpression == null || bodyExpression.equals("")) {
			throw new ConstraintEvaluationException(
					"Body expression should not be empty");
		}
		
		IExpression expr = new EvlExpression();
		expr.setContextClass(contextClass);
		expr.setBodyExpression(bodyExpression);
		return expr;
	}

	/**
	 * Check constraint.
	 * 
	 * @param expression
	 *            the EVL expression
	 * @param eobject
	 *            the eobject
	 * 
	 * @return result of the check
	 * 
	 * @throws ConstraintEvaluationException
	 *             if parsing or evaluation fails
	 */
	public List<Object> evaluateExpression(IExpression expression, EObject eobject, boolean verbose)
			throws ConstraintEvaluationException {
		List<EObject> eobjects = new ArrayList<EObject>();
		eobjects.add(eobject);
		return evaluateExpression(expression, eobjects, verbose);
	}


	/**
	 * Check constraint.
	 * 
	 * @param expression
	 *            the EVL expression
	 * @param eobjects
	 *            list of EObjects to check the constraint on
	 * 
	 * @return result of the check
	 * 
	 * @throws ConstraintEvaluationException
	 *             if parsing or evaluation fails
	 */
	public List<Object> evaluateExpression(IExpression expression, List<EObject> eobjects, boolean verbose) throws ConstraintEvaluationException {
		EvlModule module = (EvlModule) parseExpression(expression);

		// Collect the check results
		List<Object> results = new ArrayList<Object>();
		if (eobjects.isEmpty())
			return results;

		// set the alias and the model to EVL
		EObject firstObject = eobjects.get(0);
		
		// we get the resource from 'the' element, regardless of the elements in the list 
		Resource res = firstObject.eResource();
		if (res == null) {
			throw new ConstraintEvaluationException("Element must be contained in a resource");
		}
		
		String modelAlias = ((EvlExpression) expression).getModelAlias();
		Resource.Factory.Registry factories = res.getResourceSet() == null ? null : res.getResourceSet().getResourceFactoryRegistry();
		InMemoryEmfModel model = new InMemoryEmfModel(modelAlias, res, false);
		// the model puts the global resource factory registry into the elements' resource set: the caller's goes back
		if (factories != null) {
			res.getResourceSet().setResourceFactoryRegistry(factories);
		}
		
		// we are running the validation steps by ourselves so the result elements
		// can be processed at runtime
		module.getContext().getModelRepository().addModel(model);
		
        IEvlContext context = module.getContext();

		for (ConstraintContext constraintContext : module.getConstraintContexts()) {
			try {
				// Iterate over all collection elements.
				for (Iterator<EObject> it = eobjects.iterator(); it.hasNext();) {
					EObject eobject = it.next();
					// the context's own type check cannot resolve the model-qualified type name; the constraint's appliesTo below checks the type
					if (constraintContext.appliesTo(eobject, context, false)) {
						Iterator<Constraint> cit = constraintContext.getConstraints().values().iterator();
						// Only the first constraint of the context is checked
						if (cit.hasNext()) {
							Constraint curr = cit.next();
							if (!curr.isLazy(context) && curr.appliesTo(eobject, context)) {
								Boolean result = curr.check(eobject, context);
								results.add(result);
							}
						}
					}
				}
			} catch (Exception e) {
				if (verbose) {
					System.out.println(e.getMessage());
					e.printStackTrace();
				}
				EvaluationProblem evalProblem = new EvaluationProblem(e.getMessage());
				module.getContext().getModelRepository().dispose();
				throw new ConstraintEvaluationException(evalProblem);
			}
		}
		
		module.getContext().getModelRepository().dispose();

		return results;
	}

	/**
	 * Parses the expression.
	 * 
	 * @param expression
	 *            the expression
	 * 
	 * @return the object
	 * 
	 * @throws ConstraintEvaluationException
	 *             if parsing fails or reports problems
	 */
	protected Object parseExpressionRaw(String expression) throws ConstraintEvaluationException  {
		EvlModule module = new EvlModule();
		try {
			module.parse(expression);			
		} catch (Exception exc) {
			throw new ConstraintEvaluationException(exc);
		}

		if (module.getParseProblems().size() > 0) {
			List<EvaluationProblem> evalProblems = new ArrayList<EvaluationProblem>();
			for (ParseProblem problem : module.getParseProblems()) {
				EvaluationProblem evalProblem = new EvaluationProblem("\tLine " + problem.getLine() + ": " + problem.getReason());
				evalProblems.add(evalProblem);
			}
			throw new ConstraintEvaluationException(evalProblems.toArray(new EvaluationProblem[evalProblems.size()]));
		}
		return module;
	}
	
	/**
	 * Parses the expression.
	 * 
	 * @param expression
	 *            the expression
	 * 
	 * @return the object
	 * 
	 * @throws ConstraintEvaluationException
	 *             if the expression is no EVL expression or parsing fails
	 */
	public Object parseExpression(IExpression expression) throws ConstraintEvaluationException {
		if (expression instanceof EvlExpression) {
			return parseExpressionRaw(expression.getExpression());
		} else {
			throw new ConstraintEvaluationException("Expression is no EVL expression.");
		}		
	}
	
	/**
	 * Get EVL editor name
	 * @return editor name
	 */
	public String getEditorID() {
		return EVL_EDITOR_ID;
	}
	
	/**
	 * Get EVL language
	 * @return language name
	 */	
	public String getLanguage() {
		return "EVL";
	}
}
