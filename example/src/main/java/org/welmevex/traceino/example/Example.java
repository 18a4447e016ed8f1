/*
 * Runs the library's services from a plain main method, outside the plug-in host. It fills each
 * factory with implementations by hand, loads sample models through the repository helper, and
 * prints sorted labels of what the trace support provider, the object-set operations and the
 * namespace query provider return. The system property and register() have to come first: the
 * repository helper reads the property, and the factories can only hand out what register() put
 * into them. OPTIONS is the one options map shared by every label and element lookup. The run ends
 * by opening an SWT window with the graph of the first trace reported for the payment element.
 */
package org.welmevex.traceino.example;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.rmf.reqif10.ReqIF10Package;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.uml2.uml.UMLPackage;
import org.welmevex.model.tcore.TReference;
import org.welmevex.model.tcore.TTrace;
import org.welmevex.trace.tools.model.api.DefaultEcoreModelElementViewer;
import org.welmevex.traceino.adapter.papyrus.presentation.PapyrusModelElementViewer;
import org.welmevex.traceino.adapter.pror.presentation.ProrModelElementViewer;
import org.welmevex.traceino.core.api.evaluation.constraint.ConstraintEvaluatorFactory;
import org.welmevex.traceino.core.api.evaluation.constraint.IConstraintEvaluator;
import org.welmevex.traceino.core.api.graph.GraphEdge;
import org.welmevex.traceino.core.api.graph.GraphModel;
import org.welmevex.traceino.core.api.graph.GraphNode;
import org.welmevex.traceino.core.api.graph.GraphViewerFactory;
import org.welmevex.traceino.core.api.graph.IGraphViewer;
import org.welmevex.traceino.core.api.model.AbstractModelElementViewer;
import org.welmevex.traceino.core.api.model.IModelLabelProvider;
import org.welmevex.traceino.core.api.model.ModelElementViewerFactory;
import org.welmevex.traceino.core.api.trace.support.AbstractTraceSupportProvider;
import org.welmevex.traceino.core.api.trace.support.TraceSupportProviderFactory;
import org.welmevex.traceino.core.api.util.TraceinoUtil;
import org.welmevex.traceino.evl.EvlConstraintEvaluator;
import org.welmevex.traceino.graph.zest.ZestGraphViewer;
import org.welmevex.traceino.ocl.topcased.TopcasedOCLConstraintEvaluator;
import org.welmevex.traceino.provider.welmevex.api.ExtendedRepositoryHelper;
import org.welmevex.traceino.provider.welmevex.api.WelmeVexTraceSupportProvider;
import org.welmevex.traceino.query.api.INamespaceAwareTraceQueryProvider;
import org.welmevex.traceino.query.api.ITraceQueryProvider;
import org.welmevex.traceino.query.api.TraceQueryProviderFactory;
import org.welmevex.traceino.query.set.api.DefaultObjectSet;
import org.welmevex.traceino.query.welmevex.WelmeVexEMFQueryTraceQueryProvider;

/**
 * The caller's part of the library services, played as the trace tools (not in this repository)
 * play it: registers the implementations the way the plug-ins' plugin.xml files contribute them in
 * the host, points the repository stand-in at the sample repository folder (first argument, with
 * the project folder "sample"), calls the services and prints what they give, then shows the graph
 * of one trace in a window that closes after -Dexample.seconds (default 5) seconds.
 */
public class Example {

	/**
	 * Empty options map passed to every label and element lookup in this class; nothing is put
	 * into it here, so the lookups get no extra options.
	 */
	private static final Map<String, Object> OPTIONS = new HashMap<String, Object>();

