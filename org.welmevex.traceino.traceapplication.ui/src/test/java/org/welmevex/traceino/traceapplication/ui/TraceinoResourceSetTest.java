/*
 * Checks how TraceinoResourceSet resolves URIs. Until a related set is given, it answers from the
 * wrapped set. After that, it takes a resource from the related set when that set holds the URI,
 * or from the wrapped set otherwise. New resources are created in the wrapped set.
 */
package org.welmevex.traceino.traceapplication.ui;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.junit.Test;

public class TraceinoResourceSetTest {

	private final URI shared = URI.createURI("mem:/shared.xmi");

	private final URI own = URI.createURI("mem:/own.xmi");

	private ResourceSet set() {
		ResourceSet rs = new ResourceSetImpl();
		// Registers the XMI factory for the xmi extension, so createResource finds a factory for
		// these URIs without relying on the global registry.
		rs.getResourceFactoryRegistry().getExtensionToFactoryMap().put("xmi", new XMIResourceFactoryImpl());
		return rs;
	}

	@Test
	public void takesResourcesTheRelatedSetHoldsFromThere() {
		ResourceSet wrapped = set();
		ResourceSet related = set();
		Resource relatedShared = related.createResource(shared);
		Resource wrappedShared = wrapped.createResource(shared);
		Resource wrappedOwn = wrapped.createResource(own);
		TraceinoResourceSet rs = new TraceinoResourceSet(wrapped);

		// With false nothing is loaded, so each lookup only finds resources that were already
		// created.
		assertSame(wrappedShared, rs.getResource(shared, false));
		rs.setRelatedResourceSet(related);
		assertSame(relatedShared, rs.getResource(shared, false));
		assertSame(wrappedOwn, rs.getResource(own, false));
		// resources created through it go into the wrapped set
		Resource created = rs.createResource(URI.createURI("mem:/new.xmi"));
		assertTrue(wrapped.getResources().contains(created));
		assertSame(created, rs.getResource(created.getURI(), false));
	}
}
