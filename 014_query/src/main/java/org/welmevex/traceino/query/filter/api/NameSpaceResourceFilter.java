/*
 * Selects resources whose URI, as a string, begins with the namespace URI string.
 */
package org.welmevex.traceino.query.filter.api;

import org.eclipse.emf.common.util.URI;

/**
 * A filter for resources that filters according to the namespace 
 * to which the resource belongs.
 * 
 */
public class NameSpaceResourceFilter implements IResourceFilter {
	
	private URI nsURI;

	public NameSpaceResourceFilter(URI nsURI) {
		super();
		this.nsURI = nsURI;
	}

	@Override
	public boolean select(URI resourceURI) {
		// Plain string prefix test: with namespace a/b, both a/b/x and a/bc match.
		return resourceURI.toString().startsWith(nsURI.toString());
	}

}
