/*
 * Builds the metamodels and models in memory, saves them to a temporary folder, and reloads them
 * into a second resource set before any test runs. Every test then works on the reloaded objects,
 * so references between the four files resolve through file URIs. The resources, the three traces
 * and the trace type are shared static state. A test that changes the metamodel, as
 * traceCompleteness does with a lower bound, sets the old value back. The tests check what
 * TraceinoUtil answers on trace detection, completeness, labels, links, reference lookup by type,
 * constraint parsing and metamodel matching.
 */
package org.welmevex.traceino.core.api.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.impl.EcoreResourceFactoryImpl;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.eclipse.swt.widgets.Display;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.welmevex.model.tcore.TReference;
import org.welmevex.model.tcore.TTrace;
import org.welmevex.model.tcore.TcorePackage;
import org.welmevex.traceino.core.api.FactoriesTest;
import org.welmevex.traceino.core.api.model.AbstractModelElementViewer;
import org.welmevex.traceino.core.api.model.DefaultModelLabelProvider;
import org.welmevex.traceino.core.api.model.ModelElementViewerFactory;

/**
 * A domain metamodel (lib.ecore: Book, Novel extends Book, Author), a trace metamodel
 * (traces.tcore.ecore: the TTrace BookAuthorTrace with the TReferences book and author and a
 * tdescription attribute) and models of both, saved and loaded again in a fresh resource set.
 */
public class TraceinoUtilTest {

    /**
     * As a class rule, the folder exists before saveAndLoad writes into it and is removed only
     * after the last test, so the saved files stay readable by every test.
     */
    @ClassRule
    public static TemporaryFolder dir = new TemporaryFolder();

    private static Resource lib, traceMetamodel, books, traces;

    /**
     * Holds the in-memory TTrace while saveAndLoad builds the trace metamodel, because tReference
     * adds features to whatever this field holds. At the end of setup it is replaced by the
     * reloaded TTrace.
     */
    private static TTrace traceType;

    /**
     * complete is the trace with books b1 and b2 and author a1. incomplete has only book b3 and no
     * author. described has no references and only a tdescription value.
     */
    private static EObject complete, incomplete, described, b1, b3, a1;

    private static ResourceSet newResourceSet() {
        ResourceSet rs = new ResourceSetImpl();
        // Files ending in .ecore, which includes traces.tcore.ecore, use the Ecore factory. The
        // "*" entry lets books.xmi and model.traces fall back to XMI.
        rs.getResourceFactoryRegistry().getExtensionToFactoryMap().put("ecore", new EcoreResourceFactoryImpl());
        rs.getResourceFactoryRegistry().getExtensionToFactoryMap().put("*", new XMIResourceFactoryImpl());
        return rs;
    }

    private static URI uri(String name) {
        // Equal names give equal absolute file URIs in every resource set, which is what lets
        // saved cross-file references resolve after reloading.
        return URI.createFileURI(new File(dir.getRoot(), name).getAbsolutePath());
    }

    private static EClass eClass(EPackage pkg, String name) {
        EClass c = EcoreFactory.eINSTANCE.createEClass();
        c.setName(name);
        pkg.getEClassifiers().add(c);
        return c;
    }

    private static EPackage ePackage(String name) {
        EPackage pkg = EcoreFactory.eINSTANCE.createEPackage();
        pkg.setName(name);
        pkg.setNsPrefix(name);
        // This nsURI is the key saveAndLoad and elementLinkedByTrace register the loaded packages
        // under, so the two strings must stay in step.
        pkg.setNsURI("http://test/" + name);
        return pkg;
    }

    /**
     * Every reference gets lower bound 1, and an upper bound of -1 means unbounded. The reference
     * is appended to the current traceType, so that field must be set before the call.
     */
    private static TReference tReference(String name, EClass type, int upper, String constraint) {
        TReference ref = (TReference) EcoreUtil.create(TcorePackage.eINSTANCE.getTReference());
        ref.setName(name);
        ref.setEType(type);
        ref.setLowerBound(1);
        ref.setUpperBound(upper);
        ref.setConstraint(constraint);
        traceType.getEStructuralFeatures().add(ref);
        return ref;
    }

    /**
     * The type must have a feature called "name". For Author this is the copied attribute.
     */
    private static EObject named(Resource res, EClass type, String name) {
        EObject o = EcoreUtil.create(type);
        o.eSet(type.getEStructuralFeature("name"), name);
        res.getContents().add(o);
        return o;
    }

