/*
 * Picks a device-id supplier for the host. On Linux, an os.arch of arm or aarch64 (any case)
 * selects RaspberrySupplier, and any other arch selects LinuxDeviceIdSupplier. On other systems
 * create returns null, which callers must handle. Each call builds a new supplier, so caching is
 * per instance.
 */
package pro.obvarel.daemon.app.machine.id;

import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.platform.OperatingSystem;

public final class DeviceIdFactory {

    private static final Logger logger = LoggerFactory.getLogger("pro.obvarel.daemon.app.machine.id.DeviceIdFactory");

    public static Supplier<String> create() {
        logger.info("Try to create deviceId supplier");
        if (OperatingSystem.getType() == OperatingSystem.Type.LINUX) {
            if ("arm".equalsIgnoreCase(System.getProperty("os.arch"))) {
                logger.info("   Created: RaspberrySupplier");
                return new RaspberrySupplier();
            } else if ("aarch64".equalsIgnoreCase(System.getProperty("os.arch"))) {
                logger.info("   Created: RaspberrySupplier");
                return new RaspberrySupplier();
            } else {
                logger.info("   Created: LinuxSupplier");
                return new LinuxDeviceIdSupplier();
            }
        }

        logger.info("   Created: n/a");
        return null;
    }
}
