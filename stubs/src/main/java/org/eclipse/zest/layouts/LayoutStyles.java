/*
 * Stand-in for Zest's LayoutStyles (org.eclipse.zest.layouts, not served): style flags of the
 * layout algorithms.
 */
package org.eclipse.zest.layouts;

public interface LayoutStyles {

	/** Boxes keep their size (the stand-in algorithms never resize boxes). */
	int NO_LAYOUT_NODE_RESIZING = 1;
}
