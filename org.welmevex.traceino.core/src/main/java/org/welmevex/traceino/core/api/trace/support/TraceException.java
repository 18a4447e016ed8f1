/*
 * Checked exception for trace-handling failures; its constructors mirror Exception's, taking
 * nothing, a message, a cause, or both.
 */
package org.welmevex.traceino.core.api.trace.support;

/**
 * This exception is thrown whenever trace-handling errors occur.
 * 
 */
public class TraceException extends Exception {

  private static final long serialVersionUID = -6370096594180420233L;

  public TraceException() {
    super();
  }

  public TraceException(String message) {
    super(message);
  }

  /**
   * With only a cause, the message becomes the cause's toString(), or null when the cause is null.
   */
  public TraceException(Throwable cause) {
    super(cause);
  }

  public TraceException(String message, Throwable cause) {
    super(message, cause);
  }

}
