/*
 * Stand-in for Zest's GraphConnection widget (org.eclipse.zest.core.widgets, not served): the
 * connection a GraphViewer shows for one relationship, a line between the centres of two boxes.
 */
package org.eclipse.zest.core.widgets;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

public class GraphConnection {

	private final GraphNode source;

	private final GraphNode destination;

	public GraphConnection(GraphNode source, GraphNode destination) {
		this.source = source;
		this.destination = destination;
	}

	public GraphNode getSource() {
		return source;
	}

	public GraphNode getDestination() {
		return destination;
	}

	public void paint(GC gc) {
		Rectangle from = source.getBounds();
		Rectangle to = destination.getBounds();
		gc.drawLine(from.x + from.width / 2, from.y + from.height / 2, to.x + to.width / 2, to.y + to.height / 2);
	}
}
