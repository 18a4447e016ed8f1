/*
 * Selects resources whose URI, as a string, begins with the namespace URI string and a "/".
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
		// With namespace a/b, a/b/x matches and a/bc does not.
		String ns = nsURI.toString();
		return resourceURI.toString().startsWith(ns.endsWith("/") ? ns : ns + "/");
	}

}
