/*
 * Writes a small repository to disk once and points the repository location property at it. It
 * then registers the EVL and OCL evaluators and the provider with their factories, and loads the
 * domain metamodel and both models through the repository helper. Every test reads these static
 * fields. State one test changes in the stored trace model is therefore seen by any test that runs
 * after it. Element positions such as m1 index 1 follow the order of roots in the written files.
 */
package org.welmevex.traceino.provider.welmevex.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.junit.BeforeClass;
import org.junit.Test;
import org.welmevex.core.lib.notification.INotificationListener;
import org.welmevex.core.lib.notification.NotificationListenerManager;
import org.welmevex.model.tcore.TReference;
import org.welmevex.model.tcore.TTrace;
import org.welmevex.traceino.core.api.evaluation.constraint.ConstraintEvaluationException;
import org.welmevex.traceino.core.api.evaluation.constraint.ConstraintEvaluatorFactory;
import org.welmevex.traceino.core.api.trace.support.TraceSupportProviderFactory;
import org.welmevex.traceino.evl.EvlConstraintEvaluator;
import org.welmevex.traceino.ocl.topcased.TopcasedOCLConstraintEvaluator;
import org.welmevex.traceino.query.set.api.DefaultObjectSet;

/**
 * The provider against a repository folder written here: a domain metamodel, two models of it, a
 * trace metamodel referring to the domain metamodel and a trace model linking a in m1 to c in m2.
 */
public class WelmeVexTraceSupportProviderTest {

	/**
	 * write prefixes this XML declaration to every file it stores.
	 */
	private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
	/**
	 * Namespaces every stored root declares: XMI, XML Schema instance for the xsi:type attributes,
	 * and Ecore for metamodel types.
	 */
	private static final String NS = " xmi:version=\"2.0\" xmlns:xmi=\"http://www.omg.org/XMI\""
			+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:ecore=\"http://www.eclipse.org/emf/2002/Ecore\"";
	/**
	 * Prefix for Ecore data type references; EString and EInt are appended to it in the domain
	 * metamodel.
	 */
	private static final String ECORE_TYPES = "http://www.eclipse.org/emf/2002/Ecore#//";

	private static File project;
	private static WelmeVexTraceSupportProvider provider;
	/**
	 * Loads in this class go through the resource set the helper returns from the user session.
	 */
	private static ExtendedRepositoryHelper helper = new ExtendedRepositoryHelper();
	private static EClass req;
	private static Resource m1, m2;

	private static void write(String name, String content) throws Exception {
		Files.writeString(new File(project, name).toPath(), HEAD + content);
	}

