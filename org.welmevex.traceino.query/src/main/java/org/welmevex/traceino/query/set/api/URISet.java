/*
 * Gathers EMF URIs into a hash set, so duplicate URIs collapse into one entry.
 */
package org.welmevex.traceino.query.set.api;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.emf.common.util.URI;

public class URISet {

	protected Set<URI> uris = new HashSet<URI>();
	
	public static URISet fromURIs(URI... uris) {
		URISet uriSet = new URISet();
		for (URI uri : uris) {
			uriSet.addURI(uri);
		}
		return uriSet;
	}

	public Set<URI> getURIs() {
		// Returns the backing set itself, so caller changes affect this set.
		return uris;
	}

	public URISet addURI(URI uri) {
		uris.add(uri);
		return this;
	}

}
