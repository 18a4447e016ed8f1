/*
 * Stand-in for Zest's LayoutAlgorithm (org.eclipse.zest.layouts, not served): places the boxes of a
 * graph within an area.
 */
package org.eclipse.zest.layouts;

import org.eclipse.swt.graphics.Rectangle;

public interface LayoutAlgorithm {

	/**
	 * Moves each box (its size set) to its place in the area; each edge is {source index,
	 * destination index} into boxes.
	 */
	void applyLayout(Rectangle[] boxes, int[][] edges, Rectangle area);
}
