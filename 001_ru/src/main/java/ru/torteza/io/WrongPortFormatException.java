/*
 * Checked exception extending Exception directly, so IOException handlers do not catch it.
 */
package ru.torteza.io;

public class WrongPortFormatException extends Exception {

  public WrongPortFormatException(String message) {
    super(message);
  }

  public WrongPortFormatException(String message, Throwable cause) {
    super(message, cause);
  }

  public WrongPortFormatException(Throwable cause) {
    super(cause);
  }

}
