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
	
	public TraceinoQueryException(String arg0) {
		super(arg0);
	}
	
	public TraceinoQueryException(Throwable arg0){
		super(arg0);
	}
	
	public TraceinoQueryException(String arg0, Throwable arg1){
		super(arg0, arg1);
	}

}
