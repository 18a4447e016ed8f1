package org.welmevex.traceino.ocl.topcased;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.ocl.ParserException;
import org.junit.Test;
import org.welmevex.traceino.core.api.evaluation.constraint.ConstraintEvaluationException;
import org.welmevex.traceino.core.api.evaluation.constraint.ConstraintEvaluatorFactory;
import org.welmevex.traceino.core.api.evaluation.constraint.IConstraintEvaluator;
import org.welmevex.traceino.core.api.evaluation.constraint.IExpression;

public class TopcasedOCLConstraintEvaluatorTest {

    private final EClass book = EcoreFactory.eINSTANCE.createEClass();

    private final EAttribute pages = EcoreFactory.eINSTANCE.createEAttribute();

    /**
     * Book must belong to a package with a name and nsURI, because the expected full text names
     * the nsURI as MainModel and a later body refers to the class as lib::Book.
     */
    public TopcasedOCLConstraintEvaluatorTest() {
        EPackage pkg = EcoreFactory.eINSTANCE.createEPackage();
        pkg.setName("lib");
        pkg.setNsURI("http://test/lib");
        book.setName("Book");
        pages.setName("pages");
        pages.setEType(EcorePackage.Literals.EINT);
        book.getEStructuralFeatures().add(pages);
        pkg.getEClassifiers().add(book);
    }

    /**
     * The class is dynamic, so instances are made reflectively and pages is set through eSet with
     * the int autoboxed.
     */
    private EObject book(int count) {
        EObject b = EcoreUtil.create(book);
        b.eSet(pages, count);
        return b;
    }

    @Test
    public void evaluatesBodyOnEachElement() throws Exception {
        // The evaluator is registered on the singleton factory before being looked up by language,
        // and the registration stays in the factory after this test.
        ConstraintEvaluatorFactory.getInstance().registerImplementation(new TopcasedOCLConstraintEvaluator(), null);
        IConstraintEvaluator evaluator = ConstraintEvaluatorFactory.getInstance().createEvaluator(IConstraintEvaluator.LANG_OCL);
        IExpression expr = evaluator.createExpression(book, "self.pages > 100");
        // The full text is a MainModel header with the package nsURI, a blank line, then "context
        // Book inv:" followed by the body.
        assertEquals("MainModel : http://test/lib\n\ncontext Book inv: self.pages > 100", expr.getExpression());
        // With the threshold of 100, book(300) gives true and book(20) gives false, and results
        // come back in the order of the input list.
        assertEquals(Arrays.asList(true, false), evaluator.evaluateExpression(expr, Arrays.asList(book(300), book(20)), false));
        // parseBodyExpression strips the header and context back to the bare body; after
        // setBodyExpression the full text is rebuilt, so parsing it again yields the new body.
        assertEquals("self.pages > 100", expr.parseBodyExpression(expr.getExpression()));
        expr.setBodyExpression("self.oclIsKindOf(lib::Book)");
        assertEquals("self.oclIsKindOf(lib::Book)", expr.parseBodyExpression(expr.getExpression()));
    }

    @Test
    public void bodyThatDoesNotParseReportsItsProblem() throws Exception {
        TopcasedOCLConstraintEvaluator evaluator = new TopcasedOCLConstraintEvaluator();
        try {
            // The body lacks a right operand after ">". The test only requires that creating or
            // evaluating it fails with a ConstraintEvaluationException whose cause is a
            // ParserException with a non-empty message.
            evaluator.evaluateExpression(evaluator.createExpression(book, "self.pages >"), book(1), false);
            fail();
        } catch (ConstraintEvaluationException e) {
            assertTrue(e.getCause() instanceof ParserException);
            assertTrue(e.getCause().getMessage().length() > 0);
        }
    }

    @Test(expected = ConstraintEvaluationException.class)
    public void rejectsEmptyBody() throws Exception {
        // An empty body must already fail in createExpression, with no evaluation involved.
        new TopcasedOCLConstraintEvaluator().createExpression(book, "");
    }
}
