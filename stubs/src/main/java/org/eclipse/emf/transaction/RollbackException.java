/*
 * Stand-in for EMF Transaction's RollbackException (see TransactionalEditingDomain): a command of a
 * transactional command stack did not complete.
 */
package org.eclipse.emf.transaction;

public class RollbackException extends Exception {

	private static final long serialVersionUID = 1L;

	public RollbackException(String message) {
		super(message);
	}

	public RollbackException(String message, Throwable cause) {
		super(message, cause);
	}
}
