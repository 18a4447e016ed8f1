/*
 * Registers PapyrusModelElementViewer for the "uml" extension and saves a model shop, containing
 * package sales, containing class Order with a comment, to a temporary shop.uml file. It then
 * reloads the file in a second resource set. The provider is looked up from the reloaded Order,
 * and the test checks its type, the label, and the qualified names of Order and of the comment.
 */
package org.welmevex.traceino.adapter.papyrus.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.uml2.uml.Comment;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.UMLFactory;
import org.eclipse.uml2.uml.resource.UMLResource;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.welmevex.traceino.core.api.model.AbstractModelElementViewer;
import org.welmevex.traceino.core.api.model.IModelLabelProvider;
import org.welmevex.traceino.core.api.model.ModelElementViewerFactory;
import org.welmevex.traceino.core.api.util.TraceinoUtil;

/**
 * Labels and qualified names of a saved .uml model, with the label provider found by file extension.
 */
public class PapyrusModelLabelProviderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void umlLabelsAndQualifiedNames() throws Exception {
		// The registration is made on the factory singleton, so it stays in place after this test.
		ModelElementViewerFactory.getInstance().registerImplementation(new PapyrusModelElementViewer(),
				Collections.<String, Object>singletonMap(AbstractModelElementViewer.PROP_FILE_EXTENSION, "uml"));
		Model model = UMLFactory.eINSTANCE.createModel();
		model.setName("shop");
		Comment note = model.createNestedPackage("sales").createOwnedClass("Order", false).createOwnedComment();
		note.setBody("checked");
		ResourceSet rs = new ResourceSetImpl();
		rs.getResourceFactoryRegistry().getExtensionToFactoryMap().put(UMLResource.FILE_EXTENSION, UMLResource.Factory.INSTANCE);
		Resource saved = rs.createResource(URI.createFileURI(tmp.newFile("shop.uml").getPath()));
		saved.getContents().add(model);
		saved.save(null);

		// A separate resource set forces the elements to come from the saved file; the URI
		// fragments computed in the saved resource locate the same objects in the loaded one.
		ResourceSet loading = new ResourceSetImpl();
		loading.getResourceFactoryRegistry().getExtensionToFactoryMap().put(UMLResource.FILE_EXTENSION, UMLResource.Factory.INSTANCE);
		Resource loaded = loading.getResource(saved.getURI(), true);
		EObject order = loaded.getEObject(saved.getURIFragment(note.getOwner()));
		EObject comment = loaded.getEObject(saved.getURIFragment(note));
		IModelLabelProvider labels = TraceinoUtil.getLabelProviderForElement(order);
		Map<String, Object> options = new HashMap<String, Object>();

		assertTrue(labels instanceof PapyrusModelLabelProvider);
		assertEquals("Order", labels.getLabel(order, options));
		// The qualified name joins the names of the model, the package and the class with "::".
		assertEquals("shop::sales::Order", labels.getQualifiedName(order, options));
		// an element without a name (a comment) is named by its label alone
		assertEquals("body: checked", labels.getQualifiedName(comment, options));
	}
}
