/*
 * Stand-in for EMF Query2's QueryResult (org.eclipse.emf.query.index.query, not served): the
 * descriptors a query found.
 */
package org.eclipse.emf.query.index.query;

import java.util.Iterator;
import java.util.List;

public class QueryResult<T> implements Iterable<T> {

	private final List<T> results;

	QueryResult(List<T> results) {
		this.results = results;
	}

	public Iterator<T> iterator() {
		return results.iterator();
	}
}
