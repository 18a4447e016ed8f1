/*
 * Filters trace links by type. select throws a RuntimeException for any element that
 * TraceinoUtil.isTrace rejects. Otherwise it casts the element's EClass to TTrace and leaves the
 * decision to selectType in a subclass.
 */
package org.welmevex.traceino.query.filter.api;

import org.eclipse.emf.ecore.EObject;
import org.welmevex.model.tcore.TTrace;
import org.welmevex.traceino.core.api.util.TraceinoUtil;

public abstract class AbstractTraceTypeFilter implements ITraceLinkFilter {

	/*
	 * (non-Javadoc)
	 * @see org.welmevex.traceino.query.filter.api.ITraceLinkFilter#select(org.eclipse.emf.ecore.EObject)
	 */
	@Override
	public boolean select(EObject trace) {
		if(!TraceinoUtil.isTrace(trace))
			throw new RuntimeException("Element is not a trace: "+trace);
		return selectType((TTrace)trace.eClass());
	}

	protected abstract boolean selectType(TTrace type) ;
	
}