    @BeforeClass
    public static void saveAndLoad() throws Exception {
        ResourceSet rs = newResourceSet();
        EPackage libPkg = ePackage("lib");
        EClass book = eClass(libPkg, "Book");
        EAttribute name = EcoreFactory.eINSTANCE.createEAttribute();
        name.setName("name");
        name.setEType(EcorePackage.Literals.ESTRING);
        book.getEStructuralFeatures().add(name);
        // Novel adds nothing of its own. It exists so traceReferencesOfType can check that a
        // reference typed Book also matches a subclass.
        eClass(libPkg, "Novel").getESuperTypes().add(book);
        EClass author = eClass(libPkg, "Author");
        // A copy is needed because adding the same attribute object to Author would move it out of
        // Book, which contains it.
        author.getEStructuralFeatures().add(EcoreUtil.copy(name));
        Resource libRes = rs.createResource(uri("lib.ecore"));
        libRes.getContents().add(libPkg);

        EPackage tracePkg = ePackage("traces");
        traceType = (TTrace) EcoreUtil.create(TcorePackage.eINSTANCE.getTTrace());
        traceType.setName("BookAuthorTrace");
        tracePkg.getEClassifiers().add(traceType);
        // The constraint uses the "LANGUAGE:body" form that the parseConstraint test splits.
        tReference("book", book, -1, "OCL:self.name <> ''");
        tReference("author", author, 1, null);
        EAttribute description = EcoreFactory.eINSTANCE.createEAttribute();
        description.setName("tdescription");
        description.setEType(EcorePackage.Literals.ESTRING);
        traceType.getEStructuralFeatures().add(description);
        Resource traceMetaRes = rs.createResource(uri("traces.tcore.ecore"));
        traceMetaRes.getContents().add(tracePkg);

        Resource booksRes = rs.createResource(uri("books.xmi"));
        EObject book1 = named(booksRes, book, "b1"), book2 = named(booksRes, book, "b2"), book3 = named(booksRes, book, "b3");
        EObject author1 = named(booksRes, author, "a1");
        Resource tracesRes = rs.createResource(uri("model.traces"));
        EObject t1 = EcoreUtil.create(traceType);
        t1.eSet(traceType.getEStructuralFeature("book"), Arrays.asList(book1, book2));
        t1.eSet(traceType.getEStructuralFeature("author"), author1);
        EObject t2 = EcoreUtil.create(traceType);
        // With no author set, t2 misses the author reference's lower bound of 1 and serves as the
        // incomplete trace.
        t2.eSet(traceType.getEStructuralFeature("book"), Collections.singletonList(book3));
        EObject t3 = EcoreUtil.create(traceType);
        // This uses the in-memory attribute object, which is the same feature t3's class has
        // before saving.
        t3.eSet(description, "About b1");
        tracesRes.getContents().addAll(Arrays.asList(t1, t2, t3));
        // Saves lib.ecore, traces.tcore.ecore, books.xmi and model.traces, which are all the
        // resources created in this set.
        for (Resource r : rs.getResources()) {
            r.save(null);
        }

        ResourceSet loaded = newResourceSet();
        lib = loaded.getResource(uri("lib.ecore"), true);
        traceMetamodel = loaded.getResource(uri("traces.tcore.ecore"), true);
        // The packages are registered under their nsURIs before the two model files load, so the
        // objects in those files are created from these reloaded EPackages.
        loaded.getPackageRegistry().put("http://test/lib", lib.getContents().get(0));
        loaded.getPackageRegistry().put("http://test/traces", traceMetamodel.getContents().get(0));
        books = loaded.getResource(uri("books.xmi"), true);
        traces = loaded.getResource(uri("model.traces"), true);
        // The indices follow creation order: the traces t1, t2, t3, then the book elements b1, b2,
        // b3 at 0 to 2 and a1 at 3.
        complete = traces.getContents().get(0);
        incomplete = traces.getContents().get(1);
        described = traces.getContents().get(2);
        b1 = books.getContents().get(0);
        b3 = books.getContents().get(2);
        a1 = books.getContents().get(3);
        // From here on traceType is the reloaded class that the loaded traces are instances of.
        traceType = (TTrace) complete.eClass();
    }

    private static EClass libClass(String name) {
        return (EClass) ((EPackage) lib.getContents().get(0)).getEClassifier(name);
    }

    @Test
    public void traceCompleteness() {
        assertTrue(TraceinoUtil.isTrace(complete));
        assertFalse(TraceinoUtil.isTrace(b1));
        assertTrue(TraceinoUtil.isTraceComplete(complete));
        assertFalse(TraceinoUtil.isTraceComplete(incomplete));
        // lower bound 2
        TReference bookRef = TraceinoUtil.getTraceReferencesOfType(traceType, libClass("Book")).iterator().next();
        // complete has two books, so it still meets a lower bound of 2. incomplete has one, so it
        // falls short.
        bookRef.setLowerBound(2);
        assertTrue(TraceinoUtil.isTraceReferenceComplete(complete, bookRef));
        assertFalse(TraceinoUtil.isTraceReferenceComplete(incomplete, bookRef));
        // Restores the shared metamodel's bound so the other tests still see 1.
        bookRef.setLowerBound(1);
    }

    @Test(expected = RuntimeException.class)
    public void completenessOfANonTraceFails() {
        // b1 is a Book and not a trace, so the test expects a RuntimeException rather than a false
        // result.
        TraceinoUtil.isTraceComplete(b1);
    }

