/*
 * Predicate that decides, per resource URI, whether a resource takes part in a query.
 */
package org.welmevex.traceino.query.filter.api;

import org.eclipse.emf.common.util.URI;

public interface IResourceFilter {

	public boolean select(URI resourceURI);
	
}