	/**
	 * Expects the repository folder to hold m1.xmi, m2.xmi, shop.uml and req.reqif under the
	 * sample project. The first argument overrides the relative default, which resolves against
	 * the working directory.
	 */
	public static void main(String[] args) throws Exception {
		// must be set before the repository stand-in is first used
		File folder = new File(args.length > 0 ? args[0] : "example/repository");
		System.setProperty("traceino.repository.dir", folder.getAbsolutePath());
		System.out.println("Repository folder: " + folder.getAbsolutePath());
		// Runs after the property is set and before any factory or repository use, so every
		// factory asked below already holds its implementation.
		register();

		ExtendedRepositoryHelper repository = new ExtendedRepositoryHelper();
		Resource m1 = repository.checkoutModelWithDependencies(sample("m1.xmi"));
		Resource m2 = repository.checkoutModelWithDependencies(sample("m2.xmi"));
		// req is the class of m1's first root object. It is the type whose trace links are listed
		// here and the class that the namespace query below collects.
		EClass req = m1.getContents().get(0).eClass();
		EObject payment = m2.getContents().get(0);
		AbstractTraceSupportProvider traces = TraceSupportProviderFactory.getInstance().createTraceSupportProvider();

		TTrace[] links = traces.getTraceLinks(req);
		print("Trace links of type " + req.getName(), Arrays.asList(links));

		// Reads the reference named target of the first returned trace link type. With an empty
		// array this index throws ArrayIndexOutOfBoundsException, and the cast requires the
		// feature to be a TReference.
		TReference target = (TReference) links[0].getEStructuralFeature("target");
		Resource[] models = { m1, m2 };
		// Candidates for that reference are sought in both loaded models, first with the empty
		// OPTIONS and then with a filter map.
		print("Model elements of " + links[0].getName() + "." + target.getName() + " (reference constraint "
				+ target.getConstraint() + ")", Arrays.asList(traces.getModelElements(target, models, OPTIONS)));
		Map<String, Object> filter = new HashMap<String, Object>();
		// The filter map carries an OCL constraint under FILTER_CONSTRAINT and its language under
		// FILTER_CONSTRAINT_LANGUAGE; an element whose name is receipt fails that constraint.
		filter.put(AbstractTraceSupportProvider.FILTER_CONSTRAINT, "self.name <> 'receipt'");
		filter.put(AbstractTraceSupportProvider.FILTER_CONSTRAINT_LANGUAGE, IConstraintEvaluator.LANG_OCL);
		print("  ... and filter constraint OCL:self.name <> 'receipt'",
				Arrays.asList(traces.getModelElements(target, models, filter)));

		// Traces the provider reports for payment, the first root of m2; the first of them is
		// drawn as a graph at the end.
		EObject[] toPayment = traces.getTracesToElement(payment);
		print("Traces to " + label(payment), Arrays.asList(toPayment));

		// Each set is built from the root objects of one resource, copied into a HashSet; print()
		// sorts the labels afterwards, so the set's order does not affect the output.
		DefaultObjectSet first = new DefaultObjectSet(new HashSet<EObject>(m1.getContents()));
		DefaultObjectSet second = new DefaultObjectSet(new HashSet<EObject>(m2.getContents()));
		print("directLinks between the elements of m1.xmi and m2.xmi", first.directLinks(second).getTraces());

		// The cast holds only if the registered query provider also implements the namespace-aware
		// interface.
		INamespaceAwareTraceQueryProvider query = (INamespaceAwareTraceQueryProvider) TraceQueryProviderFactory
				.getInstance().createTraceProvider();
		print("Query provider: all " + req.getName() + " within http://sample",
				query.withinNameSpace(URI.createURI("http://sample")).all(req).getObjects());

		// Takes the first contained element of shop.uml's first root; TraceinoUtil then finds its
		// label provider from the element itself.
		EObject order = repository.checkoutModelWithDependencies(sample("shop.uml")).getContents().get(0).eContents().get(0);
		IModelLabelProvider umlLabels = TraceinoUtil.getLabelProviderForElement(order);
		System.out.println("UML label: " + umlLabels.getLabel(order, OPTIONS) + ", qualified name: "
				+ umlLabels.getQualifiedName(order, OPTIONS));
		// getEObject resolves the URI fragment pay inside req.reqif; if no object answers to that
		// fragment, the result is null.
		EObject pay = repository.checkoutModelWithDependencies(sample("req.reqif")).getEObject("pay");
		System.out.println("ReqIF label: " + label(pay));

		// Needs at least one trace to payment; an empty array throws here, before any window
		// opens.
		showGraph(toPayment[0]);
	}

