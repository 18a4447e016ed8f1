/*
 * Stand-in for QVT Operational's ModelExtent (org.eclipse.m2m.qvt.oml, not served anywhere
 * reachable; see TransformationExecutor): the root objects of a model handed to or produced by a
 * transformation.
 */
package org.eclipse.m2m.qvt.oml;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

public interface ModelExtent {

	/** The root objects; the list of an output extent is filled by the transformation. */
	List<EObject> getContents();
}
