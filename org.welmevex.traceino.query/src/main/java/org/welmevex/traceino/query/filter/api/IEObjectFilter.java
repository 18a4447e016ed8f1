/*
 * Generic predicate over EObjects; DefaultObjectSet.all applies it only to objects that already
 * matched one of the requested types.
 */
package org.welmevex.traceino.query.filter.api;

import org.eclipse.emf.ecore.EObject;

public interface IEObjectFilter<T extends EObject> {

	/**
	 * Selects objects of type T or subtypes.
	 * @param element
	 * @return
	 */
	public boolean select(T element);
	
}
