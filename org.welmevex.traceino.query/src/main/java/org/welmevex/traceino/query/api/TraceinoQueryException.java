/*
 * Checked exception for failed trace queries, such as an unresolved type URI, and a wrapper for an
 * underlying TraceException; the constructors pass the message and cause on to Exception.
 */
package org.welmevex.traceino.query.api;

public class TraceinoQueryException extends Exception{

	/**
	 * Generated serial version
	 */
	private static final long serialVersionUID = 5658637248671518106L;

	public TraceinoQueryException() {
		super();
	}
	
	public TraceinoQueryException(String message) {
		super(message);
	}
	
	public TraceinoQueryException(Throwable cause){
		super(cause);
	}
	
	public TraceinoQueryException(String message, Throwable cause){
		super(message, cause);
	}

}
