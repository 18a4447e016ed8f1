/*
 * Supplies the filterless overloads of the namespace-aware provider contract by passing a null
 * filter to the filtered variants. A subclass therefore implements only the filtered variants, and
 * those must accept null as meaning no filtering.
 */
package org.welmevex.traceino.query.api;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.welmevex.traceino.query.set.api.IObjectSet;

public abstract class AbstractNamespaceAwareTraceQueryProvider implements
		INamespaceAwareTraceQueryProvider {

	@Override
	public IObjectSet fromResourceSet(ResourceSet rs)
			throws TraceinoQueryException {
		return fromResourceSet(rs, null);
	}

	@Override
	public IObjectSet withinNameSpace(URI nameSpaceURI)
			throws TraceinoQueryException {
		return this.withinNameSpace(nameSpaceURI, null);
	}

	@Override
	public IObjectSet allResources() throws TraceinoQueryException {
		return this.allResources(null);
	}

}