	@BeforeClass
	public static void writeRepository() throws Exception {
		File repo = new File("target/test-repository").getAbsoluteFile();
		project = new File(repo, "proj");
		project.mkdirs();
		System.setProperty("traceino.repository.dir", repo.getPath());
		// Domain metamodel: Req with a String name and an int prio, plus an empty class Note.
		write("domain.ecore", "<ecore:EPackage" + NS + " name=\"domain\" nsURI=\"http://test/domain\" nsPrefix=\"domain\">"
				+ "<eClassifiers xsi:type=\"ecore:EClass\" name=\"Req\">"
				+ "<eStructuralFeatures xsi:type=\"ecore:EAttribute\" name=\"name\" eType=\"ecore:EDataType " + ECORE_TYPES + "EString\"/>"
				+ "<eStructuralFeatures xsi:type=\"ecore:EAttribute\" name=\"prio\" eType=\"ecore:EDataType " + ECORE_TYPES + "EInt\"/>"
				+ "</eClassifiers><eClassifiers xsi:type=\"ecore:EClass\" name=\"Note\"/></ecore:EPackage>");
		// m1 has two Req roots, a with prio 1 at index 0 and b with prio 5 at index 1.
		write("m1.xmi", "<xmi:XMI" + NS + " xmlns:domain=\"http://test/domain\"><domain:Req name=\"a\" prio=\"1\"/>"
				+ "<domain:Req name=\"b\" prio=\"5\"/></xmi:XMI>");
		// In m2 the root element itself is Req c with prio 9, so it sits at index 0.
		write("m2.xmi", "<domain:Req" + NS + " xmlns:domain=\"http://test/domain\" name=\"c\" prio=\"9\"/>");
		// Trace metamodel: ReqTrace has a single-valued source and a many-valued target, both
		// typed by domain.ecore#//Req. The "EVL:" prefix of the target's constraint selects the
		// language for the body self.prio > 2. NoteTrace has one reference to Note. The relative
		// domain.ecore hrefs make the domain metamodel a dependency of this file.
		write("trace.tcore.ecore", "<ecore:EPackage" + NS + " xmlns:tcore=\"http://www.welmevex.org/tcore\" name=\"trace\""
				+ " nsURI=\"http://test/trace\" nsPrefix=\"trace\"><eClassifiers xsi:type=\"tcore:TTrace\" name=\"ReqTrace\">"
				+ "<eStructuralFeatures xsi:type=\"tcore:TReference\" name=\"source\" eType=\"ecore:EClass domain.ecore#//Req\"/>"
				+ "<eStructuralFeatures xsi:type=\"tcore:TReference\" name=\"target\" upperBound=\"-1\""
				+ " eType=\"ecore:EClass domain.ecore#//Req\" constraint=\"EVL:self.prio &gt; 2\"/></eClassifiers>"
				+ "<eClassifiers xsi:type=\"tcore:TTrace\" name=\"NoteTrace\"><eStructuralFeatures xsi:type=\"tcore:TReference\""
				+ " name=\"note\" eType=\"ecore:EClass domain.ecore#//Note\"/></eClassifiers></ecore:EPackage>");
		// One stored ReqTrace linking a (m1 root 0) as source to c (the m2 root) as target.
		write("links.trace", "<trace:ReqTrace" + NS + " xmlns:trace=\"http://test/trace\">"
				+ "<source href=\"m1.xmi#/0\"/><target href=\"m2.xmi#/\"/></trace:ReqTrace>");

		provider = new WelmeVexTraceSupportProvider();
		ConstraintEvaluatorFactory.getInstance().registerImplementation(new EvlConstraintEvaluator(), null);
		ConstraintEvaluatorFactory.getInstance().registerImplementation(new TopcasedOCLConstraintEvaluator(), null);
		TraceSupportProviderFactory.getInstance().registerImplementation(provider, null);
		// The domain metamodel is checked out as a metamodel, so its package is registered by
		// nsURI in the session resource set; without that, the domain:Req elements of m1 and m2
		// could not be read.
		Resource domain = helper.checkOutMetaModelWithDependencies(URI.createURI("http://proj/domain.ecore"));
		// Fragment path //Req picks the classifier named Req in the root package.
		req = (EClass) domain.getEObject("//Req");
		m1 = helper.loadModel(URI.createURI("http://proj/m1.xmi"));
		m2 = helper.loadModel(URI.createURI("http://proj/m2.xmi"));
	}

	/**
	 * Index into the model's root list, matching the order of roots in the written files.
	 */
	private static EObject req(Resource model, int index) {
		return model.getContents().get(index);
	}

	/**
	 * Exactly one trace type refers to Req, because NoteTrace refers only to Note.
	 */
	private static TTrace reqTrace() throws Exception {
		TTrace[] links = provider.getTraceLinks(req);
		assertEquals(1, links.length);
		return links[0];
	}

	@Test
	public void traceLinksOfTypeComeFromTraceMetaModelsReferringToItsMetaModel() throws Exception {
		TTrace link = reqTrace();
		assertEquals("ReqTrace", link.getName());
		assertEquals(URI.createURI("http://proj/trace.tcore.ecore"), link.eResource().getURI());
		assertTrue(provider.isTraceMetaModel(link.eResource().getURI()));
		// The trace metamodel's own root package class is not referred to by any trace type, so it
		// yields no links.
		assertEquals(0, provider.getTraceLinks(EcoreUtil.getRootContainer(link).eClass()).length);
		EClass note = (EClass) req.getEPackage().getEClassifier("Note");
		// Req is passed twice, yet the result holds one link per trace type, NoteTrace first, in
		// the order asserted here.
		assertArrayEquals(new TTrace[] { provider.getTraceLinks(note)[0], link },
				provider.getTraceLinks(new EClass[] { req, note, req }));
	}

	@Test
	public void modelsOfMetaModelAreItsStoredInstances() throws Exception {
		// Both m1 and m2 are instances of the domain metamodel; the comparison uses sets, so their
		// order does not matter.
		assertEquals(new HashSet<Resource>(Arrays.asList(m1, m2)),
				new HashSet<Resource>(Arrays.asList(provider.getModels(req.eResource()))));
	}

