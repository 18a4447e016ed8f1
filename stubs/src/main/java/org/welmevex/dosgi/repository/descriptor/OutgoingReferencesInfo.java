/*
 * Stand-in for the maker's repository dependency descriptor (org.welmevex.dosgi.repository.descriptor,
 * not served): a model (or metamodel namespace) that a given stored model refers to.
 */
package org.welmevex.dosgi.repository.descriptor;

public class OutgoingReferencesInfo {

	private final String modelUrl;

	public OutgoingReferencesInfo(String modelUrl) {
		this.modelUrl = modelUrl;
	}

	public String getModelUrl() {
		return modelUrl;
	}
}
