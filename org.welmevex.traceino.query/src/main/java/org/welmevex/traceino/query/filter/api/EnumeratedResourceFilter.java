/*
 * Accepts a resource URI only if it equals the URI of one of the given resources.
 */
package org.welmevex.traceino.query.filter.api;

import java.util.Set;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * A filter for resources that filters according to a list of list of
 * {@link Resource}s.
 * 
 */
public class EnumeratedResourceFilter implements IResourceFilter {
	
	private Set<Resource> resources;

	public EnumeratedResourceFilter(Set<Resource> resources) {
		super();
		this.resources = resources;
	}

	@Override
	public boolean select(URI resourceURI) {
		// Linear scan using URI.equals. An empty set rejects every URI, and matching is exact,
		// with no prefix test.
		for (Resource res : resources) {
			if(res.getURI().equals(resourceURI))
				return true;
		}
		return false;
	}

}
