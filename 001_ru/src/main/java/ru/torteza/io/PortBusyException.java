/*
 * IOException subtype under PortNotOpenException, so handlers for either also catch it; the
 * constructors only pass message and cause upward.
 */
package ru.torteza.io;

public class PortBusyException extends PortNotOpenException {
  private static final long serialVersionUID = 1L;

  public PortBusyException() {
  }

  public PortBusyException(String message) {
    super(message);
  }

  public PortBusyException(String message, Throwable cause) {
    super(message, cause);
  }

  public PortBusyException(Throwable cause) {
    super(cause);
  }
}
