/*
 * Draws a GraphModel in an SWT composite with a Zest graph viewer. setModel, and optionally
 * setLayout, must be called before layout. On its first call, layout builds the viewer and its
 * providers. On each call, it hands the model to the content provider, sets the node list as input
 * and arranges the nodes in a tree or radial layout. Double-clicking a node backed by an EObject
 * passes that object to the shared SelectionDispatcher.
 */
package org.welmevex.traceino.graph.zest;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.zest.core.viewers.GraphViewer;
import org.eclipse.zest.layouts.LayoutAlgorithm;
import org.eclipse.zest.layouts.LayoutStyles;
import org.eclipse.zest.layouts.algorithms.RadialLayoutAlgorithm;
import org.eclipse.zest.layouts.algorithms.TreeLayoutAlgorithm;
import org.welmevex.trace.tools.api.SelectionDispatcher;
import org.welmevex.traceino.core.api.graph.GraphModel;
import org.welmevex.traceino.core.api.graph.GraphNode;
import org.welmevex.traceino.core.api.graph.IGraphViewer;
import org.welmevex.traceino.core.api.graph.LayoutException;

public class ZestGraphViewer implements IGraphViewer {

	// LAYOUT_TREE or LAYOUT_RADIAL
	private int layout = LAYOUT_TREE;
	
	private GraphModel model;
	/**
	 * Built on the first layout call and reused afterwards, so later calls keep drawing into the
	 * composite given first.
	 */
	private GraphViewer viewer; 
	
	public void layout(Composite parent) throws LayoutException {
		if (this.model == null) {
			throw new LayoutException("No graph model provided.");
		}
		
		if (this.viewer == null) {
			this.viewer = new GraphViewer(parent, SWT.NONE);
			
			viewer.setContentProvider(new GraphContentProvider());
			viewer.setLabelProvider(new GraphLabelProvider());
			
			viewer.addDoubleClickListener(new IDoubleClickListener() {
				public void doubleClick(DoubleClickEvent event) {
					ISelection selection = event.getSelection();
					// Only a non-empty structured selection whose first element is a GraphNode
					// with an EObject behind it is forwarded; other double-clicks are ignored.
					if (selection.isEmpty() == false) {
						if (selection instanceof IStructuredSelection) {
							IStructuredSelection structSelection = (IStructuredSelection) selection;
							Object firstElement = structSelection.getFirstElement();
							if (firstElement instanceof GraphNode) {
								GraphNode graphNode = (GraphNode) firstElement;
								Object relatedObject = graphNode.getRelatedObject();
								if (relatedObject instanceof EObject) {
									EObject relatedEObject = (EObject) relatedObject;
									SelectionDispatcher.getInstance().setDoubleClickElement(relatedEObject);
								}
							}
						}
					}
				}
			});
		}
		((GraphContentProvider) viewer.getContentProvider()).setGraphModel(model);
		// The content provider gets the model first so that relationship lookups caused by the new
		// input read this model.
		viewer.setInput( model.getNodes() );
		 
		LayoutAlgorithm layoutAlgorithm = null;
		// Any value other than LAYOUT_TREE or LAYOUT_RADIAL falls back to the tree layout, e.g.
		// setLayout(99) still gives a TreeLayoutAlgorithm; both keep node sizes unchanged.
		switch (this.layout) {
			case LAYOUT_TREE:
				layoutAlgorithm = new TreeLayoutAlgorithm(LayoutStyles.NO_LAYOUT_NODE_RESIZING);
				break;
			case LAYOUT_RADIAL:
				layoutAlgorithm = new RadialLayoutAlgorithm(LayoutStyles.NO_LAYOUT_NODE_RESIZING);
				break;
			default:
				layoutAlgorithm = new TreeLayoutAlgorithm(LayoutStyles.NO_LAYOUT_NODE_RESIZING);		//Default layout will be TreeLayoutAlgorithm
				break;
		}
		// The false flag keeps the layout from running here; applyLayout runs it, then
		// parent.layout() lets the composite arrange its children.
		viewer.setLayoutAlgorithm(layoutAlgorithm, false);
		viewer.applyLayout();
		parent.layout();
	}

	public GraphModel getModel() {
		return model;
	}

	public void setModel(GraphModel model) {
		this.model = model;
	}

	public int getLayout() {
		return layout;
	}

	public void setLayout(int layout) {
		this.layout = layout;
	}
	

}
