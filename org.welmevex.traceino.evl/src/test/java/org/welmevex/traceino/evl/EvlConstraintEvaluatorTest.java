/*
 * Builds a small dynamic package holding a Book class with an integer pages attribute, and places
 * Book objects in an in-memory resource. The first test gets an EVL evaluator through the factory
 * and checks which elements satisfy a body. It also checks that the caller's resource set keeps
 * its own factories and that a body can be read back. The other tests expect a
 * ConstraintEvaluationException for a body that does not parse and for an empty body. JUnit builds
 * a new instance for each test, so the Shelf class that one test adds never reaches the others.
 */
package org.welmevex.traceino.evl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.junit.Test;
import org.welmevex.traceino.core.api.evaluation.constraint.ConstraintEvaluationException;
import org.welmevex.traceino.core.api.evaluation.constraint.ConstraintEvaluatorFactory;
import org.welmevex.traceino.core.api.evaluation.constraint.IConstraintEvaluator;
import org.welmevex.traceino.core.api.evaluation.constraint.IExpression;

public class EvlConstraintEvaluatorTest {

	/**
	 * Instance fields, rebuilt for each test by the constructor, so a package changed by one test
	 * stays private to it.
	 */
	private final EClass book = EcoreFactory.eINSTANCE.createEClass();

	private final EAttribute pages = EcoreFactory.eINSTANCE.createEAttribute();

	public EvlConstraintEvaluatorTest() {
		EPackage pkg = EcoreFactory.eINSTANCE.createEPackage();
		pkg.setName("lib");
		pkg.setNsURI("http://test/lib");
		book.setName("Book");
		pages.setName("pages");
		pages.setEType(EcorePackage.Literals.EINT);
		book.getEStructuralFeatures().add(pages);
		pkg.getEClassifiers().add(book);
	}

	/** A resource in a resource set whose registry knows the test package, as an editor's would. */
	private Resource resource() {
		// Mapping the nsURI in the set's own registry lets the evaluator find the Book package
		// without a global registration.
		ResourceSet rs = new ResourceSetImpl();
		rs.getPackageRegistry().put(book.getEPackage().getNsURI(), book.getEPackage());
		// The resource lives only in memory under a mem URI and is never saved.
		Resource res = new ResourceImpl(URI.createURI("mem:/books.xmi"));
		rs.getResources().add(res);
		return res;
	}

	private EObject book(Resource res, int count) {
		EObject b = EcoreUtil.create(book);
		b.eSet(pages, count);
		res.getContents().add(b);
		return b;
	}

	@Test
	public void evaluatesBodyOnEachElement() throws Exception {
		// The registration passes null properties, and the evaluator is then fetched by its
		// language constant rather than created directly.
		ConstraintEvaluatorFactory.getInstance().registerImplementation(new EvlConstraintEvaluator(), null);
		IConstraintEvaluator evaluator = ConstraintEvaluatorFactory.getInstance().createEvaluator(IConstraintEvaluator.LANG_EVL);
		Resource res = resource();
		EClass shelf = EcoreFactory.eINSTANCE.createEClass();
		shelf.setName("Shelf");
		book.getEPackage().getEClassifiers().add(shelf);
		EObject aShelf = EcoreUtil.create(shelf);
		res.getContents().add(aShelf);
		// elements of another type are skipped
		List<EObject> books = Arrays.asList(book(res, 300), aShelf, book(res, 20));

		// The registry is captured before evaluating so that assertSame can check that evaluation
		// leaves the same object in place.
		Resource.Factory.Registry factories = res.getResourceSet().getResourceFactoryRegistry();
		IExpression expr = evaluator.createExpression(book, "self.pages > 100");
		assertEquals(Arrays.asList(true, false), evaluator.evaluateExpression(expr, books, true));
		// the caller's resource set keeps its own resource factories
		assertSame(factories, res.getResourceSet().getResourceFactoryRegistry());
		// Reading the stored expression back is expected to return exactly the body that was
		// given.
		assertEquals("self.pages > 100", expr.parseBodyExpression(expr.getExpression()));
		// a colon in the body stays
		expr.setBodyExpression("self.name.startsWith('REQ:')");
		assertEquals("self.name.startsWith('REQ:')", expr.parseBodyExpression(expr.getExpression()));
	}

	@Test
	public void reportsParseProblems() throws Exception {
		EvlConstraintEvaluator evaluator = new EvlConstraintEvaluator();
		Resource res = resource();
		try {
			// "self.pages >" has no right operand. fail() runs only if no exception is thrown.
			evaluator.evaluateExpression(evaluator.createExpression(book, "self.pages >"), book(res, 1), false);
			fail();
		} catch (ConstraintEvaluationException e) {
			assertTrue(e.getProblems().length > 0);
			// The first problem text is expected to start with a tab and the line number of the
			// error.
			assertTrue(e.getProblems()[0].getProblem().startsWith("\tLine 1: "));
		}
	}

	@Test(expected = ConstraintEvaluationException.class)
	public void rejectsEmptyBody() throws Exception {
		// An empty body is expected to be rejected when the expression is created, before any
		// evaluation.
		new EvlConstraintEvaluator().createExpression(book, "");
	}
}
