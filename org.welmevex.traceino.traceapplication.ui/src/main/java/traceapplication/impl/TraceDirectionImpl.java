/*
 * A direction object; its EClass is found by the name passed up, and its features by name.
 */
package traceapplication.impl;

import org.eclipse.emf.common.util.EList;

import traceapplication.TraceDirection;

public class TraceDirectionImpl extends TraceapplicationObjectImpl implements TraceDirection {

	public TraceDirectionImpl() {
		super("TraceDirection");
	}

	public String getName() {
		return get("name");
	}

	public void setName(String value) {
		set("name", value);
	}

	public TraceDirection getParentDirection() {
		return get("parentDirection");
	}

	/**
	 * Because this feature is the opposite of subDirections, the setter also updates the old
	 * parent's and the new parent's lists. Passing null detaches the direction from its parent.
	 */
	public void setParentDirection(TraceDirection value) {
		set("parentDirection", value);
	}

	public EList<TraceDirection> getSubDirections() {
		return get("subDirections");
	}
}
