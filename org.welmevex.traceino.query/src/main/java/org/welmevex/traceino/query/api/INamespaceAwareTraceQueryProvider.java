/*
 * Declares query entry points that select trace-link objects by namespace or across all trace
 * links, each in a plain form and a form taking an IResourceFilter, on top of the resource-set
 * queries of ITraceQueryProvider.
 */
package org.welmevex.traceino.query.api;

import org.eclipse.emf.common.util.URI;
import org.welmevex.traceino.query.filter.api.IResourceFilter;
import org.welmevex.traceino.query.set.api.IObjectSet;

/**
 * In AbstractNamespaceAwareTraceQueryProvider the plain forms call the filtered forms with a null
 * filter, so implementations of the filtered methods receive null when the caller gave no filter.
 */
public interface INamespaceAwareTraceQueryProvider extends ITraceQueryProvider {

	/**
	 * Gets all objects contained in trace-links whose namespace lies within
	 * the namespace specified by the given URI
	 * @param nameSpaceURI
	 * @return
	 * @throws TraceinoQueryException
	 */
	public IObjectSet withinNameSpace(URI nameSpaceURI)
			throws TraceinoQueryException;

	/**
	 * Gets all objects contained in trace-links whose namespace lies within
	 * the namespace specified by the given URI and which pass the given filter
	 * @param nameSpaceURI
	 * @return
	 * @throws TraceinoQueryException
	 */
	public IObjectSet withinNameSpace(URI nameSpaceURI,
			IResourceFilter filter) throws TraceinoQueryException;

	/**
	 * Gets all objects contained in trace-links
	 * @return
	 * @throws TraceinoQueryException
	 */
	IObjectSet allResources() throws TraceinoQueryException;

	/**
	 * Gets all objects contained in trace-links and which pass the filter.
	 * @return
	 * @throws TraceinoQueryException
	 */
	IObjectSet allResources(IResourceFilter filter)
			throws TraceinoQueryException;

}
