/*
 * Builds an abstract class Element with subclasses Req and Note in one package, fills two
 * in-memory resources with their instances and indexes only those two in the EMF Query index. It
 * then checks the provider's object sets. Querying by a supertype finds instances of its
 * subclasses, and a resource filter narrows the search to matching URIs. A set from allResources,
 * once given the resource set, returns the same result as an unfiltered one.
 */
package org.welmevex.traceino.query.emfquery.api;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.query.index.Index;
import org.eclipse.emf.query.index.IndexFactory;
import org.eclipse.emf.query.index.update.IndexUpdater;
import org.eclipse.emf.query.index.update.ResourceIndexer;
import org.eclipse.emf.query.index.update.UpdateCommandAdapter;
import org.junit.Test;
import org.welmevex.traceino.query.filter.api.IResourceFilter;
import org.welmevex.traceino.query.set.api.IObjectSet;

public class EMFQueryTraceQueryProviderTest {

	private final ResourceSet rs = new ResourceSetImpl();

	private final EClass element = EcoreFactory.eINSTANCE.createEClass();

	/**
	 * Each subclass gets Element as supertype, so all(element) must return their instances
	 * although abstract Element has none of its own.
	 */
	private EClass subclass(EPackage pkg, String name) {
		EClass clz = EcoreFactory.eINSTANCE.createEClass();
		clz.setName(name);
		clz.getESuperTypes().add(element);
		pkg.getEClassifiers().add(clz);
		return clz;
	}

	/**
	 * Each resource joins the shared resource set before its contents are added; the mem:/ URIs
	 * only name resources and are never read from.
	 */
	private Resource model(String name, EClass... types) {
		Resource model = new ResourceImpl(URI.createURI("mem:/" + name));
		rs.getResources().add(model);
		for (EClass type : types) {
			model.getContents().add(EcoreUtil.create(type));
		}
		return model;
	}

	@Test
	public void allOfAbstractTypeFindsIndexedInstancesOfItsSubclassesInTheResourceSet() throws Exception {
		EPackage pkg = EcoreFactory.eINSTANCE.createEPackage();
		pkg.setNsURI("http://test/query");
		element.setName("Element");
		element.setAbstract(true);
		pkg.getEClassifiers().add(element);
		// The metamodel gets its own resource and is registered by nsURI, but it is not indexed
		// below.
		model("query.ecore").getContents().add(pkg);
		rs.getPackageRegistry().put(pkg.getNsURI(), pkg);
		EClass req = subclass(pkg, "Req");
		EClass note = subclass(pkg, "Note");
		// a holds Req, Note, Req, so the Note is at index 1; b holds a single Req.
		final Resource a = model("a.xmi", req, note, req);
		final Resource b = model("b.xmi", req);
		Index index = IndexFactory.getInstance();
		index.executeUpdateCommand(new UpdateCommandAdapter() {
			@Override
			public void execute(IndexUpdater updater) {
				// Only a and b are indexed, inside one update command.
				new ResourceIndexer().resourceChanged(updater, new Resource[] { a, b });
			}
		});
		EMFQueryTraceQueryProvider provider = new EMFQueryTraceQueryProvider(index);

		IObjectSet all = provider.fromResourceSet(rs).all(element);
		// The unfiltered query returns all four instances of both resources.
		assertEquals(new HashSet<EObject>(a.getContents()) {{ addAll(b.getContents()); }}, all.getObjects());

		// Keeps only the resource whose last URI segment is b.xmi, leaving its single Req.
		IResourceFilter onlyB = uri -> uri.lastSegment().equals("b.xmi");
		assertEquals(new HashSet<EObject>(b.getContents()), provider.fromResourceSet(rs, onlyB).all(element).getObjects());
		// Querying by Note returns only the Note in a, never the Req instances beside it.
		assertEquals(new HashSet<EObject>(Arrays.asList(a.getContents().get(1))),
				provider.fromResourceSet(rs).all(note).getObjects());
		// no filter at all
		EMFQueryObjectSet everything = (EMFQueryObjectSet) provider.allResources();
		// Given the shared resource set, the unfiltered set returns the same objects as
		// fromResourceSet(rs).
		everything.setResourceSet(rs);
		assertEquals(all.getObjects(), everything.all(element).getObjects());
	}
}
