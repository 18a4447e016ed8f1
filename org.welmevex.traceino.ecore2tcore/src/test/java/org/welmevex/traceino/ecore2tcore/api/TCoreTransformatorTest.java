/*
 * Builds a small traced Ecore package and a dynamic model that applies trace roles to it, then
 * runs TCoreTransformator into a tcore resource. The first test saves the result and reloads it in
 * a fresh resource set. It then reads the trace class, its references, constraints and directions
 * back through TraceinoUtil. The second test points the plugin's platform URI at an empty folder
 * and expects an error, with the target resource left as it was. Both tests share the global XMI
 * factory registration and the tcore package initialisation done once before them.
 */
package org.welmevex.traceino.ecore2tcore.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.URIConverter;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.welmevex.model.tcore.TDirection;
import org.welmevex.model.tcore.TReference;
import org.welmevex.model.tcore.TTrace;
import org.welmevex.model.tcore.TcorePackage;
import org.welmevex.traceino.core.api.util.TraceinoUtil;

/**
 * Runs the Ecore2Tcore transformation on a plain class path. The trace application metamodel lives in
 * the UI part, which depends on this one, so the test builds a model of the same shape (class and
 * feature names) that the transformation reads.
 */
public class TCoreTransformatorTest {

	private static final EcoreFactory F = EcoreFactory.eINSTANCE;

