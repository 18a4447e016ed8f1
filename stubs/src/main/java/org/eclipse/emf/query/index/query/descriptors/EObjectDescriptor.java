/*
 * Stand-in for EMF Query2's EObjectDescriptor (org.eclipse.emf.query.index.query.descriptors, not
 * served): an indexed object, by resource URI, fragment and class URI.
 */
package org.eclipse.emf.query.index.query.descriptors;

import org.eclipse.emf.common.util.URI;

public class EObjectDescriptor {

	private final URI resourceURI;

	private final String fragment;

	private final URI eClassURI;

	public EObjectDescriptor(URI resourceURI, String fragment, URI eClassURI) {
		this.resourceURI = resourceURI;
		this.fragment = fragment;
		this.eClassURI = eClassURI;
	}

	public URI getResourceURI() {
		return resourceURI;
	}

	public String getFragment() {
		return fragment;
	}

	public URI getEClassURI() {
		return eClassURI;
	}
}
