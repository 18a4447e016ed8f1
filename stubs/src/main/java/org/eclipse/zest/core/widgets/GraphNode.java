/*
 * Stand-in for Zest's GraphNode widget (org.eclipse.zest.core.widgets, not served): the box a
 * GraphViewer shows for one element, a bordered label with the element's text and image.
 */
package org.eclipse.zest.core.widgets;

import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;

public class GraphNode extends CLabel {

	public GraphNode(Composite graph, int style) {
		super(graph, style);
	}
}