	@Test
	public void modelElementsAreFilteredByReferenceAndFilterConstraints() throws Exception {
		TReference target = (TReference) reqTrace().getEStructuralFeature("target");
		Resource[] models = { m1, m2 };
		// The target constraint prio > 2 drops a (prio 1) and keeps b (5) and c (9), in model
		// order.
		assertEquals(Arrays.asList(req(m1, 1), req(m2, 0)),
				Arrays.asList(provider.getModelElements(target, models, new HashMap<String, Object>())));

		Map<String, Object> options = new HashMap<String, Object>();
		options.put("filterConstraint", "self.name <> 'c'");
		options.put("filterConstraintLang", "OCL");
		// The extra OCL filter name <> 'c' removes c, leaving only b.
		assertArrayEquals(new EObject[] { req(m1, 1) }, provider.getModelElements(target, models, options));
	}

	@Test
	public void constraintsThatFailToEvaluateFailTheCall() throws Exception {
		Resource[] models = { m1, m2 };
		// The reference is copied so that the broken constraint never reaches the shared trace
		// metamodel used by other tests.
		TReference target = (TReference) EcoreUtil.copy(reqTrace().getEStructuralFeature("target"));
		target.setConstraint("EVL:self.prio >");
		try {
			provider.getModelElements(target, models, new HashMap<String, Object>());
			fail("reference constraint");
		} catch (ConstraintEvaluationException e) {
		}
		Map<String, Object> options = new HashMap<String, Object>();
		options.put("filterConstraint", "self.prio >");
		options.put("filterConstraintLang", "EVL");
		try {
			// The source reference has no constraint, so here only the filter constraint can fail.
			provider.getModelElements((TReference) reqTrace().getEStructuralFeature("source"), models, options);
			fail("filter constraint");
		} catch (ConstraintEvaluationException e) {
		}
	}

	@Test
	public void tracesToElementAreReadFromTraceModelsReferringToItsModel() throws Exception {
		// c is the target of the stored trace, so exactly one trace is found, read from
		// links.trace.
		EObject[] traces = provider.getTracesToElement(req(m2, 0));
		assertEquals(1, traces.length);
		assertEquals(URI.createURI("http://proj/links.trace"), traces[0].eResource().getURI());
		// b appears in no stored trace, so none is found.
		assertEquals(0, provider.getTracesToElement(req(m1, 1)).length);
		// The trace metamodel's URI leads to exactly the one trace model that instantiates it.
		assertEquals(Collections.singletonList(traces[0].eResource()),
				Arrays.asList(provider.getTraceModels(URI.createURI("http://proj/trace.tcore.ecore"))));
	}

	@Test
	public void savedAndDeletedTracesAreCheckedInAndNotified() throws Exception {
		final List<String> notified = new ArrayList<String>();
		NotificationListenerManager.getNotificationListenerManager().addNotificationListener(new INotificationListener() {
			public void notification(String url, String mode, String user, String sessionID) {
				// Records each notification as "mode url" so the two check-ins can be counted.
				notified.add(mode + " " + url);
			}
		});
		Resource traceModel = provider.getTracesToElement(req(m2, 0))[0].eResource();
		File stored = new File(project, "links.trace");
		TTrace type = reqTrace();
		EObject trace = EcoreUtil.create(type);
		// The new trace links b as its source and is added to the stored trace model before
		// saving, so saving writes into links.trace.
		trace.eSet(type.getEStructuralFeature("source"), req(m1, 1));
		traceModel.getContents().add(trace);

		provider.saveTrace(trace);
		// The saved file now refers to b by its fragment m1.xmi#/1, and b gains one trace.
		assertTrue(Files.readString(stored.toPath()).contains("m1.xmi#/1"));
		assertEquals(1, provider.getTracesToElement(req(m1, 1)).length);
		provider.deleteTrace(trace);
		assertTrue(!Files.readString(stored.toPath()).contains("m1.xmi#/1"));
		// Two notifications are expected: one for the save and one for the delete.
		assertEquals(2, notified.size());
	}

	@Test
	public void directLinksAndLinkToJoinObjectSetsThroughTheProvider() throws Exception {
		DefaultObjectSet sources = new DefaultObjectSet(new HashSet<EObject>(Arrays.asList(req(m1, 0), req(m1, 1))));
		DefaultObjectSet targets = new DefaultObjectSet(Collections.singleton(req(m2, 0)));
		// The only trace between {a, b} and {c} is the stored a-to-c trace, which equals the set
		// of traces to c.
		assertEquals(new HashSet<EObject>(Arrays.asList(provider.getTracesToElement(req(m2, 0)))),
				sources.directLinks(targets).getTraces());
		// linkTo with "any" keeps the sources that have at least one link into the targets: a, but
		// not b.
		assertEquals(Collections.singleton(req(m1, 0)), sources.linkTo(targets, "any").getObjects());
	}
}
