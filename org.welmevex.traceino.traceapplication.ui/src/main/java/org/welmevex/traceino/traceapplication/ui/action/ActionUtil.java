/*
 * Maps a metamodel class or reference to the element with the same qualified name inside a given
 * resource, so callers can compare by identity against objects loaded in that resource. Reference
 * lookup goes through the class lookup first. Both methods return their argument unchanged when no
 * match is found, so they never return null for a non-null argument.
 */
package org.welmevex.traceino.traceapplication.ui.action;

import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;
import org.welmevex.traceino.core.api.util.TraceinoUtil;

public class ActionUtil {

	/**
	 * First resolves the containing class, then looks up a feature of the same name there. If the
	 * class is not found, or the named feature is absent or is not a reference, the given
	 * reference itself is returned.
	 */
	public static EReference findEqualReferenceInLocalModel(Resource localModel, EReference ref) {
		// find class in local model
		EClass localClass = findEqualClassInLocalModel(localModel, ref.getEContainingClass());
		if (localClass == null)
			return ref;
		// get feature with name
		EStructuralFeature feature = localClass.getEStructuralFeature(ref.getName());
		if (feature != null && feature instanceof EReference) {
			return (EReference) feature;
		}
		return ref;
	}

	public static EClass findEqualClassInLocalModel(Resource localModel, EClass clz) {
		// check all contents of resource
		TreeIterator<EObject> contents = localModel.getAllContents();
		EClass clzReturn = null;
		String clzQualName = TraceinoUtil.getQualifiedName(clz);
		// The whole containment tree is scanned in document order, and the scan stops at the first
		// EClass whose qualified name matches, so later classes with the same name are ignored. If
		// nothing matches, clz itself is returned.
		while (clzReturn == null && contents.hasNext()) {
			EObject element = contents.next();
			if (element instanceof EClass) {
				if (TraceinoUtil.getQualifiedName((EClass) element).equals(clzQualName)) {
					clzReturn = (EClass) element;
				}
			}
		}
		// replace
		if (clzReturn != null)
			return clzReturn;

		return clz;
	}

}
