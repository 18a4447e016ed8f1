/*
 * Stand-in for Zest's RadialLayoutAlgorithm (org.eclipse.zest.layouts.algorithms, not served): the
 * tree's levels as circles round the centre of the area, the roots in the middle, the last level
 * at the edge, each circle's boxes spread evenly over it from the top.
 */
package org.eclipse.zest.layouts.algorithms;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class RadialLayoutAlgorithm extends TreeLayoutAlgorithm {

	public RadialLayoutAlgorithm(int styles) {
		super(styles);
	}

	@Override
	protected Point position(int level, int index, int levelCount, int levels, Rectangle area) {
		double radius = level == 0 ? 0 : Math.min(area.width, area.height) / 2.0 * level / (levels - 1);
		double angle = 2 * Math.PI * index / levelCount - Math.PI / 2;
		return new Point(area.x + area.width / 2 + (int) Math.round(radius * Math.cos(angle)),
				area.y + area.height / 2 + (int) Math.round(radius * Math.sin(angle)));
	}
}
