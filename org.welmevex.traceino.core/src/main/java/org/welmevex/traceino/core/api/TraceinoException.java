/*
 * Checked exception for Traceino errors; each constructor hands its message and/or cause unchanged
 * to Exception and keeps no state of its own.
 */
package org.welmevex.traceino.core.api;

public class TraceinoException extends Exception {

    private static final long serialVersionUID = 3351322425736447926L;

    public TraceinoException() {
		super();
	}

	public TraceinoException(String message) {
		super(message);
	}

	public TraceinoException(Throwable cause) {
		super(cause);
	}

	public TraceinoException(String message, Throwable cause) {
		super(message, cause);
	}
}
