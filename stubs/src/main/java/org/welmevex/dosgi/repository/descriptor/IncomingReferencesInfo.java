/*
 * Stand-in for the maker's repository reference descriptor (org.welmevex.dosgi.repository.descriptor,
 * not served): a stored model that refers to a given model, and the type (class URI) of the
 * referring object.
 */
package org.welmevex.dosgi.repository.descriptor;

public class IncomingReferencesInfo {

	private final String referencingObjectUri;

	private final String objectTypeUri;

	public IncomingReferencesInfo(String referencingObjectUri, String objectTypeUri) {
		this.referencingObjectUri = referencingObjectUri;
		this.objectTypeUri = objectTypeUri;
	}

	public String getReferencingObjectUri() {
		return referencingObjectUri;
	}

	public String getObjectTypeUri() {
		return objectTypeUri;
	}
}
