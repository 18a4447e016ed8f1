/*
 * Checks the generic object sets and filters on a package of Book, Novel (a subclass of Book) and
 * Author, with one instance of each in mem:/ns/books.xmi. The tests cover selection by type, type
 * set, URI set and URI plus filter, and the errors for URIs that name no class. They also cover
 * set algebra, the namespace, enumerated and composite resource filters, and the trace type filter
 * together with the artifacts of a trace.
 */
package org.welmevex.traceino.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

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
import org.junit.Test;
import org.welmevex.model.tcore.TReference;
import org.welmevex.model.tcore.TTrace;
import org.welmevex.model.tcore.TcorePackage;
import org.welmevex.traceino.query.api.TraceinoQueryException;
import org.welmevex.traceino.query.filter.api.AbstractTraceTypeFilter;
import org.welmevex.traceino.query.filter.api.CompositeResourceFilter;
import org.welmevex.traceino.query.filter.api.EnumeratedResourceFilter;
import org.welmevex.traceino.query.filter.api.IEObjectFilter;
import org.welmevex.traceino.query.filter.api.IResourceFilter;
import org.welmevex.traceino.query.filter.api.NameSpaceResourceFilter;
import org.welmevex.traceino.query.set.api.DefaultObjectSet;
import org.welmevex.traceino.query.set.api.IObjectSet;
import org.welmevex.traceino.query.set.api.TraceSet;
import org.welmevex.traceino.query.set.api.TypeSet;
import org.welmevex.traceino.query.set.api.URISet;

public class ObjectSetsAndFiltersTest {

	private final EPackage pkg = EcoreFactory.eINSTANCE.createEPackage();

	/**
	 * Field order matters: pkg is built before eClass adds classes to it, and res before create
	 * adds objects to it.
	 */
	private final EClass book = eClass("Book"), novel = eClass("Novel"), author = eClass("Author");

	private final Resource res = new ResourceImpl(URI.createURI("mem:/ns/books.xmi"));

	private final EObject b1 = create(book), n1 = create(novel), a1 = create(author);

	/**
	 * Both resources join one resource set, so class URIs such as mem:/ns/lib.ecore#//Book resolve
	 * when a query is given a URI.
	 */
	public ObjectSetsAndFiltersTest() {
		novel.getESuperTypes().add(book);
		ResourceSet rs = new ResourceSetImpl();
		Resource libRes = new ResourceImpl(URI.createURI("mem:/ns/lib.ecore"));
		libRes.getContents().add(pkg);
		rs.getResources().addAll(Arrays.asList(libRes, res));
	}

	private EClass eClass(String name) {
		EClass c = EcoreFactory.eINSTANCE.createEClass();
		c.setName(name);
		pkg.getEClassifiers().add(c);
		return c;
	}

	private EObject create(EClass type) {
		EObject o = EcoreUtil.create(type);
		res.getContents().add(o);
		return o;
	}

	private static IObjectSet set(EObject... objects) {
		return new DefaultObjectSet(new HashSet<EObject>(Arrays.asList(objects)));
	}

	@Test
	public void allByType() throws Exception {
		IObjectSet all = set(b1, n1, a1);
		// Novel is a subtype of Book, so all(book) returns b1 and n1.
		assertTrue(all.all(book).isEqualTo(set(b1, n1)));
		assertTrue(all.all(TypeSet.fromTypes(book, novel, author)).isEqualTo(all));
		// Selecting by Author's URI resolves it to the class and returns a1 alone.
		assertTrue(all.all(URISet.fromURIs(EcoreUtil.getURI(author))).isEqualTo(set(a1)));
		IEObjectFilter<EObject> onlyNovels = new IEObjectFilter<EObject>() {
			public boolean select(EObject e) {
				return e.eClass() == novel;
			}
		};
		// URI and filter together: the Book instances b1 and n1 are narrowed to n1, the one whose
		// class is Novel.
		assertTrue(all.all(EcoreUtil.getURI(book), onlyNovels).isEqualTo(set(n1)));
	}

