/*
 * Turns remote status updates into VPN actions. When the locked flag in a status differs from the
 * last one seen, it records the flag and schedules a task with no delay on the application runner.
 * That task starts the VPN for true and stops it for false.
 */
package pro.obvarel.daemon.services;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.client.StatusListener;
import pro.obvarel.core.remote.status.RemoteStatuses;
import pro.obvarel.daemon.Services;

public class VpnObserver implements StatusListener {

    private final Logger logger = LoggerFactory.getLogger("pro.obvarel.daemon.services.VpnObserver");
    /**
     * Null until the first status arrives, so the first notification always schedules a task.
     */
    private Boolean vpnState;

    @Override
    public void onStatusChanged(RemoteStatuses statuses) {
        if (vpnState == null || !vpnState.equals(statuses.isLocked())) {
            vpnState = statuses.isLocked();
            logger.info("New vpn state: {}", vpnState);
            Services.getAppRunner().schedule(new VpnStateTask(vpnState), 0L, TimeUnit.SECONDS);
        }
    }

    private class VpnStateTask implements Runnable {

        /**
         * Captured at scheduling time, so each task acts on the state that triggered it even if a
         * later status changes the field.
         */
        private boolean enabled;

        public VpnStateTask(boolean enabled) {
            this.enabled = enabled;
        }

        @Override
        public void run() {
            try {
                if (enabled) {
                    logger.info("Try to start vpn");
                    VpnService.startVpn();
                } else {
                    logger.info("Try to stop vpn");
                    VpnService.stopVpn();
                }

                logger.info("Success");
            } catch (VpnServiceException e) {
                // Failures are only logged. The state is already recorded, so nothing is retried
                // until the flag changes again.
                logger.error("Error on interaction", e);
            }
        }

    }

}
