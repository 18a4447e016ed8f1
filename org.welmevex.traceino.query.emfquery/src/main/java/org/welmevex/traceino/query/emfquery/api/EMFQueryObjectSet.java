/*
 * Answers type-based queries against an EMF Query index and filters the results by resource and by
 * object. The trace-link operations are not run against the index but are forwarded to an
 * in-memory DefaultObjectSet. all() turns abstract types into their known concrete subclasses and
 * runs one index query per class. It keeps hits whose resource passes the resource filter field,
 * then resolves each URI through the resource set and applies the object filter. The
 * DefaultObjectSet used for link navigation is built lazily and reused.
 */
package org.welmevex.traceino.query.emfquery.api;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.query.index.Index;
import org.eclipse.emf.query.index.query.EObjectQuery;
import org.eclipse.emf.query.index.query.IndexQueryFactory;
import org.eclipse.emf.query.index.query.QueryCommand;
import org.eclipse.emf.query.index.query.QueryExecutor;
import org.eclipse.emf.query.index.query.QueryResult;
import org.eclipse.emf.query.index.query.descriptors.EObjectDescriptor;
import org.welmevex.traceino.core.api.util.TraceinoUtil;
import org.welmevex.traceino.query.api.TraceinoQueryException;
import org.welmevex.traceino.query.filter.api.IEObjectFilter;
import org.welmevex.traceino.query.filter.api.IResourceFilter;
import org.welmevex.traceino.query.filter.api.ITraceLinkFilter;
import org.welmevex.traceino.query.set.api.AbstractObjectSet;
import org.welmevex.traceino.query.set.api.DefaultObjectSet;
import org.welmevex.traceino.query.set.api.IObjectSet;
import org.welmevex.traceino.query.set.api.TraceSet;
import org.welmevex.traceino.query.set.api.TypeSet;

public class EMFQueryObjectSet extends AbstractObjectSet {
	private Index index;
	private IResourceFilter filter;
	private DefaultObjectSet innerSet;
	
	public EMFQueryObjectSet(Index index, IResourceFilter filter) {
		this.index = index;
		this.filter = filter;
	}

	/**
	 * Results are gathered in a HashSet before wrapping, so an object reached through two
	 * requested types appears once.
	 */
	public <T extends EObject> IObjectSet all(TypeSet types, final IEObjectFilter<T> filter)
			throws TraceinoQueryException {
		//Determine the concrete classes to query: each non-abstract type itself, or the known non-abstract subclasses of an abstract type
		Set<EClass> typesToQuery = new HashSet<EClass>();
		for (EClass type : types.getTypes()) {
			// For example, an abstract T whose known subclasses are concrete A, concrete B and
			// abstract C leads to queries for A and B only, while a concrete T is queried as
			// itself.
			if (type.isAbstract()) {
				Set<EClass> subClasses = TraceinoUtil.getAllKnownSubclasses(type);
				for (EClass clz : subClasses) {
					if (!clz.isAbstract()) {
						typesToQuery.add(clz);
					}
				}
			} else {
				typesToQuery.add(type);
			}
		}
		
		//Perform the query for each type
		final List<URI> results = new ArrayList<URI>();
		for (EClass currentType : typesToQuery) {
			final EObjectQuery<EObjectDescriptor> eObjectQuery = IndexQueryFactory.createEObjectQuery();
	        eObjectQuery.eClassURI(EcoreUtil.getURI(currentType));

	        // The index runs the command and hands it a QueryExecutor, and each match is appended
	        // to the outer results list.
	        index.executeQueryCommand(new QueryCommand() {

				public void execute(QueryExecutor queryExecutor) {
		        	QueryResult<EObjectDescriptor> result = queryExecutor.execute(eObjectQuery);
	                for (EObjectDescriptor objDesc : result) {
	                    URI candidateResourceUri = objDesc.getResourceURI();
	                    
	                    // This uses the resource filter field, because the IEObjectFilter
	                    // parameter shadows the name filter. A null field accepts every resource,
	                    // and rejecting here means the resource is never loaded in the resolve
	                    // loop.
	                    if (EMFQueryObjectSet.this.filter != null && !EMFQueryObjectSet.this.filter.select(candidateResourceUri)) {
	                    	continue;
	                    }

	                    // Rebuilds the object URI from the descriptor as resource URI plus
	                    // fragment; for example, resource URI a.model with fragment //@x.0 gives
	                    // a.model#//@x.0.
	                    results.add(candidateResourceUri.appendFragment(objDesc.getFragment()));
	                }
	            }
	        });
		}
		
		//Add all objects that match filters
		Set<EObject> objs = new HashSet<EObject>();
		for (URI result : results) {
			// With true, EMF loads the containing resource into the set on demand before resolving
			// the fragment.
			EObject eObj = this.getResourceSet().getEObject(result, true);
			// Here filter is the method parameter, and null keeps every resolved object.
			if (filter != null && !((IEObjectFilter) filter).select(eObj)) {
				continue;
			}
			objs.add(eObj);
		}
		
		return wrapInObjectSet(objs);
	}

	public IObjectSet linkTo(EObject element, String direction)
			throws TraceinoQueryException {
		// Each link operation forwards to the lazily built inner set instead of querying the
		// index.
		return getInnerSet().linkTo(element, direction);
	}

	public IObjectSet linkTo(IObjectSet set, String direction)
			throws TraceinoQueryException {
		assertSetsDifferent(this, set);
		return getInnerSet().linkTo(set, direction);
	}

	public IObjectSet linkFrom(EObject element, String direction)
			throws TraceinoQueryException {
		return getInnerSet().linkFrom(element, direction);
	}

	public IObjectSet linkFrom(IObjectSet set, String direction)
			throws TraceinoQueryException {
		assertSetsDifferent(this, set);
		return getInnerSet().linkFrom(set, direction);
	}

	public TraceSet links(IObjectSet otherSet, ITraceLinkFilter filter)
			throws TraceinoQueryException {
		assertSetsDifferent(this, otherSet);
		return getInnerSet().links(otherSet, filter);
	}

	public TraceSet directLinks(IObjectSet otherSet, ITraceLinkFilter filter)
			throws TraceinoQueryException {
		assertSetsDifferent(this, otherSet);
		return getInnerSet().directLinks(otherSet, filter);
	}

	/**
	 * Built once from getObjects() on first use and then shared by every link call on this
	 * instance.
	 */
	private IObjectSet getInnerSet() {
		if (innerSet == null) {
			innerSet = new DefaultObjectSet(getObjects());
		}
		return innerSet;
	}
	
	/**
	 * Wraps the specified set of objects in a new object set.
	 */
	protected IObjectSet wrapInObjectSet(Set<EObject> objects) {
		return new DefaultObjectSet(objects);
	}
}
