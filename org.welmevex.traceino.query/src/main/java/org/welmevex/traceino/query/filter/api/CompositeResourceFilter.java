/*
 * Combines resource filters with a logical AND, stopping at the first filter that rejects a URI.
 */
package org.welmevex.traceino.query.filter.api;

import java.util.Set;

import org.eclipse.emf.common.util.URI;

/**
 * A filter composition of other filters.
 * Only selects those items that are selected by all filters in the composition.
 * 
 *
 */
public class CompositeResourceFilter implements IResourceFilter {

	private Set<IResourceFilter> filters;

	public CompositeResourceFilter(Set<IResourceFilter> filters) {
		this.filters = filters;
	}

	@Override
	public boolean select(URI resourceURI) {
		// An empty set selects every URI, because the loop never runs and true is returned; a null
		// set throws NullPointerException here.
		for (IResourceFilter filter : this.filters) {
			if(!filter.select(resourceURI))
				return false;
		}
		return true;
	}

}