	@Test(expected = TraceinoQueryException.class)
	public void allByUnknownTypeURIFails() throws Exception {
		set(b1).all(EcoreUtil.getURI(book).trimFragment().appendFragment("//Missing"));
	}

	@Test(expected = TraceinoQueryException.class)
	public void allByURIOfNoClassFails() throws Exception {
		set(b1).all(EcoreUtil.getURI(pkg));
	}

	@Test(expected = TraceinoQueryException.class)
	public void allByTypeURIOnAnEmptySetFails() throws Exception {
		set().all(EcoreUtil.getURI(book));
	}

	@Test
	public void setAlgebra() throws Exception {
		IObjectSet left = set(b1, n1), right = set(n1, a1);
		// {b1, n1} minus {n1, a1} leaves b1, and their intersection is n1.
		assertTrue(left.difference(right).isEqualTo(set(b1)));
		assertTrue(left.intersection(right).isEqualTo(set(n1)));
		// Equality ignores order but needs exactly the same members.
		assertTrue(left.isEqualTo(set(n1, b1)));
		assertFalse(left.isEqualTo(right));
		assertFalse(left.isEqualTo(set(b1)));
	}

	@Test
	public void resourceFilters() {
		URI books = res.getURI(), other = URI.createURI("mem:/nsx/other.xmi");
		IResourceFilter namespace = new NameSpaceResourceFilter(URI.createURI("mem:/ns/"));
		assertTrue(namespace.select(books));
		assertFalse(namespace.select(other));
		// Without a trailing slash the namespace still covers mem:/ns/books.xmi.
		assertTrue(new NameSpaceResourceFilter(URI.createURI("mem:/ns")).select(books));
		// mem:/n shares only characters with mem:/ns and does not cover books.xmi, so matching is
		// by whole path segments.
		assertFalse(new NameSpaceResourceFilter(URI.createURI("mem:/n")).select(books));

		IResourceFilter enumerated = new EnumeratedResourceFilter(Collections.singleton(res));
		assertTrue(enumerated.select(books));
		// lib.ecore is under the namespace but is not among the enumerated resources.
		assertFalse(enumerated.select(URI.createURI("mem:/ns/lib.ecore")));

		Set<IResourceFilter> both = new HashSet<IResourceFilter>(Arrays.asList(namespace, enumerated));
		assertTrue(new CompositeResourceFilter(both).select(books));
		// The composite selects only URIs that every member filter selects: lib.ecore passes the
		// namespace filter but not the enumerated one.
		assertFalse(new CompositeResourceFilter(both).select(URI.createURI("mem:/ns/lib.ecore")));
		// An empty composite selects everything, even a URI outside the namespace.
		assertTrue(new CompositeResourceFilter(Collections.<IResourceFilter>emptySet()).select(other));
	}

	@Test
	public void traceTypeFilterAndArtifacts() {
		final TTrace traceType = (TTrace) EcoreUtil.create(TcorePackage.eINSTANCE.getTTrace());
		traceType.setName("BookTrace");
		pkg.getEClassifiers().add(traceType);
		AbstractTraceTypeFilter filter = new AbstractTraceTypeFilter() {
			protected boolean selectType(TTrace type) {
				return type == traceType;
			}
		};
		// An instance of the trace type is selected, because selectType accepts that type.
		assertTrue(filter.select(EcoreUtil.create(traceType)));
		TReference books = (TReference) EcoreUtil.create(TcorePackage.eINSTANCE.getTReference());
		books.setName("books");
		books.setEType(book);
		books.setUpperBound(-1);
		traceType.getEStructuralFeatures().add(books);
		EObject trace = EcoreUtil.create(traceType);
		trace.eSet(books, Arrays.asList(b1, n1));
		// A trace's artifacts are the elements its references hold, here b1 and n1 from the
		// many-valued books reference.
		assertEquals(set(b1, n1).getObjects(), new TraceSet(Collections.singleton(trace)).getArtifacts());
		try {
			filter.select(b1);
			throw new AssertionError();
		} catch (RuntimeException e) {
			// Elements that are not traces make the filter throw, with a message naming the
			// element.
			assertEquals("Element is not a trace: " + b1, e.getMessage());
		}
	}
}
