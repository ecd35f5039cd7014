/*
 * IOException subclass at the root of the busy, not-exist and wrong-type port exceptions, so one
 * catch of it covers all three.
 */
package ru.torteza.io;

import java.io.IOException;

public class PortNotOpenException
    extends IOException {
  private static final long serialVersionUID = 1L;

  public PortNotOpenException() {
  }

  public PortNotOpenException(String message) {
    super(message);
  }

  public PortNotOpenException(String message, Throwable cause) {
    super(message, cause);
  }

  public PortNotOpenException(Throwable cause) {
    super(cause);
  }
}
