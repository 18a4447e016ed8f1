/*
 * Exercises registerImplementation and lookup on four factory singletons. It looks up constraint
 * evaluators by language and viewers by file extension, with an ANY_EXTENSION fallback. It
 * searches ModelElementBrowserFactory by properties and finds tool adapters by tool name. The
 * nested classes are empty stubs, and the tests only compare their identity or class.
 */
package org.welmevex.traceino.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.junit.Test;
import org.welmevex.traceino.core.api.browsing.ModelElementBrowserFactory;
import org.welmevex.traceino.core.api.editor.AbstractModelEditor;
import org.welmevex.traceino.core.api.editor.DefaultModelEditor;
import org.welmevex.traceino.core.api.editor.ToolAdapterFactory;
import org.welmevex.traceino.core.api.evaluation.constraint.ConstraintEvaluatorFactory;
import org.welmevex.traceino.core.api.evaluation.constraint.IConstraintEvaluator;
import org.welmevex.traceino.core.api.evaluation.constraint.IExpression;
import org.welmevex.traceino.core.api.model.AbstractModelElementViewer;
import org.welmevex.traceino.core.api.model.ModelElementViewerFactory;

/**
 * Registration through registerImplementation and lookup through the factories (the singletons keep
 * their registrations for the whole test run).
 */
public class FactoriesTest {

    /**
     * The bodies are empty because the viewer lookup test only compares classes.
     */
    public static class UmlViewer extends AbstractModelElementViewer {
        public void createContents() {
        }

        public void showElement(EObject element) {
        }
    }

    /**
     * A separate subclass lets getClass tell the fallback registration apart from the "uml" one.
     */
    public static class AnyViewer extends UmlViewer {
    }

    /**
     * Returns null everywhere except getLanguage, which gives "TEST"; the browser search test also
     * uses it as a plain registered object.
     */
    static class TestEvaluator implements IConstraintEvaluator {
        public IExpression createExpression(EClass contextClass, String body) {
            return null;
        }

        public Object parseExpression(IExpression expression) {
            return null;
        }

        public List<Object> evaluateExpression(IExpression expression, EObject context, boolean failIfOffline) {
            return null;
        }

        public List<Object> evaluateExpression(IExpression expression, List<EObject> context, boolean failIfOffline) {
            return null;
        }

        public String getEditorID() {
            return null;
        }

        public String getLanguage() {
            return "TEST";
        }
    }

    @Test
    public void constraintEvaluatorIsFoundByLanguage() {
        ConstraintEvaluatorFactory factory = ConstraintEvaluatorFactory.getInstance();
        TestEvaluator evaluator = new TestEvaluator();
        // It is registered under the name "Test" but looked up as "TEST", the value getLanguage
        // returns.
        factory.registerImplementation(evaluator, Collections.<String, Object>singletonMap(IConstraintEvaluator.PROP_NAME, "Test"));
        assertSame(evaluator, factory.createEvaluator("TEST"));
        assertTrue(factory.getAvailableLanguages().contains("TEST"));
        try {
            // fail() throws an AssertionError, which is not a RuntimeException, so the catch below
            // does not swallow it when no exception is thrown.
            factory.createEvaluator("UNKNOWN");
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().contains("No constraint evaluator for language UNKNOWN"));
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void constraintEvaluatorNeedsALanguage() {
        ConstraintEvaluatorFactory.getInstance().createEvaluator(null);
    }

    @Test
    public void viewerIsFoundByExtensionOrFallsBackToAny() {
        ModelElementViewerFactory factory = ModelElementViewerFactory.getInstance();
        factory.registerImplementation(new UmlViewer(), Collections.<String, Object>singletonMap(AbstractModelElementViewer.PROP_FILE_EXTENSION, "uml"));
        factory.registerImplementation(new AnyViewer(), Collections.<String, Object>singletonMap(AbstractModelElementViewer.PROP_FILE_EXTENSION, ModelElementViewerFactory.ANY_EXTENSION));

        // Each lookup compares the class of the returned viewer with the class that was registered
        // for that extension.
        assertSame(UmlViewer.class, factory.createViewer("uml").getClass());
        // Nothing is registered for "reqif" here, so the ANY_EXTENSION registration is used; the
        // same happens for a null extension on the next line.
        assertSame(AnyViewer.class, factory.createViewer("reqif").getClass());
        assertSame(AnyViewer.class, factory.createViewer(null).getClass());
    }

    @Test
    public void searchFindsOnlyRegistrationsMatchingEveryProperty() {
        ModelElementBrowserFactory factory = ModelElementBrowserFactory.getInstance();
        TestEvaluator ocl = new TestEvaluator();
        TestEvaluator evl = new TestEvaluator();
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("tool", "editor");
        props.put("lang", "OCL");
        // A copy is registered so that changing lang to EVL afterwards does not alter ocl's
        // properties.
        factory.registerImplementation(ocl, new HashMap<String, Object>(props));
        props.put("lang", "EVL");
        factory.registerImplementation(evl, props);
        // The search uses tool=editor and lang=EVL; ocl matches tool but differs in lang, so only
        // evl is returned.
        assertEquals(Collections.singleton(evl), factory.getAllExplicitlyRegisteredImplementations(TestEvaluator.class, props));
    }

    @Test
    public void toolAdapterIsFoundByToolName() {
        ToolAdapterFactory factory = ToolAdapterFactory.getInstance();
        // An anonymous subclass gives a distinct instance, so the assertSame lookup can identify
        // it.
        DefaultModelEditor editor = new DefaultModelEditor() {
        };
        factory.registerImplementation(editor, Collections.<String, Object>singletonMap(AbstractModelEditor.PROP_TOOL_NAME, "TestTool"));
        // The installed editors are returned as a map keyed by the PROP_TOOL_NAME value they were
        // registered with.
        assertSame(editor, factory.getInstalledModelEditors().get("TestTool"));
    }
}
