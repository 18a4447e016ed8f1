/*
 * Stand-in for EMF Query2's index (org.eclipse.emf.query.index.Index, not served): the indexed
 * objects of each resource (resource URI, fragment, class URI), changed by update commands and
 * read by query commands, one command at a time.
 */
package org.eclipse.emf.query.index;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.query.index.query.QueryCommand;
import org.eclipse.emf.query.index.query.QueryExecutor;
import org.eclipse.emf.query.index.query.descriptors.EObjectDescriptor;
import org.eclipse.emf.query.index.update.IndexUpdater;
import org.eclipse.emf.query.index.update.UpdateCommandAdapter;

public class Index {

	private final Map<URI, List<EObjectDescriptor>> resources = new HashMap<URI, List<EObjectDescriptor>>();

	public synchronized void executeUpdateCommand(UpdateCommandAdapter command) {
		command.execute(new IndexUpdater(resources));
	}

	public synchronized void executeQueryCommand(QueryCommand command) {
		List<EObjectDescriptor> all = new ArrayList<EObjectDescriptor>();
		for (List<EObjectDescriptor> objects : resources.values()) {
			all.addAll(objects);
		}
		command.execute(new QueryExecutor(all));
	}
}
