/*
 * Loads requirements.reqif from the test classpath once for all tests, after registering
 * ProrModelElementViewer for "reqif" and the ReqIF package and resource factory. One test checks
 * labels and an image for elements fetched by their fragments. The other checks which elements the
 * viewer's filterObject rejects (false) and which it accepts (true).
 */
package org.welmevex.traceino.adapter.pror.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.rmf.reqif10.ReqIF10Package;
import org.eclipse.rmf.reqif10.SpecObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.welmevex.traceino.core.api.model.AbstractModelElementViewer;
import org.welmevex.traceino.core.api.model.IModelLabelProvider;
import org.welmevex.traceino.core.api.model.ModelElementViewerFactory;
import org.welmevex.traceino.core.api.util.TraceinoUtil;

/**
 * Labels, icon and filter for a .reqif model (requirements.reqif) through the viewer registered for
 * its file extension.
 */
public class ProRModelLabelProviderTest {

	private static Resource model;

	/**
	 * An empty options map, passed to every label call.
	 */
	private final Map<String, Object> options = new HashMap<String, Object>();

	@BeforeClass
	public static void load() {
		ModelElementViewerFactory.getInstance().registerImplementation(new ProrModelElementViewer(),
				Collections.<String, Object>singletonMap(AbstractModelElementViewer.PROP_FILE_EXTENSION, "reqif"));
		ResourceSet rs = new ResourceSetImpl();
		// Mapping the ReqIF namespace to its package and the "reqif" extension to its factory lets
		// getResource parse the file.
		rs.getPackageRegistry().put(ReqIF10Package.eNS_URI, ReqIF10Package.eINSTANCE);
		rs.getResourceFactoryRegistry().getExtensionToFactoryMap().put("reqif", new ReqIF10Package.ResourceFactory());
		// The classpath URL of the test resource becomes an EMF URI; passing true to getResource
		// loads the file.
		model = rs.getResource(URI.createURI(ProRModelLabelProviderTest.class.getResource("/requirements.reqif").toString()), true);
	}

	@Test
	public void requirementAndRelationLabels() throws Exception {
		EObject checkout = model.getEObject("checkout");
		IModelLabelProvider labels = TraceinoUtil.getLabelProviderForElement(checkout);

		// the REQ value prefixes the name
		assertEquals("REQ-1 Checkout", labels.getLabel(checkout, options));
		// a blank name gives way to the description
		assertEquals("Pay by card", labels.getLabel(model.getEObject("card"), options));
		// A relation is labelled as its source label, then " -> ", then its target label, reusing
		// the two labels checked above.
		assertEquals("Pay by card -> REQ-1 Checkout", labels.getLabel(model.getEObject("relation"), options));
		// Index 1 of the values of checkout is the value labelled "Name: Checkout".
		assertEquals("Name: Checkout", labels.getLabel(((SpecObject) checkout).getValues().get(1), options));
		// no SpecObject icon: the Missing.png placeholder
		assertNotNull(labels.getImage(checkout));
	}

	@Test
	public void filterHidesHeadersToolExtensionsTypesAndSpecifications() {
		// A viewer is created for the "reqif" extension, matching the registration in load().
		AbstractModelElementViewer viewer = ModelElementViewerFactory.getInstance().createViewer("reqif");
		for (String hidden : new String[] { "header", "string", "requirement", "refines", "document", "spec" }) {
			assertFalse(hidden, viewer.filterObject(model.getEObject(hidden)));
		}
		// The third content element under the root is also expected to be rejected.
		assertFalse(viewer.filterObject(model.getContents().get(0).eContents().get(2)));
		for (String shown : new String[] { "checkout", "relation", "entry" }) {
			assertTrue(shown, viewer.filterObject(model.getEObject(shown)));
		}
	}
}
