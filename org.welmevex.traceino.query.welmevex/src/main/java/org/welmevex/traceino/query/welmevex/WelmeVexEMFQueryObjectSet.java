/*
 * Wraps an EMF query object set so that queries over the given index and filter resolve objects
 * through a caller-supplied resource set, the one belonging to the repository session.
 */
package org.welmevex.traceino.query.welmevex;

import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.query.index.Index;
import org.welmevex.traceino.query.emfquery.api.EMFQueryObjectSet;
import org.welmevex.traceino.query.filter.api.IResourceFilter;

/**
 * WelmeVex query object set which uses the given resource set of the current repository session
 * 
 */
public class WelmeVexEMFQueryObjectSet extends EMFQueryObjectSet {

	/**
	 * Creates a new object set using the resource set of the current session
	 * @param rs resource set to use
	 * @param index index to query
	 * @param filter
	 */
	public WelmeVexEMFQueryObjectSet(ResourceSet rs, Index index, IResourceFilter filter) {
		super(index, filter);
		// The resource set is not passed to super; it is assigned afterwards through the inherited
		// setter.
		setResourceSet(rs);
	}

}
