/*
 * Checked exception for failures in trace application handling; TraceApplicator wraps save errors
 * in it, with or without a message and cause.
 */
package org.welmevex.traceino.traceapplication.ui;

public class TraceApplicationException extends Exception {

  private static final long serialVersionUID = 5596232296400380090L;

  public TraceApplicationException() {
  }

  public TraceApplicationException(String message) {
    super(message);
  }

  public TraceApplicationException(Throwable cause) {
    super(cause);
  }

  public TraceApplicationException(String message, Throwable cause) {
    super(message, cause);
  }

}
