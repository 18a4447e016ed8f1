/*
 * Wraps a set of trace elements such as those produced by directLinks, and exposes that set and
 * its size.
 */
package org.welmevex.traceino.query.set.api;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.emf.ecore.EObject;
import org.welmevex.model.tcore.TReference;
import org.welmevex.model.tcore.TTrace;
import org.welmevex.traceino.core.api.util.TraceinoUtil;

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
		Set<EObject> artifacts = new HashSet<EObject>();
		for (EObject trace : traces) {
			for (TReference reference : TraceinoUtil.getAllTraceReferences((TTrace) trace.eClass())) {
				artifacts.addAll(TraceinoUtil.getTraceReferenceLinkedElements(trace, reference));
			}
		}
		return artifacts;
	}

}
