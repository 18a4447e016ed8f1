/*
 * Wraps a set of trace elements such as those produced by directLinks, and exposes that set and
 * its size.
 */
package org.welmevex.traceino.query.set.api;

import java.util.Set;

import org.eclipse.emf.ecore.EObject;

/**
 * Defines a set of trace links
 * 
 * 
 */
public class TraceSet {

	/**
	 * The given set is kept without copying, so getTraces returns the caller's original set.
	 */
	private Set<EObject> traces;

	public TraceSet(Set<EObject> traces) {
		super();
		this.traces = traces;
	}

	public Set<EObject> getTraces() {
		return traces;
	}

	/**
	 * Returns the count of traces
	 * @return
	 */
	public int getSize() {
		return this.traces.size();
	}

	public boolean isEmpty() {
		if (this.getSize() == 0)
			return true;
		else
			return false;
	}

	public Set<EObject> getArtifacts() {
		throw new RuntimeException("NYI");
	}

}
