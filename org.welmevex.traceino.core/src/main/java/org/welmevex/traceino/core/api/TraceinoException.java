package org.welmevex.traceino.core.api;

/**
 * Checked exception that carries the message and cause given to it.
 */
public class TraceinoException extends Exception {

    private static final long serialVersionUID = 3351322425736447926L;

    public TraceinoException() {
		super();
	}

	public TraceinoException(String arg0) {
		super(arg0);
	}

	public TraceinoException(Throwable arg0) {
		super(arg0);
	}

	public TraceinoException(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}
}
