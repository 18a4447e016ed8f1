/*
 * Stand-in for the maker's repository directory entry (org.welmevex.dosgi.repository.descriptor,
 * not served): the repository URI of a node and its kind.
 */
package org.welmevex.dosgi.repository.descriptor;

public class RepositoryDirEntry {

	private final String uri;

	private final RepositoryNodeKind kind;

	public RepositoryDirEntry(String uri, RepositoryNodeKind kind) {
		this.uri = uri;
		this.kind = kind;
	}

	public String getUri() {
		return uri;
	}

	public RepositoryNodeKind getKind() {
		return kind;
	}
}
