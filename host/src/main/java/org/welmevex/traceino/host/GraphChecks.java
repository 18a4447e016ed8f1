/*
 * Gets the default graph viewer from its factory and requires it to be the Zest viewer. It then
 * lays out a model with two nodes and one edge into a throwaway shell and counts the controls that
 * appear.
 */
package org.welmevex.traceino.host;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.welmevex.traceino.core.api.graph.GraphEdge;
import org.welmevex.traceino.core.api.graph.GraphModel;
import org.welmevex.traceino.core.api.graph.GraphNode;
import org.welmevex.traceino.core.api.graph.GraphViewerFactory;
import org.welmevex.traceino.core.api.graph.IGraphViewer;
import org.welmevex.traceino.graph.zest.ZestGraphViewer;

/** The graph viewer factory finds the Zest viewer that its plug-in contributes, and it lays out a graph. */
public class GraphChecks {

	public void checkZestGraphViewerFromRegistry() throws Exception {
		IGraphViewer viewer = GraphViewerFactory.getInstance().createViewer();
		if (!(viewer instanceof ZestGraphViewer)) {
			throw new AssertionError("graph.provider gave " + viewer);
		}
		GraphModel model = new GraphModel();
		GraphNode a = new GraphNode(1, "a", "first");
		GraphNode b = new GraphNode(2, "b", "second");
		model.addNode(a);
		model.addNode(b);
		// Edge id 3 differs from the node ids 1 and 2.
		model.addEdge(new GraphEdge(3, "a-b", a, b));
		viewer.setModel(model);
		Shell shell = new Shell();
		try {
			shell.setLayout(new FillLayout());
			viewer.layout(shell);
			// Expects the viewer to place a composite as the shell's first child, holding one
			// control per node, so 2 nodes give 2 children; the finally block disposes the shell
			// whether or not the count matches.
			int boxes = ((Composite) shell.getChildren()[0]).getChildren().length;
			if (boxes != 2) {
				throw new AssertionError(boxes + " boxes for 2 nodes");
			}
		} finally {
			shell.dispose();
		}
	}
}
