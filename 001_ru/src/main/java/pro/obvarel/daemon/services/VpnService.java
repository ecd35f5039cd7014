/*
 * Controls the OpenVPN systemd unit through sudo systemctl commands run via bash. isAvailable
 * probes the unit once on Linux and caches the result, and on every call combines it with a check
 * of the connection config file. startVpn and stopVpn act only when that check passes. The
 * lower-level start, stop and restart methods run their command on any Linux host and do nothing
 * elsewhere. Process failures reach callers wrapped in VpnServiceException.
 */
package pro.obvarel.daemon.services;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.platform.OperatingSystem;
import pro.obvarel.platform.ProcessException;
import pro.obvarel.platform.ProcessExecutor;
import ru.torteza.daemon.files.FileUtils2;

public final class VpnService {

    private static final Logger logger = LoggerFactory.getLogger("pro.obvarel.daemon.services.VpnService");
    /**
     * Cached probe result shared by all callers; null means the unit has not been probed yet.
     * Synchronized access through isAvailable limits the probe to one run.
     */
    private static Boolean available;

    public static synchronized boolean isAvailable() {
        if (available == null) {
            if (OperatingSystem.getType() == OperatingSystem.Type.LINUX) {
                try {
                    int res = ProcessExecutor.execute(
                            buildCommand("status"),
                            10,
                            false
                    ).getResultCode();

                    // systemctl status: 0 - running, 3 - unit exists but is not running
                    available = res == 0 || res == 3;
                } catch (ProcessException e) {
                    available = false;
                }
            } else {
                available = false;
            }
        }

        // The config file check is not cached, so a file created or removed later changes the
        // result without a new probe.
        File connConf = FileUtils2.getFile("openvpn", "torteza.conf");
        // torteza.conf must exist and be longer than 1000 bytes.
        return available && connConf.exists() && connConf.length() > 1000;
    }

    public static void startVpn() throws VpnServiceException {
        if (isAvailable()) {
            startOpenvpn();
        }
    }

    public static void stopVpn() throws VpnServiceException {
        if (isAvailable()) {
            stopOpenvpn();
        }
    }

    /**
     * Not gated by isAvailable, and on non-Linux systems it returns without doing anything.
     * throwIfFailed turns a failed command into a ProcessException, which is rethrown wrapped.
     */
    public static void startOpenvpn() throws VpnServiceException {
        if (OperatingSystem.getType() == OperatingSystem.Type.LINUX) {
            logger.info("Try to start openvpn");

            try {
                ProcessExecutor.execute(buildCommand("start"), 10, false).throwIfFailed();
                logger.info("Success!");
            } catch (ProcessException e) {
                throw new VpnServiceException(e);
            }
        }
    }

    public static void stopOpenvpn() throws VpnServiceException {
        if (OperatingSystem.getType() == OperatingSystem.Type.LINUX) {
            logger.info("Try to stop openvpn");

            try {
                ProcessExecutor.execute(buildCommand("stop"), 10, false).throwIfFailed();
                logger.info("Success!");
            } catch (ProcessException e) {
                throw new VpnServiceException(e);
            }
        }
    }

    public static void restartOpenvpn() throws VpnServiceException {
        if (OperatingSystem.getType() == OperatingSystem.Type.LINUX) {
            try {
                logger.info("Try to restart openvpn");
                ProcessExecutor.execute(buildCommand("restart"), 10, false).throwIfFailed();
                logger.info("Success!");
            } catch (ProcessException e) {
                throw new VpnServiceException(e);
            }
        }
    }

    /**
     * Every caller in this class passes one of the literals status, start, stop or restart as the
     * action.
     */
    private static String[] buildCommand(String action) {
        return new String[]{"/bin/bash", "-c", "sudo systemctl " + action + " openvpn-torteza.service"};
    }

}
