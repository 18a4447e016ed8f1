/*
 * Stand-in for the maker's repository node kind (org.welmevex.dosgi.repository.descriptor, not
 * served): a stored file or a directory.
 */
package org.welmevex.dosgi.repository.descriptor;

public enum RepositoryNodeKind {
	FILE, DIR
}
