/*
 * Checked exception that wraps the underlying cause of a failed VPN service command.
 */
package pro.obvarel.daemon.services;

public class VpnServiceException extends Exception {

    public VpnServiceException(Throwable cause) {
        super(cause);
    }

}
