/*
 * Stand-in for EMF Query2's IndexUpdater (org.eclipse.emf.query.index.update, not served): writes
 * the indexed objects of a resource into the index during an update command.
 */
package org.eclipse.emf.query.index.update;

import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.query.index.query.descriptors.EObjectDescriptor;

public class IndexUpdater {

	private final Map<URI, List<EObjectDescriptor>> resources;

	public IndexUpdater(Map<URI, List<EObjectDescriptor>> resources) {
		this.resources = resources;
	}

	/** Replaces what the index holds for the resource. */
	public void putResource(URI resourceURI, List<EObjectDescriptor> objects) {
		resources.put(resourceURI, objects);
	}
}
