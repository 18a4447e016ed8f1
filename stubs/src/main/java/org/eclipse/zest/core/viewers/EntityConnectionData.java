/*
 * Stand-in for Zest's EntityConnectionData (org.eclipse.zest.core.viewers, not served): the type of
 * connection element Zest makes for content providers without relationship objects. The callers
 * only test for it; this GraphViewer stand-in takes relationships from
 * IGraphEntityRelationshipContentProvider and never makes one.
 */
package org.eclipse.zest.core.viewers;

public class EntityConnectionData {
}
