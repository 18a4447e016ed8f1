/*
 * Lays out a three-node graph in an open shell through the viewer that GraphViewerFactory returns.
 * It checks the label boxes' text and icons and what a double click sends to SelectionDispatcher.
 * The icons come from the label provider of the element viewer registered for the zesttest
 * extension, which the test resource's URI uses. An observer on the dispatcher records what is
 * sent, and it is added and removed around each test because the dispatcher is a shared singleton.
 * The second test expects layout without a model to throw LayoutException.
 */
package org.welmevex.traceino.graph.zest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observer;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.welmevex.trace.tools.api.SelectionDispatcher;
import org.welmevex.traceino.core.api.graph.GraphEdge;
import org.welmevex.traceino.core.api.graph.GraphModel;
import org.welmevex.traceino.core.api.graph.GraphNode;
import org.welmevex.traceino.core.api.graph.GraphViewerFactory;
import org.welmevex.traceino.core.api.graph.IGraphViewer;
import org.welmevex.traceino.core.api.graph.LayoutException;
import org.welmevex.traceino.core.api.model.AbstractModelElementViewer;
import org.welmevex.traceino.core.api.model.ModelElementViewerFactory;

/** Needs a display (run under xvfb-run). */
public class ZestGraphViewerTest {

	/**
	 * The name is longer than 50 characters, so its box label is expected to be the first 50
	 * characters plus "...".
	 */
	private static final String LONG_NAME = "ClassWithAVeryLongNameThatRunsWellPastTheFiftyCharacterLimit";

	/** Element viewer for *.zesttest models, giving the default label provider. */
	public static class TestViewer extends AbstractModelElementViewer {
		/**
		 * Builds no widgets; this viewer is used only for its registration and its label provider.
		 */
		public void createContents() {
		}

		public void showElement(EObject element) {
		}
	}

	private Shell shell;

	private final List<Object> dispatched = new ArrayList<Object>();

	/**
	 * Records each argument the dispatcher hands to its observers.
	 */
	private final Observer observer = (o, arg) -> dispatched.add(arg);

	@BeforeClass
	public static void register() {
		// Registers the viewer under the zesttest extension, which matches the test resource's
		// URI, so label lookups for its elements use this viewer.
		ModelElementViewerFactory.getInstance().registerImplementation(new TestViewer(),
				Map.<String, Object>of(AbstractModelElementViewer.PROP_FILE_EXTENSION, "zesttest"));
		// After this registration, createViewer returns a ZestGraphViewer.
		GraphViewerFactory.getInstance().registerImplementation(new ZestGraphViewer(), null);
	}

	@Before
	public void openShell() {
		shell = new Shell();
		shell.setLayout(new FillLayout());
		shell.setSize(800, 400);
		shell.open();
		SelectionDispatcher.getInstance().addObserver(observer);
	}

	@After
	public void closeShell() {
		// The observer is removed before the shell goes, so the singleton dispatcher keeps no
		// observer from an earlier test.
		SelectionDispatcher.getInstance().deleteObserver(observer);
		shell.dispose();
	}

	@Test
	public void showsGraphAndHandsDoubleClickedElementToDispatcher() throws Exception {
		// The resource is in no resource set; only its URI's extension matters for label lookup.
		Resource resource = new ResourceImpl(URI.createURI("mem:/graph.zesttest"));
		EClass root = eClass(resource, LONG_NAME);
		EClass child = eClass(resource, "Child");
		GraphModel model = new GraphModel();
		GraphNode rootNode = new GraphNode(1, "root", root);
		GraphNode childNode = new GraphNode(2, "child", child);
		// This node's data is a String rather than a model element, so it gets no icon and is
		// never dispatched.
		GraphNode plainNode = new GraphNode(3, "plain", "not a model element");
		model.addNode(rootNode);
		model.addNode(childNode);
		model.addNode(plainNode);
		model.addEdge(new GraphEdge(4, "to child", rootNode, childNode));
		model.addEdge(new GraphEdge(5, "to plain", rootNode, plainNode));

		IGraphViewer viewer = GraphViewerFactory.getInstance().createViewer();
		viewer.setModel(model);
		viewer.setLayout(IGraphViewer.LAYOUT_TREE);
		viewer.layout(shell);
		Control[] boxes = boxes();
		assertEquals(3, boxes.length);
		// The boxes follow node order. An EClass node shows the class name rather than its node
		// label, while the plain node shows its own label.
		assertEquals(LONG_NAME.substring(0, 50) + "...", ((CLabel) boxes[0]).getText());
		assertEquals("Child", ((CLabel) boxes[1]).getText());
		assertEquals("plain", ((CLabel) boxes[2]).getText());
		// icons from the element viewer's label provider, none for the plain node
		Image icon = ModelElementViewerFactory.getInstance().getLabelProvider("zesttest").getImage(child);
		assertNotNull(icon);
		// assertSame expects the box to hold the very image the label provider returns, not an
		// equal copy.
		assertSame(icon, ((CLabel) boxes[1]).getImage());
		assertNull(((CLabel) boxes[2]).getImage());

		// A double click on the node whose data is not a model element dispatches nothing. A
		// double click on the Child node dispatches the EClass itself.
		doubleClick(boxes[2]);
		assertTrue(dispatched.isEmpty());
		doubleClick(boxes[1]);
		assertEquals(List.of(child), dispatched);
	}

	@Test(expected = LayoutException.class)
	public void layoutWithoutModelFails() throws Exception {
		// No setModel call comes before layout, which is the case expected to fail.
		GraphViewerFactory.getInstance().createViewer().layout(shell);
	}

	private static EClass eClass(Resource resource, String name) {
		EClass eClass = EcoreFactory.eINSTANCE.createEClass();
		eClass.setName(name);
		resource.getContents().add(eClass);
		return eClass;
	}

	/**
	 * Handles every pending event so the layout is finished before the boxes are read from the
	 * shell's first child composite.
	 */
	private Control[] boxes() {
		while (shell.getDisplay().readAndDispatch()) {
		}
		return ((Composite) shell.getChildren()[0]).getChildren();
	}

	/**
	 * Sends a button 1 double click straight to the box's listeners, with no real mouse input or
	 * event loop.
	 */
	private static void doubleClick(Control box) {
		Event event = new Event();
		event.button = 1;
		box.notifyListeners(SWT.MouseDoubleClick, event);
	}
}
