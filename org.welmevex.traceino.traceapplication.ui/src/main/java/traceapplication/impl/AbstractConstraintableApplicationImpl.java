/*
 * Holds the accessors that both concrete applications share. Each one forwards by feature name to
 * the dynamic storage of the EClass its subclass names, where appliedTo and constraint exist
 * through the supertypes.
 */
package traceapplication.impl;

import org.eclipse.emf.ecore.EObject;

import traceapplication.AbstractConstraintableApplication;
import traceapplication.TraceConstraint;

abstract class AbstractConstraintableApplicationImpl extends TraceapplicationObjectImpl implements AbstractConstraintableApplication {

	AbstractConstraintableApplicationImpl(String className) {
		super(className);
	}

	public EObject getAppliedTo() {
		return get("appliedTo");
	}

	public void setAppliedTo(EObject value) {
		set("appliedTo", value);
	}

	public TraceConstraint getConstraint() {
		return get("constraint");
	}

	public void setConstraint(TraceConstraint value) {
		set("constraint", value);
	}
}
