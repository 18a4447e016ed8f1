/*
 * Stand-in for EMF Query2's EObjectQuery (org.eclipse.emf.query.index.query, not served): asks the
 * index for the objects of one class (by class URI).
 */
package org.eclipse.emf.query.index.query;

import org.eclipse.emf.common.util.URI;

public class EObjectQuery<T> {

	private URI eClassURI;

	public EObjectQuery<T> eClassURI(URI uri) {
		eClassURI = uri;
		return this;
	}

	URI getEClassURI() {
		return eClassURI;
	}
}
