/*
 * Stand-in for Zest's RadialLayoutAlgorithm (org.eclipse.zest.layouts.algorithms, not served): the
 * tree's levels as circles round the centre of the area, the root in the middle (several roots on
 * the first circle), the last level at the edge, each circle's boxes spread evenly over it from
 * the top; the circles are widened where boxes would overlap.
 */
package org.eclipse.zest.layouts.algorithms;

import java.util.Arrays;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class RadialLayoutAlgorithm extends TreeLayoutAlgorithm {

	public RadialLayoutAlgorithm(int styles) {
		super(styles);
	}

	/** Circles a box diagonal apart, neighbours on the fullest circle too. */
	@Override
	protected Point leastSize(int width, int height, int[] levelCount) {
		int side = (int) Math.ceil(rings(levelCount) * Math.hypot(width, height)
				/ Math.sin(Math.PI / Math.max(Arrays.stream(levelCount).max().orElse(0), 6)));
		return new Point(side, side);
	}

	@Override
	protected Point position(int level, int index, int[] levelCount, Rectangle area) {
		int ring = levelCount[0] > 1 ? level + 1 : level;
		double radius = ring == 0 ? 0 : Math.min(area.width, area.height) / 2.0 * ring / rings(levelCount);
		double angle = 2 * Math.PI * index / levelCount[level] - Math.PI / 2;
		return new Point(area.x + area.width / 2 + (int) Math.round(radius * Math.cos(angle)),
				area.y + area.height / 2 + (int) Math.round(radius * Math.sin(angle)));
	}

	/** The number of circles round the middle. */
	private static int rings(int[] levelCount) {
		return levelCount.length > 0 && levelCount[0] > 1 ? levelCount.length : levelCount.length - 1;
	}
}
