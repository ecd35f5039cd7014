/*
 * PortNotOpenException subtype that, unlike its siblings, has no no-argument constructor, so each
 * construction passes a message or cause.
 */
package ru.torteza.io;

public class WrongTypePortException extends PortNotOpenException {
  private static final long serialVersionUID = 1L;

  public WrongTypePortException(String message) {
    super(message);
  }

  public WrongTypePortException(String message, Throwable cause) {
    super(message, cause);
  }

  public WrongTypePortException(Throwable cause) {
    super(cause);
  }
}