    @Test
    public void traceLabels() {
        // described has no referenced elements, so the label is expected to hold only the
        // description part.
        assertEquals("BookAuthorTrace (Description: About b1)", TraceinoUtil.getTraceLabel(described));

        // Makes sure an SWT display exists on this thread before the viewer registration and the
        // image lookup below.
        Display.getDefault();
        // The viewer is registered for the xmi extension, matching books.xmi, where the elements
        // that the trace labels show are stored.
        ModelElementViewerFactory.getInstance().registerImplementation(new FactoriesTest.UmlViewer(),
                Collections.<String, Object>singletonMap(AbstractModelElementViewer.PROP_FILE_EXTENSION, "xmi"));
        String label = TraceinoUtil.getTraceLabel(complete);
        // one element shown per reference, the reference name in plural
        assertTrue(label, label.startsWith("BookAuthorTrace ("));
        // The reference "book" appears as "Books", followed by two spaces and only the first
        // element. b2 is left out.
        assertTrue(label, label.contains("Books:  b1"));
        assertTrue(label, label.contains("Authors:  a1"));
        assertFalse(label, label.contains("b2"));
        // no separator next to an empty reference, whichever comes last
        assertEquals("BookAuthorTrace (Books:  b3)", TraceinoUtil.getTraceLabel(incomplete));
        // This trace is in no resource and has only its author reference set, so the empty book
        // reference comes first in the label.
        EObject authorOnly = EcoreUtil.create(traceType);
        authorOnly.eSet(traceType.getEStructuralFeature("author"), a1);
        assertEquals("BookAuthorTrace (Authors:  a1)", TraceinoUtil.getTraceLabel(authorOnly));
        // The expected label is the element's class name followed by its name.
        assertEquals("Book b1", TraceinoUtil.getElementLabel(b1, true, true));
        assertNotNull(new DefaultModelLabelProvider().getImage(complete));
    }

    @Test
    public void elementLinkedByTrace() {
        assertTrue(TraceinoUtil.isElementLinkedByTrace(complete, b1));
        assertFalse(TraceinoUtil.isElementLinkedByTrace(complete, b3));
        // incomplete has no author, so a1 must not count as linked.
        assertFalse(TraceinoUtil.isElementLinkedByTrace(incomplete, a1));
        // the same element loaded again in another resource set
        ResourceSet other = newResourceSet();
        // Only lib is registered, because books.xmi holds nothing but lib instances.
        other.getPackageRegistry().put("http://test/lib", lib.getContents().get(0));
        EObject otherB1 = other.getResource(books.getURI(), true).getContents().get(0);
        // otherB1 is a separate object loaded from the same file, and it is still expected to
        // count as linked, so the check cannot rest on object identity alone.
        assertTrue(TraceinoUtil.isElementLinkedByTrace(complete, otherB1));
    }

    @Test
    public void traceReferencesOfType() {
        TReference bookRef = TraceinoUtil.getTraceReferencesOfType(traceType, libClass("Book")).iterator().next();
        assertEquals("book", bookRef.getName());
        // Novel resolves to the same single book reference through its Book supertype.
        assertEquals(Collections.singleton(bookRef), TraceinoUtil.getTraceReferencesOfType(traceType, libClass("Novel")));
        assertEquals("author", TraceinoUtil.getTraceReferencesOfType(traceType, libClass("Author")).iterator().next().getName());
    }

    @Test
    public void parseConstraint() {
        TReference bookRef = TraceinoUtil.getTraceReferencesOfType(traceType, libClass("Book")).iterator().next();
        // "OCL:self.name <> ''" is expected to split at the first colon into language "OCL" and
        // body "self.name <> ''".
        ConstraintValueDescriptor c = TraceinoUtil.parseConstraint(bookRef.getConstraint());
        assertEquals("OCL", c.getLanguage());
        assertEquals("self.name <> ''", c.getValue());
        // Only the first colon splits the string, so the body keeps "a:b". The lowercase language
        // is returned as written.
        c = TraceinoUtil.parseConstraint("ocl:a:b");
        assertEquals("ocl", c.getLanguage());
        assertEquals("a:b", c.getValue());
        // With no colon there is no language, and the result is null.
        assertNull(TraceinoUtil.parseConstraint("no language"));
    }

    @Test
    public void modelInstanceOfMetaModel() {
        assertTrue(TraceinoUtil.isModelInstanceOfMetaModel(books, lib));
        assertFalse(TraceinoUtil.isModelInstanceOfMetaModel(books, traceMetamodel));
        assertTrue(TraceinoUtil.isModelInstanceOfMetaModel(traces, traceMetamodel));
        // The resource is created but never saved or filled, so it is empty, and it is expected
        // not to count as an instance of lib.
        assertFalse(TraceinoUtil.isModelInstanceOfMetaModel(newResourceSet().createResource(uri("empty.xmi")), lib));
    }
}
