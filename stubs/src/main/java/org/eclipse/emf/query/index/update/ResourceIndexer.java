/*
 * Stand-in for EMF Query2's ResourceIndexer (org.eclipse.emf.query.index.update, not served):
 * (re)indexes every object of the changed resources by resource URI, fragment and class URI.
 */
package org.eclipse.emf.query.index.update;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.query.index.query.descriptors.EObjectDescriptor;

public class ResourceIndexer {

	public void resourceChanged(IndexUpdater updater, Resource[] resources) {
		for (Resource resource : resources) {
			List<EObjectDescriptor> objects = new ArrayList<EObjectDescriptor>();
			TreeIterator<EObject> it = resource.getAllContents();
			while (it.hasNext()) {
				EObject object = it.next();
				objects.add(new EObjectDescriptor(resource.getURI(), resource.getURIFragment(object),
						EcoreUtil.getURI(object.eClass())));
			}
			updater.putResource(resource.getURI(), objects);
		}
	}
}
