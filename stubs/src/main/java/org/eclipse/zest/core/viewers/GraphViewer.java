/*
 * Stand-in for Zest's GraphViewer (org.eclipse.zest.core.viewers, not served): a plain SWT canvas
 * that shows each element of the content provider's input as a box (GraphNode) with the label
 * provider's text and image, each relationship the content provider names between two elements as
 * a line (GraphConnection), lets a self-style provider style both, places the boxes with the layout
 * algorithm (again when the canvas is resized) and reports a double-click on a box as a selection
 * of its element.
 */
package org.eclipse.zest.core.viewers;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ContentViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.zest.core.widgets.GraphConnection;
import org.eclipse.zest.core.widgets.GraphNode;
import org.eclipse.zest.layouts.LayoutAlgorithm;

/**
 * Rebuilds every node and connection on each refresh and places them with the layout algorithm.
 * Zest selects graph items on a click and reports selection changes. Here only a double-click on a
 * box changes the selection, and no selection-changed event is sent.
 */
public class GraphViewer extends ContentViewer {

	private final Canvas canvas;

	private final List<GraphNode> nodes = new ArrayList<GraphNode>();

	private final List<GraphConnection> connections = new ArrayList<GraphConnection>();

	private final List<IDoubleClickListener> doubleClickListeners = new ArrayList<IDoubleClickListener>();

	private LayoutAlgorithm layoutAlgorithm;

	private ISelection selection = StructuredSelection.EMPTY;

	public GraphViewer(Composite parent, int style) {
		canvas = new Canvas(parent, style);
		canvas.addPaintListener(e -> {
			for (GraphConnection connection : connections) {
				connection.paint(e.gc);
			}
		});
		canvas.addControlListener(ControlListener.controlResizedAdapter(e -> applyLayout()));
		hookControl(canvas);
	}

	public void addDoubleClickListener(IDoubleClickListener listener) {
		doubleClickListeners.add(listener);
	}

	public void setLayoutAlgorithm(LayoutAlgorithm algorithm, boolean applyLayout) {
		layoutAlgorithm = algorithm;
		if (applyLayout) {
			applyLayout();
		}
	}

	public void applyLayout() {
		if (layoutAlgorithm == null) {
			return;
		}
		Rectangle[] boxes = new Rectangle[nodes.size()];
		for (int i = 0; i < boxes.length; i++) {
			Point size = nodes.get(i).computeSize(SWT.DEFAULT, SWT.DEFAULT);
			boxes[i] = new Rectangle(0, 0, size.x, size.y);
		}
		int[][] edges = new int[connections.size()][];
		for (int i = 0; i < edges.length; i++) {
			GraphConnection connection = connections.get(i);
			edges[i] = new int[] { nodes.indexOf(connection.getSource()), nodes.indexOf(connection.getDestination()) };
		}
		layoutAlgorithm.applyLayout(boxes, edges, canvas.getClientArea());
		for (int i = 0; i < boxes.length; i++) {
			nodes.get(i).setBounds(boxes[i]);
		}
		canvas.redraw();
	}

	@Override
	protected void inputChanged(Object input, Object oldInput) {
		refresh();
	}

	@Override
	public void refresh() {
		for (GraphNode node : nodes) {
			node.dispose();
		}
		nodes.clear();
		connections.clear();
		if (getInput() == null) {
			return;
		}
		IStructuredContentProvider content = (IStructuredContentProvider) getContentProvider();
		ILabelProvider labels = (ILabelProvider) getLabelProvider();
		Object[] elements = content.getElements(getInput());
		for (Object element : elements) {
			GraphNode node = new GraphNode(canvas, SWT.SHADOW_OUT);
			node.setText(labels.getText(element));
			node.setImage(labels.getImage(element));
			node.addMouseListener(MouseListener.mouseDoubleClickAdapter(e -> doubleClick(element)));
			if (labels instanceof ISelfStyleProvider) {
				((ISelfStyleProvider) labels).selfStyleNode(element, node);
			}
			nodes.add(node);
		}
		if (content instanceof IGraphEntityRelationshipContentProvider) {
			for (int s = 0; s < elements.length; s++) {
				for (int d = 0; d < elements.length; d++) {
					for (Object relationship : ((IGraphEntityRelationshipContentProvider) content).getRelationships(elements[s], elements[d])) {
						GraphConnection connection = new GraphConnection(nodes.get(s), nodes.get(d));
						if (labels instanceof ISelfStyleProvider) {
							((ISelfStyleProvider) labels).selfStyleConnection(relationship, connection);
						}
						connections.add(connection);
					}
				}
			}
		}
		applyLayout();
	}

	private void doubleClick(Object element) {
		selection = new StructuredSelection(element);
		DoubleClickEvent event = new DoubleClickEvent(this, selection);
		for (IDoubleClickListener listener : new ArrayList<IDoubleClickListener>(doubleClickListeners)) {
			listener.doubleClick(event);
		}
	}

	@Override
	public Control getControl() {
		return canvas;
	}

	@Override
	public ISelection getSelection() {
		return selection;
	}

	@Override
	public void setSelection(ISelection selection, boolean reveal) {
		// Only stores the selection: no box is marked and reveal is ignored, whereas Zest selects
		// the matching graph items and can reveal them.
		this.selection = selection;
	}
}
