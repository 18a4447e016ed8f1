/*
 * Creates index-backed object sets for three kinds of query scope: the resources of a resource
 * set, a namespace URI, or the whole index. Each public method passes the stored index to a
 * protected overload. That overload rejects a null index with TraceinoQueryException, builds a
 * scope filter and merges it with the caller's filter. fromResourceSet also attaches the resource
 * set to the returned set.
 */
package org.welmevex.traceino.query.emfquery.api;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.query.index.Index;
import org.welmevex.traceino.query.api.AbstractNamespaceAwareTraceQueryProvider;
import org.welmevex.traceino.query.api.TraceinoQueryException;
import org.welmevex.traceino.query.filter.api.CompositeResourceFilter;
import org.welmevex.traceino.query.filter.api.EnumeratedResourceFilter;
import org.welmevex.traceino.query.filter.api.IResourceFilter;
import org.welmevex.traceino.query.filter.api.NameSpaceResourceFilter;
import org.welmevex.traceino.query.set.api.AbstractObjectSet;
import org.welmevex.traceino.query.set.api.IObjectSet;

public class EMFQueryTraceQueryProvider extends AbstractNamespaceAwareTraceQueryProvider {
	private Index index;
	
	/**
	 * With this constructor the index stays null, so the query methods throw
	 * TraceinoQueryException until an index is present.
	 */
	public EMFQueryTraceQueryProvider() {
		
	}
	
	public EMFQueryTraceQueryProvider(Index index) {
		this();
		
		this.index = index;
	}
	
	public IObjectSet fromResourceSet(ResourceSet rs,
			IResourceFilter filter) throws TraceinoQueryException {
		// The cast on the result assumes wrapInObjectSet returns an AbstractObjectSet; an override
		// returning another type makes it fail with ClassCastException.
		IObjectSet set = fromResourceSet(index, rs, filter);
		((AbstractObjectSet) set).setResourceSet(rs);
		return set;
	}
	
	protected IObjectSet fromResourceSet(Index index, ResourceSet rs, IResourceFilter filter) throws TraceinoQueryException {
		if (index == null) {
			throw new TraceinoQueryException("No query index set.");
		}
		
		// The scope is the resources rs holds at this call, copied into a new HashSet, so
		// resources added to rs later fall outside it.
		EnumeratedResourceFilter enumFilter = new EnumeratedResourceFilter(new HashSet<Resource>(rs.getResources()));
		return wrapInObjectSetWithInternalFilter(index, enumFilter, filter);
	}

	public IObjectSet withinNameSpace(URI nameSpaceURI, IResourceFilter filter)
			throws TraceinoQueryException {
		return withinNameSpace(index, nameSpaceURI, filter);
	}
	
	protected IObjectSet withinNameSpace(Index index, URI nameSpaceURI, IResourceFilter filter) throws TraceinoQueryException {
		if (index == null) {
			throw new TraceinoQueryException("No query index set.");
		}
		
		return wrapInObjectSetWithInternalFilter(index, new NameSpaceResourceFilter(nameSpaceURI), filter);
	}

	public IObjectSet allResources(IResourceFilter filter) throws TraceinoQueryException {
		return allResources(index, filter);
	}
	
	protected IObjectSet allResources(Index index, IResourceFilter filter) throws TraceinoQueryException {
		if (index == null) {
			throw new TraceinoQueryException("No query index set.");
		}

		// There is no scope filter here, so with a null custom filter as well the set covers every
		// resource the index reports.
		return wrapInObjectSetWithInternalFilter(index, null, filter);
	}
	
	/**
	 * Merges the scope and caller filters: both null gives null (no resource filtering), one null
	 * gives the other, and both present gives a CompositeResourceFilter over the two.
	 */
	protected IObjectSet wrapInObjectSetWithInternalFilter(Index index, IResourceFilter internalFilter, IResourceFilter customFilter) {
		IResourceFilter resourceFilter = null;
		if (internalFilter == null && customFilter != null) {
			resourceFilter = customFilter;
		} else if (internalFilter != null && customFilter == null) {
			resourceFilter = internalFilter;
		} else if (internalFilter != null) {
			Set<IResourceFilter> compFilters = new HashSet<IResourceFilter>();
			compFilters.add(internalFilter);
			compFilters.add(customFilter);
			resourceFilter = new CompositeResourceFilter(compFilters);
		}

		return wrapInObjectSet(index, resourceFilter);
	}
	
	/**
	 * Override point for the set type; the default binds an EMFQueryObjectSet to the index and the
	 * merged filter.
	 */
	protected IObjectSet wrapInObjectSet(Index index, IResourceFilter filter) {
		return new EMFQueryObjectSet(index, filter);
	}
}
