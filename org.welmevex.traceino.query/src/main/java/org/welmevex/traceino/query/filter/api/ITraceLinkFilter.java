/*
 * Predicate over trace elements; directLinks uses it to keep or drop each trace that matches.
 */
package org.welmevex.traceino.query.filter.api;

import org.eclipse.emf.ecore.EObject;

public interface ITraceLinkFilter {

	public boolean select(EObject element);
	
}
