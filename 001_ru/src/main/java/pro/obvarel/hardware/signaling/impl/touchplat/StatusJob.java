/*
 * Queued command that pushes one signaller status to the TouchPlat device. `execute` takes the
 * color of the status and writes it through `TouchPlatPort`, logging before and after.
 */
package pro.obvarel.hardware.signaling.impl.touchplat;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.hardware.signaling.DriverCommand;
import pro.obvarel.hardware.signaling.SignallerStatus;

class StatusJob implements DriverCommand {

    private static final Logger LOG = LoggerFactory.getLogger("pro.obvarel.hardware.signaling.impl.touchplat.TouchPlatJob");

    private final TouchPlatPort driver;
    private final SignallerStatus status;

    public StatusJob(TouchPlatPort driver, SignallerStatus status) {
        this.driver = driver;
        this.status = status;
    }

    @Override
    public void execute() throws IOException {
        LOG.info("Set status: {}", status);
        // If the port is closed when the job runs, `writeColor` throws `IOException`, and
        // "Success!" is not logged.
        driver.writeColor(status.getStatus().getColor());
        LOG.info("Success!");
    }

}
