/*
 * Stand-in for Zest's IGraphEntityRelationshipContentProvider (org.eclipse.zest.core.viewers, not
 * served): a content provider whose elements are the graph's entities and which names the
 * relationships from one entity to another; GraphViewer draws each relationship as a connection.
 */
package org.eclipse.zest.core.viewers;

import org.eclipse.jface.viewers.IStructuredContentProvider;

public interface IGraphEntityRelationshipContentProvider extends IStructuredContentProvider {

	Object[] getRelationships(Object source, Object dest);
}
