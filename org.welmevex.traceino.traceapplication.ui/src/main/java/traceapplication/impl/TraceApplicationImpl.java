/*
 * A trace link object; its EClass is looked up by the name its constructor passes up.
 */
package traceapplication.impl;

import org.eclipse.emf.common.util.EList;

import traceapplication.TraceApplication;
import traceapplication.TraceReferenceApplication;

public class TraceApplicationImpl extends AbstractConstraintableApplicationImpl implements TraceApplication {

	public TraceApplicationImpl() {
		super("TraceApplication");
	}

	public String getDescription() {
		return get("description");
	}

	public void setDescription(String value) {
		set("description", value);
	}

	/**
	 * Returns the live containment list from the dynamic storage, so adding a reference
	 * application here makes this trace its container.
	 */
	public EList<TraceReferenceApplication> getTraceReferenceApplications() {
		return get("traceReferenceApplications");
	}
}
