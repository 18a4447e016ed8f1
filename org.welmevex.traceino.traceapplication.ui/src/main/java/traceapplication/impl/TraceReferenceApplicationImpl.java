/*
 * A trace reference object; its direction is a single non-containment reference, so the direction
 * stays where it is contained, such as the root's directions list.
 */
package traceapplication.impl;

import traceapplication.TraceDirection;
import traceapplication.TraceReferenceApplication;

public class TraceReferenceApplicationImpl extends AbstractConstraintableApplicationImpl implements TraceReferenceApplication {

	public TraceReferenceApplicationImpl() {
		super("TraceReferenceApplication");
	}

	public TraceDirection getDirection() {
		return get("direction");
	}

	public void setDirection(TraceDirection value) {
		set("direction", value);
	}
}
