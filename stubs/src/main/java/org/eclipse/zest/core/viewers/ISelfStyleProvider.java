/*
 * Stand-in for Zest's ISelfStyleProvider (org.eclipse.zest.core.viewers, not served): a label
 * provider that styles the node and connection GraphViewer made for an element itself.
 */
package org.eclipse.zest.core.viewers;

import org.eclipse.zest.core.widgets.GraphConnection;
import org.eclipse.zest.core.widgets.GraphNode;

public interface ISelfStyleProvider {

	void selfStyleConnection(Object element, GraphConnection connection);

	void selfStyleNode(Object element, GraphNode node);
}
