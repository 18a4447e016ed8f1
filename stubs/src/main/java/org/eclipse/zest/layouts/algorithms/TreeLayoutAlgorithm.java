/*
 * Stand-in for Zest's TreeLayoutAlgorithm (org.eclipse.zest.layouts.algorithms, not served): puts
 * the roots (boxes without incoming edges) in the top row and every other box one row below the
 * box it is first reached from; each row is spread evenly over the width, rows and boxes at least
 * the largest box apart (a row that does not fit runs on past the right edge).
 */
package org.eclipse.zest.layouts.algorithms;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.zest.layouts.LayoutAlgorithm;

public class TreeLayoutAlgorithm implements LayoutAlgorithm {

	/** Space kept between neighbouring boxes. */
	private static final int GAP = 10;

	/** The styles change nothing here: boxes are never resized. */
	public TreeLayoutAlgorithm(int styles) {
	}

	public void applyLayout(Rectangle[] boxes, int[][] edges, Rectangle area) {
		int[] depth = new int[boxes.length];
		Arrays.fill(depth, -1);
		boolean[] reached = new boolean[boxes.length];
		for (int[] edge : edges) {
			reached[edge[1]] = true;
		}
		// roots first, then whatever a cycle left unreached
		int levels = 0;
		for (int pass = 0; pass < 2; pass++) {
			for (int i = 0; i < boxes.length; i++) {
				if (depth[i] < 0 && (pass == 1 || !reached[i])) {
					depth[i] = 0;
					levels = Math.max(levels, descend(i, depth, edges) + 1);
				}
			}
		}
		int[] levelCount = new int[levels];
		for (int d : depth) {
			levelCount[d]++;
		}
		// the centres stay far enough inside the area for the largest box to fit
		int width = 0;
		int height = 0;
		for (Rectangle box : boxes) {
			width = Math.max(width, box.width);
			height = Math.max(height, box.height);
		}
		Rectangle centres = new Rectangle(area.x + width / 2, area.y + height / 2, area.width - width, area.height - height);
		Point box = new Point(width + GAP, height + GAP);
		int[] levelIndex = new int[levels];
		for (int i = 0; i < boxes.length; i++) {
			Point centre = position(depth[i], levelIndex[depth[i]]++, levelCount, centres, box);
			boxes[i].x = centre.x - boxes[i].width / 2;
			boxes[i].y = centre.y - boxes[i].height / 2;
		}
	}

	/**
	 * Centre of the index-th of levelCount[level] boxes on the given level, within the area of the centres,
	 * at least one box (gap included) from its neighbours.
	 */
	protected Point position(int level, int index, int[] levelCount, Rectangle area, Point box) {
		return new Point(area.x + Math.max(area.width / (levelCount[level] + 1), box.x) * (index + 1),
				area.y + Math.max(area.height / (levelCount.length + 1), box.y) * (level + 1));
	}

	/** Gives the boxes below root their depth, breadth first; returns the deepest depth met. */
	private int descend(int root, int[] depth, int[][] edges) {
		int deepest = 0;
		Deque<Integer> queue = new ArrayDeque<Integer>();
		queue.add(root);
		while (!queue.isEmpty()) {
			int node = queue.poll();
			for (int[] edge : edges) {
				if (edge[0] == node && depth[edge[1]] < 0) {
					depth[edge[1]] = depth[node] + 1;
					deepest = Math.max(deepest, depth[edge[1]]);
					queue.add(edge[1]);
				}
			}
		}
		return deepest;
	}
}
