/*
 * The root object; both getters return live containment lists, so adding to them places trace
 * applications and directions under this root.
 */
package traceapplication.impl;

import org.eclipse.emf.common.util.EList;

import traceapplication.TraceApplication;
import traceapplication.TraceDirection;
import traceapplication.TraceModelApplication;

public class TraceModelApplicationImpl extends TraceapplicationObjectImpl implements TraceModelApplication {

	public TraceModelApplicationImpl() {
		super("TraceModelApplication");
	}

	public EList<TraceApplication> getTraceApplications() {
		return get("traceApplications");
	}

	public EList<TraceDirection> getDirections() {
		return get("directions");
	}
}
