/*
 * A checked exception that carries only a wrapped cause, with no message of its own.
 */
package ru.torteza.hardware.proto.id003;

public class HandlerException extends Exception {
  public HandlerException(Throwable cause) {
    super(cause);
  }
}
