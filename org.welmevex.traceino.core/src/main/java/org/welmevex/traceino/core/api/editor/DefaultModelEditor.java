/*
 * Derives the editor's resource set from the selected element, returning null when nothing is
 * selected or the element belongs to no resource.
 */
package org.welmevex.traceino.core.api.editor;

import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;

public abstract class DefaultModelEditor extends AbstractModelEditor {
	
	public ResourceSet getResourceSet() {
		if (selectedElement != null) {
			Resource res = selectedElement.eResource();
			if (res != null) {
				return res.getResourceSet();
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
}
