/*
 * Checked exception thrown by TimeZoneManager for unmapped zones and wrapped process failures.
 */
package pro.obvarel.platform.services;

public class TimeServiceException extends Exception {
  public TimeServiceException(String message) {
    super(message);
  }

  public TimeServiceException(String message, Throwable cause) {
    super(message, cause);
  }

  public TimeServiceException(Throwable cause) {
    super(cause);
  }
}