	/**
	 * As a per-method rule, each test gets its own empty folder, so the tests do not share files.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void registerFactories() {
		// Both tests use plain ResourceSetImpl instances with no factories of their own, so every
		// file extension falls back to this global XMI entry.
		Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap().put("*", new XMIResourceFactoryImpl());
		// Reading eINSTANCE initialises the generated tcore package and registers it globally. The
		// fresh resource set can then create TTrace, TReference and TDirection objects when
		// loading the result.
		TcorePackage.eINSTANCE.getName();
	}

	@Test
	public void transformsApplicationModelIntoTraceMetamodelReadBackThroughTraceinoUtil() throws Exception {
		ResourceSet rs = new ResourceSetImpl();
		// traced model: Satisfy links a Requirement to Components
		EPackage req = F.createEPackage();
		req.setName("req");
		req.setNsURI("http://req");
		EClass requirement = eClass(req, "Requirement");
		EClass component = eClass(req, "Component");
		EClass satisfy = eClass(req, "Satisfy");
		// The bounds 1..1 and 0..* are what the transformed references are later expected to copy.
		EReference toRequirement = reference(satisfy, "requirement", requirement, 1, 1);
		EReference toComponents = reference(satisfy, "components", component, 0, -1);
		Resource model = rs.createResource(uri("req.ecore"));
		model.getContents().add(req);
		// The traced package is saved so the tcore file can refer to Requirement by file URI and
		// the fresh set can resolve it.
		model.save(null);

		// application model: Satisfy as trace, both references, an EVL constraint, a sub-direction
		EPackage ta = applicationMetamodel();
		EObject app = create(ta, "TraceModelApplication");
		EObject down = create(ta, "TraceDirection", "name", "downstream");
		// sub names down as its parent, and both are added to the application's directions in
		// parent-then-child order.
		EObject sub = create(ta, "TraceDirection", "name", "satisfaction", "parentDirection", down);
		list(app, "directions").addAll(List.of(down, sub));
		EObject trace = create(ta, "TraceApplication", "appliedTo", satisfy, "description", "requirement satisfied");
		list(app, "traceApplications").add(trace);
		EObject evl = create(ta, "TraceConstraint", "lang", "EVL", "value", "self.name <> ''");
		// Only the requirement reference gets a constraint and a direction. The components
		// reference below gets neither, so the expected null constraint can be checked.
		list(trace, "traceReferenceApplications").add(create(ta, "TraceReferenceApplication", "appliedTo", toRequirement, "constraint", evl, "direction", sub));
		list(trace, "traceReferenceApplications").add(create(ta, "TraceReferenceApplication", "appliedTo", toComponents));
		// The application resource is never saved; the transformation reads it from memory.
		Resource appResource = rs.createResource(uri("req.traceapplication"));
		appResource.getContents().add(app);

		Resource tcore = rs.createResource(uri("req.tcore.ecore"));
		tcore.getContents().add(F.createEPackage()); // an earlier run's result is replaced
		Diagnostic result = TCoreTransformator.transform(appResource, tcore);
		// The diagnostic's message is passed as the assertion text, so a failed run shows why.
		assertEquals(result.getMessage(), Diagnostic.OK, result.getSeverity());
		tcore.save(null);

		ResourceSet fresh = new ResourceSetImpl();
		List<EObject> contents = fresh.getResource(uri("req.tcore.ecore"), true).getContents();
		// The expected layout is the generated package, then the two directions in the order down,
		// sub.
		assertEquals(3, contents.size());
		EPackage tracePackage = (EPackage) contents.get(0);
		// The trace package's nsURI is expected to be the traced package's nsURI with "/trace"
		// appended.
		assertEquals("http://req/trace", tracePackage.getNsURI());
		assertEquals("downstream", ((TDirection) contents.get(1)).getName());
		assertEquals("satisfaction", ((TDirection) contents.get(2)).getName());
		TTrace tTrace = (TTrace) tracePackage.getEClassifier("Satisfy");
		// The TraceApplication's description is expected to end up as the trace class's
		// documentation annotation.
		assertEquals("requirement satisfied", EcoreUtil.getDocumentation(tTrace));
		assertEquals(2, TraceinoUtil.getAllTraceReferences(tTrace).size());

		EClass loadedRequirement = (EClass) ((EPackage) fresh.getResource(uri("req.ecore"), true).getContents().get(0)).getEClassifier("Requirement");
		Set<TReference> toRequirements = TraceinoUtil.getTraceReferencesOfType(tTrace, loadedRequirement);
		assertEquals(1, toRequirements.size());
		TReference tReference = toRequirements.iterator().next();
		assertEquals("requirement", tReference.getName());
		// assertSame holds because the tcore reference's type and loadedRequirement are resolved
		// within the same fresh resource set.
		assertSame(loadedRequirement, tReference.getEType());
		assertEquals(1, tReference.getLowerBound());
		// The constraint is stored so that parseConstraint gives back the TraceConstraint's lang
		// and value.
		assertEquals("EVL", TraceinoUtil.parseConstraint(tReference.getConstraint()).getLanguage());
		assertEquals("self.name <> ''", TraceinoUtil.parseConstraint(tReference.getConstraint()).getValue());
		TReference tComponents = (TReference) tTrace.getEStructuralFeature("components");
		assertEquals(-1, tComponents.getUpperBound());
		assertEquals(null, tComponents.getConstraint());

		// A dynamic instance of the reloaded trace class checks that a description feature can be
		// found on it and written and read back.
		EObject link = EcoreUtil.create(tTrace);
		link.eSet(TraceinoUtil.getTraceDescriptionFeature(link), "checked");
		assertEquals("checked", TraceinoUtil.getTraceDescription(link));
	}

	@Test
	public void transformationUriNamingNoFileGivesErrorAndLeavesTargetUntouched() throws Exception {
		URI plugin = URI.createURI("platform:/plugin/org.welmevex.traceino.ecore2tcore/");
		// Maps the transformation plugin's platform URI onto this test's empty temporary folder,
		// so nothing that the transformation looks up under that plugin exists.
		URIConverter.URI_MAP.put(plugin, URI.createFileURI(tmp.getRoot().getAbsolutePath() + "/"));
		try {
			ResourceSet rs = new ResourceSetImpl();
			Resource appResource = rs.createResource(uri("a.traceapplication"));
			// The application model is empty and is never saved.
			appResource.getContents().add(create(applicationMetamodel(), "TraceModelApplication"));
			Resource tcore = rs.createResource(uri("a.tcore.ecore"));
			EPackage previous = F.createEPackage();
			tcore.getContents().add(previous);

			Diagnostic result = TCoreTransformator.transform(appResource, tcore);
			assertEquals(Diagnostic.ERROR, result.getSeverity());
			// The earlier package must still be the only content, so the target is not cleared
			// when the transformation fails.
			assertEquals(Collections.singletonList(previous), tcore.getContents());
		} finally {
			// URI_MAP is global and static, so the mapping is removed even when an assertion
			// fails; otherwise it would affect later tests.
			URIConverter.URI_MAP.remove(plugin);
		}
	}

	private URI uri(String name) {
		return URI.createFileURI(new File(tmp.getRoot(), name).getAbsolutePath());
	}

	private static EClass eClass(EPackage p, String name) {
		EClass c = F.createEClass();
		c.setName(name);
		p.getEClassifiers().add(c);
		return c;
	}

	/**
	 * An upper bound of -1 means unbounded. The new reference becomes the last feature of owner.
	 */
	private static EReference reference(EClass owner, String name, EClass type, int lower, int upper) {
		EReference r = F.createEReference();
		r.setName(name);
		r.setEType(type);
		r.setLowerBound(lower);
		r.setUpperBound(upper);
		owner.getEStructuralFeatures().add(r);
		return r;
	}

