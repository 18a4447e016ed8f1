/*
 * Implements the core queries through the trace support provider. all filters by EClass
 * membership, directLinks collects the traces joining this set to another, and links and linkTo
 * build on directLinks. Results are always new DefaultObjectSet or TraceSet instances, and every
 * link query first checks that the two sets are not the same instance.
 */
package org.welmevex.traceino.query.set.api;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.welmevex.traceino.core.api.trace.support.AbstractTraceSupportProvider;
import org.welmevex.traceino.core.api.trace.support.TraceException;
import org.welmevex.traceino.core.api.trace.support.TraceSupportProviderFactory;
import org.welmevex.traceino.core.api.util.TraceinoUtil;
import org.welmevex.traceino.query.api.TraceinoQueryException;
import org.welmevex.traceino.query.filter.api.IEObjectFilter;
import org.welmevex.traceino.query.filter.api.ITraceLinkFilter;

public class DefaultObjectSet extends AbstractObjectSet {

	public DefaultObjectSet() {
		super();
	}

	public DefaultObjectSet(Set<EObject> objects) {
		super(objects);
	}

	@Override
	public <T extends EObject> IObjectSet all(TypeSet types,
			IEObjectFilter<T> filter) throws TraceinoQueryException {
		Set<EObject> objtsReturn = new HashSet<EObject>();

		// Iterate over objects in this set
		for (EObject current : this.getObjects()) {
			for (EClass type : types.getTypes()) {

				// isInstance also accepts subclass instances. An object matching several types is
				// added once because the result is a HashSet, and a null filter keeps every type
				// match.
				if (type.isInstance(current)) {
					if (filter == null || ((IEObjectFilter) filter).select(current))
						objtsReturn.add(current);
				}
			}

		}

		return wrapInObjectSet(objtsReturn);
	}

	@Override
	public IObjectSet linkTo(IObjectSet set, String direction)
			throws TraceinoQueryException {
		assertSetsDifferent(this, set);
		// First gathers the traces joining the two sets, then keeps each object of this set that
		// one of those traces links, moving on to the next object at the first hit.
		Set<EObject> traces = this.links(set).getTraces();
		Set<EObject> objtsReturn = new HashSet<EObject>();

		// Iterate over objects in this set
		objtLoop: for (EObject thisObj : this.getObjects()) {
			for (EObject trace : traces) {
				// Check whether current directly links to thisObj
				if (TraceinoUtil.isElementLinkedByTrace(trace, thisObj)) {
					objtsReturn.add(thisObj);
					continue objtLoop;
				}
			}
		}

		return wrapInObjectSet(objtsReturn);
	}

	@Override
	public IObjectSet linkFrom(IObjectSet set, String direction)
			throws TraceinoQueryException {
		assertSetsDifferent(this, set);
		// Delegates to linkTo with the same arguments, so both calls give the same result.
		return this.linkTo(set, direction);
	}

	@Override
	public TraceSet links(IObjectSet otherSet, ITraceLinkFilter filter)
			throws TraceinoQueryException {
		assertSetsDifferent(this, otherSet);
		return directLinks(otherSet, filter);
	}

	@Override
	public TraceSet directLinks(IObjectSet otherSet, ITraceLinkFilter filter)
			throws TraceinoQueryException {
		assertSetsDifferent(this, otherSet);
		Set<EObject> tracesReturn = new HashSet<EObject>();
		Set<EObject> otherObjts = otherSet.getObjects();

		// The provider is fetched from the factory on every call rather than cached.
		AbstractTraceSupportProvider traceProvider = TraceSupportProviderFactory
				.getInstance().createTraceSupportProvider();

		// Iterate over objects in this set
		for (EObject thisObj : this.getObjects()) {
			try {
				// Preload traces
				try {
					// Loads the trace links for the object's EClass first; a failure here is only
					// printed, and the lookup below still runs.
					traceProvider.getTraceLinks(thisObj.eClass());
				} catch (TraceException e1) {
					e1.printStackTrace();
				}
				// A TraceException from this lookup aborts the whole query, wrapped in a
				// TraceinoQueryException.
				EObject traces[] = traceProvider.getTracesToElement(thisObj);
				for (EObject trace : traces) {
					for (EObject otherObj : otherObjts) {
						// Check whether the trace links to other obj
						if (TraceinoUtil.isElementLinkedByTrace(trace, otherObj)) {
							if (filter == null || filter.select(trace))
								tracesReturn.add(trace);
							// Stops at the first linked object, so each trace is judged and
							// offered to the filter once, even when it links several objects of
							// the other set.
							break;
						}
					}
				}
			} catch (TraceException e) {
				throw new TraceinoQueryException(e);
			}
		}

		return new TraceSet(tracesReturn);
	}

	@Override
	protected IObjectSet wrapInObjectSet(Set<EObject> objects) {
		return new DefaultObjectSet(objects);
	}
}
