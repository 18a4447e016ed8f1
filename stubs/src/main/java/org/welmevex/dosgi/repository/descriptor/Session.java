/*
 * Stand-in for the maker's repository session descriptor (org.welmevex.dosgi.repository.descriptor,
 * not served): who works with the repository, under which session id.
 */
package org.welmevex.dosgi.repository.descriptor;

public class Session {

	private final String id;

	private final String user;

	public Session(String id, String user) {
		this.id = id;
		this.user = user;
	}

	public String getId() {
		return id;
	}

	public String getUser() {
		return user;
	}
}
