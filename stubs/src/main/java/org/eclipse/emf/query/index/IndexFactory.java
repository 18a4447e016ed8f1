/*
 * Stand-in for EMF Query2's IndexFactory (org.eclipse.emf.query.index, not served): the one shared
 * index.
 */
package org.eclipse.emf.query.index;

public class IndexFactory {

	private static final Index INSTANCE = new Index();

	public static Index getInstance() {
		return INSTANCE;
	}
}
