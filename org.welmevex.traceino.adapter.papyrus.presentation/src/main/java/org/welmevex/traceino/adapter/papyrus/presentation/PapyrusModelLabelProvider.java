/*
 * Labels UML model elements: images come from a class-relative icon folder keyed by the element's
 * metaclass name, with the inherited lookup as fallback, and qualified names join the names of the
 * named containers from the root down with "::".
 */
package org.welmevex.traceino.adapter.papyrus.presentation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.swt.graphics.Image;
import org.eclipse.uml2.uml.NamedElement;
import org.welmevex.traceino.core.api.model.CachedModelLabelProvider;

/**
 * Label provider for Papyrus UML model elements.
 */
public class PapyrusModelLabelProvider extends CachedModelLabelProvider {

	@Override
	public Image getImage(EObject element) {
		// The icon file is the EClass name plus ".gif", so a Class element looks for Class.gif; a
		// null result means no such icon was found.
		Image image = getImageFromCache("/org/welmevex/traceino/adapter/papyrus/icons",
				element.eClass().getName() + ".gif", PapyrusModelLabelProvider.class);
		if (image != null)
			return image;
		return super.getImage(element);
	}

	@Override
	public String getLabel(EObject element, Map<String, Object> options) {
		return super.getLabel(element, options);
	}

	public String getQualifiedName(EObject element, Map<String, Object> options) {
		
		// Elements that are not NamedElement get their plain label instead.
		if (!(element instanceof NamedElement)) {
			return getLabel(element, options);
		}
		
		List<String> chunks = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();
		EObject currentElement = element;
		while (currentElement != null) {
			// Containers that are not NamedElement add no chunk.
			if (currentElement instanceof NamedElement) {
				NamedElement named = (NamedElement) currentElement;
				chunks.add(named.getName());
			}
			currentElement = currentElement.eContainer();
		}

		// Chunks were gathered leaf first, so reversing puts the root first: Model, Package, Class
		// gives Model::Package::Class.
		Collections.reverse(chunks);
		Iterator<String> chunksIterator = chunks.iterator();

		while (chunksIterator.hasNext()) {
			String chunk = chunksIterator.next();
			sb.append(chunk);
			if (chunksIterator.hasNext()) {
				sb.append("::");
			}
		}

		return sb.toString();
		
	}

}
