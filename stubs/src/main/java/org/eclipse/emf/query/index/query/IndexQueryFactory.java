/*
 * Stand-in for EMF Query2's IndexQueryFactory (org.eclipse.emf.query.index.query, not served).
 */
package org.eclipse.emf.query.index.query;

import org.eclipse.emf.query.index.query.descriptors.EObjectDescriptor;

public class IndexQueryFactory {

	public static EObjectQuery<EObjectDescriptor> createEObjectQuery() {
		return new EObjectQuery<EObjectDescriptor>();
	}
}