	/** What the plug-ins contribute through their plugin.xml in the host (001, 004, 006, 011, 012, 013, 016, stubs). */
	private static void register() {
		// UML2's and the ReqIF stand-in's generated_package extensions
		EPackage.Registry.INSTANCE.put(UMLPackage.eNS_URI, UMLPackage.eINSTANCE);
		// The packages are registered under their namespace URIs so that loading shop.uml and
		// req.reqif can find their metamodels.
		EPackage.Registry.INSTANCE.put(ReqIF10Package.eNS_URI, ReqIF10Package.eINSTANCE);
		// Each registration pairs an instance with a one-entry property map built by Map.of, which
		// is immutable.
		ConstraintEvaluatorFactory.getInstance().registerImplementation(new EvlConstraintEvaluator(),
				Map.<String, Object>of(IConstraintEvaluator.PROP_NAME, "EVL"));
		ConstraintEvaluatorFactory.getInstance().registerImplementation(new TopcasedOCLConstraintEvaluator(),
				Map.<String, Object>of(IConstraintEvaluator.PROP_NAME, "OCL"));
		TraceSupportProviderFactory.getInstance().registerImplementation(new WelmeVexTraceSupportProvider(),
				Map.<String, Object>of(AbstractTraceSupportProvider.PROP_NAME, "WelmeVex"));
		TraceQueryProviderFactory.getInstance().registerImplementation(new WelmeVexEMFQueryTraceQueryProvider(),
				Map.<String, Object>of(ITraceQueryProvider.PROP_NAME, "WelmeVex"));
		// Viewers are registered by file extension, so uml and reqif each get their tool's viewer.
		ModelElementViewerFactory.getInstance().registerImplementation(new PapyrusModelElementViewer(),
				Map.<String, Object>of(AbstractModelElementViewer.PROP_FILE_EXTENSION, "uml"));
		ModelElementViewerFactory.getInstance().registerImplementation(new ProrModelElementViewer(),
				Map.<String, Object>of(AbstractModelElementViewer.PROP_FILE_EXTENSION, "reqif"));
		// ANY_EXTENSION makes the Ecore viewer the fallback for every other extension.
		ModelElementViewerFactory.getInstance().registerImplementation(new DefaultEcoreModelElementViewer(),
				Map.<String, Object>of(AbstractModelElementViewer.PROP_FILE_EXTENSION, ModelElementViewerFactory.ANY_EXTENSION));
		GraphViewerFactory.getInstance().registerImplementation(new ZestGraphViewer(),
				Map.<String, Object>of(IGraphViewer.PROP_NAME, "Zest"));
	}

	private static URI sample(String file) {
		return URI.createURI("http://sample/" + file);
	}

	/**
	 * Traces get their label from TraceinoUtil.getTraceLabel; every other element is labelled by
	 * the label provider TraceinoUtil finds for it, with the empty OPTIONS.
	 */
	private static String label(EObject element) throws Exception {
		if (TraceinoUtil.isTrace(element)) {
			return TraceinoUtil.getTraceLabel(element);
		}
		return TraceinoUtil.getLabelProviderForElement(element).getLabel(element, OPTIONS);
	}

	/**
	 * Labels every element, sorts the labels and prints them after the title on one line; an empty
	 * collection prints [].
	 */
	private static void print(String title, Collection<? extends EObject> elements) throws Exception {
		List<String> labels = new ArrayList<String>();
		for (EObject element : elements) {
			labels.add(label(element));
		}
		// A null comparator sorts the strings in natural order, so the output does not depend on
		// the order in which the providers return elements.
		labels.sort(null);
		System.out.println(title + ": " + labels);
	}

	/** The trace and the elements it links, one edge per trace reference link. */
	private static void showGraph(EObject trace) throws Exception {
		// Builds a star: node 0 is the trace, and every element linked through one of its trace
		// references gets its own node plus an edge from the trace, named after the reference.
		GraphModel model = new GraphModel();
		GraphNode traceNode = new GraphNode(0, label(trace), trace);
		model.addNode(traceNode);
		// Nodes and edges draw their ids from one counter. The first linked element becomes node 1
		// with edge 2, the second node 3 with edge 4, so no id repeats.
		int id = 1;
		// The trace's metaclass is cast to TTrace, so the element passed in must be an instance of
		// a trace type.
		for (TReference reference : TraceinoUtil.getAllTraceReferences((TTrace) trace.eClass())) {
			for (EObject element : TraceinoUtil.getTraceReferenceLinkedElements(trace, reference)) {
				GraphNode node = new GraphNode(id++, label(element), element);
				model.addNode(node);
				model.addEdge(new GraphEdge(id++, reference.getName(), traceNode, node));
			}
		}
		// Display.getDefault creates the display on the calling thread if none exists, so this has
		// to run on the thread that spins the event loop below.
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		shell.setText("Traceino example: " + label(trace));
		shell.setLayout(new FillLayout());
		shell.setSize(700, 400);
		// The argument-less createViewer is expected to return the Zest viewer registered above,
		// which lays the model out into the shell with a tree layout.
		IGraphViewer viewer = GraphViewerFactory.getInstance().createViewer();
		viewer.setModel(model);
		viewer.setLayout(IGraphViewer.LAYOUT_TREE);
		viewer.layout(shell);
		shell.open();
		// Integer.getInteger falls back to 5 when the property is unset or not a number.
		int seconds = Integer.getInteger("example.seconds", 5);
		System.out.println("Graph of " + label(trace) + ": " + model.getNodes().size() + " nodes, "
				+ model.getConnections().size() + " edges, shown for " + seconds + " s");
		// The timer disposes the shell on the UI thread after seconds*1000 ms (5000 ms for the
		// default), which ends the loop below.
		display.timerExec(seconds * 1000, shell::dispose);
		// Standard SWT event loop: handle pending events and sleep when none remain, until the
		// shell is disposed.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// The display is disposed only after the shell is gone and no events remain to dispatch.
		display.dispose();
	}
}
