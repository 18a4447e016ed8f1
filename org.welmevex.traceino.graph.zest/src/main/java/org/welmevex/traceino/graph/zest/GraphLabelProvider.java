/*
 * Produces text and icons for graph nodes and text for edges. For a node whose related object is
 * an EObject, the label and image come from a model label provider chosen by the file extension of
 * that object's resource. Nodes without such a provider fall back to their own short label. The
 * same options map goes with every label request.
 */
package org.welmevex.traceino.graph.zest;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.zest.core.viewers.EntityConnectionData;
import org.eclipse.zest.core.viewers.ISelfStyleProvider;
import org.eclipse.zest.core.widgets.GraphConnection;
import org.welmevex.traceino.core.api.graph.GraphEdge;
import org.welmevex.traceino.core.api.graph.GraphNode;
import org.welmevex.traceino.core.api.model.IModelLabelProvider;
import org.welmevex.traceino.core.api.model.ModelElementViewerFactory;

public class GraphLabelProvider extends LabelProvider implements ISelfStyleProvider {

	private final Map<String, Object> displayOptions;
	
	public GraphLabelProvider() {
		// Options handed to each model label provider; here they ask for labels without type
		// names.
		this.displayOptions = new HashMap<String, Object>();
		this.displayOptions.put("includeType", false);
	}

	public String getText(Object element) {
		String res = null;		
		if (element instanceof GraphNode) {
			GraphNode graphNode = (GraphNode) element;
			Object relatedObject = graphNode.getRelatedObject();
			if (relatedObject instanceof EObject) {
				EObject eObj = (EObject) relatedObject;
				IModelLabelProvider labelProvider = getLabelProvider(eObj);
				if (labelProvider != null) {
					res = labelProvider.getLabel(eObj, this.displayOptions);
					// A label longer than the limit is cut to MAX_LABEL_LENGTH characters and then
					// gets "...", so the shown text is three characters longer than the limit.
					if (res != null && res.length() > IModelLabelProvider.MAX_LABEL_LENGTH) {
						res = res.substring(0, IModelLabelProvider.MAX_LABEL_LENGTH).concat("...");
					}
					// A null label from a found provider is returned as is; the short-label
					// fallback applies only when no provider is found or the related object is not
					// an EObject.
					return res;
				}
			}
			return graphNode.getLabelShort();
		}
		else {
			if (element instanceof GraphEdge) {
				GraphEdge edge = (GraphEdge) element;
				return edge.getLabelShort();
			}
			else if ( element instanceof EntityConnectionData  ) {
			// Zest's own connection wrappers are labelled with their toString text.
			return element.toString();
		} else {
			// Any other element type fails at once with its class name in the message.
			throw new RuntimeException("Invalid type: " + element.getClass().toString());
		}
		}
	}

	@Override
	public void selfStyleConnection(Object element, GraphConnection connection) {
		GraphEdge edge = (GraphEdge) element;
	}
	
	/**
	 * Returns null for an EObject that is not in a resource, which makes both callers skip the
	 * provider.
	 */
	private IModelLabelProvider getLabelProvider(EObject eObj) {
		Resource res = eObj.eResource();
		if (res != null) {
			return ModelElementViewerFactory.getInstance().getLabelProvider(res.getURI().fileExtension());
		}
		return null;
	}
	
	public void selfStyleNode(Object element, org.eclipse.zest.core.widgets.GraphNode node) {
		// Every element given here is expected to be a GraphNode; any other type makes this cast
		// throw.
		GraphNode modelNode = (GraphNode) element;
		Object relatedObject = modelNode.getRelatedObject();
		if (relatedObject != null && relatedObject instanceof EObject) {
			EObject eObj = (EObject) relatedObject;
			IModelLabelProvider labelProvider = getLabelProvider(eObj);
			if (labelProvider != null) {
				Image image = labelProvider.getImage(eObj);
				// Without an image from the provider, the node's image is left unchanged.
				if (image != null) {
					node.setImage(image);
				}
			}
		}
	}
	
}