	/** The trace application metamodel's classes and the features the transformation reads. */
	private static EPackage applicationMetamodel() {
		EPackage p = F.createEPackage();
		p.setName("traceapplication");
		p.setNsURI("http:///traceapplication.ecore");
		EClass model = eClass(p, "TraceModelApplication");
		EClass trace = eClass(p, "TraceApplication");
		EClass ref = eClass(p, "TraceReferenceApplication");
		EClass constraint = eClass(p, "TraceConstraint");
		EClass direction = eClass(p, "TraceDirection");
		// traceApplications, directions and constraint are containments, so those objects are
		// stored inside their owner. appliedTo, direction and parentDirection are plain cross
		// references.
		reference(model, "traceApplications", trace, 0, -1).setContainment(true);
		reference(model, "directions", direction, 0, -1).setContainment(true);
		for (EClass c : List.of(trace, ref)) {
			// Typed EObject so that appliedTo can point at an EClass, such as Satisfy, and at an
			// EReference, such as requirement.
			reference(c, "appliedTo", EcorePackage.Literals.EOBJECT, 0, 1);
			reference(c, "constraint", constraint, 0, 1).setContainment(true);
		}
		attribute(trace, "description");
		reference(trace, "traceReferenceApplications", ref, 0, -1).setContainment(true);
		reference(ref, "direction", direction, 0, 1);
		attribute(constraint, "lang");
		attribute(constraint, "value");
		attribute(direction, "name");
		reference(direction, "parentDirection", direction, 0, 1);
		return p;
	}

	private static void attribute(EClass owner, String name) {
		EAttribute a = F.createEAttribute();
		a.setName(name);
		a.setEType(EcorePackage.Literals.ESTRING);
		owner.getEStructuralFeatures().add(a);
	}

	/**
	 * features alternates feature names and values. An odd count makes the last features[i + 1] go
	 * out of bounds.
	 */
	private static EObject create(EPackage p, String className, Object... features) {
		EObject o = EcoreUtil.create((EClass) p.getEClassifier(className));
		for (int i = 0; i < features.length; i += 2) {
			o.eSet(o.eClass().getEStructuralFeature((String) features[i]), features[i + 1]);
		}
		return o;
	}

	@SuppressWarnings("unchecked")
	private static List<EObject> list(EObject o, String feature) {
		return (List<EObject>) o.eGet(o.eClass().getEStructuralFeature(feature));
	}
}
