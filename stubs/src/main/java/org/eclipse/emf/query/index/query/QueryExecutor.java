/*
 * Stand-in for EMF Query2's QueryExecutor (org.eclipse.emf.query.index.query, not served): runs a
 * query over the index's objects during a query command.
 */
package org.eclipse.emf.query.index.query;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.query.index.query.descriptors.EObjectDescriptor;

public class QueryExecutor {

	private final List<EObjectDescriptor> objects;

	public QueryExecutor(List<EObjectDescriptor> objects) {
		this.objects = objects;
	}

	public QueryResult<EObjectDescriptor> execute(EObjectQuery<EObjectDescriptor> query) {
		List<EObjectDescriptor> result = new ArrayList<EObjectDescriptor>();
		for (EObjectDescriptor object : objects) {
			if (query.getEClassURI().equals(object.getEClassURI())) {
				result.add(object);
			}
		}
		return new QueryResult<EObjectDescriptor>(result);
	}
}
