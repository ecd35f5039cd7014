/*
 * Checked exception that carries only a cause, with no own message.
 */
package pro.obvarel.platform.services;

public class VpnServiceException extends Exception {
  public VpnServiceException(Throwable cause) {
    super(cause);
  }
}
