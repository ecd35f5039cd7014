/*
 * Checked exception for I/O controller failures; each of its four constructors hands the message
 * and cause straight to Exception.
 */
package ru.torteza.hdw.dev.ioc;

public class IOControllerException extends Exception {
   private static final long serialVersionUID = 1L;

   public IOControllerException() {
   }

   public IOControllerException(String message) {
      super(message);
   }

   public IOControllerException(String message, Throwable cause) {
      super(message, cause);
   }

   public IOControllerException(Throwable cause) {
      super(cause);
   }
}
