/*
 * Stand-in for QVT Operational's BasicModelExtent (see TransformationExecutor): a model extent over
 * a list of its own.
 */
package org.eclipse.m2m.qvt.oml;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;

public class BasicModelExtent implements ModelExtent {

	private final List<EObject> contents = new ArrayList<EObject>();

	public BasicModelExtent() {
	}

	public BasicModelExtent(List<? extends EObject> initialContents) {
		contents.addAll(initialContents);
	}

	@Override
	public List<EObject> getContents() {
		return contents;
	}
}
