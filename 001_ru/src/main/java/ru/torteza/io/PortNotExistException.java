/*
 * Another PortNotOpenException subtype; catching PortNotOpenException or IOException covers it,
 * and its constructors only forward message and cause.
 */
package ru.torteza.io;

public class PortNotExistException extends PortNotOpenException {
  private static final long serialVersionUID = 1L;

  public PortNotExistException() {
  }

  public PortNotExistException(String message) {
    super(message);
  }

  public PortNotExistException(String message, Throwable cause) {
    super(message, cause);
  }

  public PortNotExistException(Throwable cause) {
    super(cause);
  }
}
