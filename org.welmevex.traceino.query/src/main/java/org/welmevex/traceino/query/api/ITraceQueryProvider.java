/*
 * Declares the base query contract that turns an EMF ResourceSet into an IObjectSet of trace-link
 * objects, optionally narrowed by an IResourceFilter that decides per resource URI.
 */
package org.welmevex.traceino.query.api;

import org.eclipse.emf.ecore.resource.ResourceSet;
import org.welmevex.traceino.query.filter.api.IResourceFilter;
import org.welmevex.traceino.query.set.api.IObjectSet;

/**
 * Defines methods to query trace-links
 * 
 */
public interface ITraceQueryProvider {

	/**
	 * Interface fields are implicitly public static final, so this key is one shared constant for
	 * every implementer.
	 */
	public String PROP_NAME="name";
	
	/**
	 * Gets all objects contained in trace-links
	 * @throws TraceinoQueryException
	 */
	IObjectSet fromResourceSet(ResourceSet rs) throws TraceinoQueryException;

	/**
	 * Gets all objects contained in trace-links
	 * @throws TraceinoQueryException
	 */
	IObjectSet fromResourceSet(ResourceSet rs, 
			IResourceFilter filter) throws TraceinoQueryException;

}
