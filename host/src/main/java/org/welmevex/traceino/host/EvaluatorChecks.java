/*
 * Asks the constraint evaluator factory for an evaluator by language constant and fails, with the
 * returned object in the message, unless it has the expected class: EvlConstraintEvaluator for EVL
 * and TopcasedOCLConstraintEvaluator for OCL. Nothing is registered here, so both checks depend on
 * the registrations already present in the running host.
 */
package org.welmevex.traceino.host;

import org.welmevex.traceino.core.api.evaluation.constraint.ConstraintEvaluatorFactory;
import org.welmevex.traceino.core.api.evaluation.constraint.IConstraintEvaluator;
import org.welmevex.traceino.evl.EvlConstraintEvaluator;
import org.welmevex.traceino.ocl.topcased.TopcasedOCLConstraintEvaluator;

/** The constraint evaluator factory finds the evaluators that the plug-ins contribute, by language. */
public class EvaluatorChecks {

	public void checkEvlEvaluatorFromRegistry() {
		IConstraintEvaluator evaluator = ConstraintEvaluatorFactory.getInstance().createEvaluator(IConstraintEvaluator.LANG_EVL);
		if (!(evaluator instanceof EvlConstraintEvaluator)) {
			throw new AssertionError("EVL gave " + evaluator);
		}
	}

	public void checkOclEvaluatorFromRegistry() {
		IConstraintEvaluator evaluator = ConstraintEvaluatorFactory.getInstance().createEvaluator(IConstraintEvaluator.LANG_OCL);
		if (!(evaluator instanceof TopcasedOCLConstraintEvaluator)) {
			throw new AssertionError("OCL gave " + evaluator);
		}
	}
}
