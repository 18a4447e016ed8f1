/*
 * Stand-in for Zest's RadialLayoutAlgorithm (org.eclipse.zest.layouts.algorithms, not served): the
 * tree's levels as circles round the centre of the area, the root in the middle (several roots on
 * the first circle), the last level at the edge, each circle's boxes spread evenly over it from
 * the top; the circles are widened where boxes would overlap (past the area's edges).
 */
package org.eclipse.zest.layouts.algorithms;

import java.util.Arrays;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class RadialLayoutAlgorithm extends TreeLayoutAlgorithm {

	public RadialLayoutAlgorithm(int styles) {
		super(styles);
	}

	@Override
	protected Point position(int level, int index, int[] levelCount, Rectangle area, Point box) {
		// several roots get a circle of their own
		int rings = levelCount[0] > 1 ? levelCount.length : levelCount.length - 1;
		int ring = levelCount[0] > 1 ? level + 1 : level;
		// circles, and neighbours on the fullest circle, at least a box diagonal apart
		int most = Math.max(Arrays.stream(levelCount).max().getAsInt(), 6);
		double step = Math.max(Math.min(area.width, area.height) / 2.0 / Math.max(rings, 1),
				Math.hypot(box.x, box.y) / 2 / Math.sin(Math.PI / most));
		double angle = 2 * Math.PI * index / levelCount[level] - Math.PI / 2;
		return new Point(area.x + area.width / 2 + (int) Math.round(ring * step * Math.cos(angle)),
				area.y + area.height / 2 + (int) Math.round(ring * step * Math.sin(angle)));
	}
}
