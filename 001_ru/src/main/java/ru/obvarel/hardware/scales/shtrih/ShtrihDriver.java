/*
 * Polls a Shtrih scale over a serial port on its own thread and publishes weight changes as
 * WeighingEvents. run drives pollLoop, which initializes the device, then reads its state
 * repeatedly with a wait between reads. Any IOException closes the port and forces a fresh
 * initialize on the next pass. lastState holds the last raw state, so an unchanged reading
 * produces no event.
 */
package ru.obvarel.hardware.scales.shtrih;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.ralriro.model.hardware.DeviceInfo;
import ru.ralriro.model.hardware.DeviceState;
import ru.obvarel.hardware.scales.AbstractScalesDriver;
import ru.obvarel.hardware.scales.WeighingEvent;
import ru.obvarel.hardware.scales.shtrih.api.ScalesInfo;
import ru.obvarel.hardware.scales.shtrih.api.ShtrihApi;
import ru.obvarel.hardware.scales.shtrih.api.ShtrihResult;
import ru.obvarel.hardware.scales.shtrih.api.ShtrihScaleState;
import ru.obvarel.hardware.scales.shtrih.api.ShtrihSlim;
import ru.torteza.io.serial.SerialPort;

public class ShtrihDriver extends AbstractScalesDriver {

    private static final Logger log = LoggerFactory.getLogger("ru.obvarel.hardware.scales.shtrih.Driver");

    private final SerialPort port;
    private final ShtrihApi api;
    private ShtrihScaleState lastState;

    public ShtrihDriver(SerialPort port) {
        super(Factory.DESCRIPTION.getType(), "1.0.0");
        this.port = port;
        this.api  = new ShtrihApi(port, log);
    }

    @Override
    public void run() {
        log.info("Start");
        try {
            pollLoop();
        } catch (InterruptedException ex) {
            // Restores the interrupt flag so callers can see it; the port is still closed below.
            Thread.currentThread().interrupt();
        }
        api.close();
        log.info("Stop");
    }

    // Phase 0 means the device must be (re)initialized before polling
    private void pollLoop() throws InterruptedException {
        int phase = 0;
        while (!Thread.currentThread().isInterrupted()) {
            try {
                if (phase == 0) {
                    initialize();
                    phase =1;
                }
                pollState();
                resetErrors();
                await(100);
            } catch (IOException ex) {
                handleFailure(ex);
                api.close();
                // The loop condition is checked next, so an interrupt that the protocol layer
                // turned into an IOException ends the loop here instead of starting a new
                // initialize.
                phase = 0;
            }
        }
    }

    private void pollState() throws IOException {
        ShtrihResult<ShtrihScaleState> r = api.readState(); 
        if (!r.isSuccess()) {
            notifyProblem("Error on get state: " + r);
            return;
        }
        ShtrihScaleState ss = r.getData();
        // When flag 16 is set and the weight is negative, the driver zeroes the scale instead of
        // publishing, and lastState is left unchanged.
        if (ss.getFlags().intersects(16) && (ss.getWeight() < 0)) {
            log.info("### set zero");
            api.setZero().log(log);
        } else if (!ss.equals(lastState)) {
            log.info("New state: {}", ss);
            // For example, a raw weight of 12347 gives 1234.7, which rounds to 1235. Raw 12341 and
            // 12344 both give 1234, so publishEvent drops the second event even though lastState
            // changes.
            int grs = Math.round(ss.getWeight() * 0.1f);
           publishEvent(new WeighingEvent(ss.getFlags().intersects(1), grs));
            lastState = ss;
        }
    }

    private void initialize() throws IOException {
        api.open();
        api.setKeyboardState(ShtrihSlim.KeyboardState.Blocked).log(log);
        api.readMode().log(log);
        api.readKeyboardState().log(log);
        api.readChannelCount().log(log);
        ScalesInfo si = api.readScalesInfo().log(log).getData();
        // Only this answer is required: the other setup results are just logged, and throwing here
        // sends pollLoop back to phase 0.
        if (si == null) {
            throw new IOException("Error on get scales info");
        }
        api.readCharacteristics().log(log);

        final DeviceInfo deviceInfo = new DeviceInfo.DeviceInfoBuilder(71, Factory.DESCRIPTION.getType())
                .withInfo(si.getProtoVersion())
                .withPort(port.asStr())
                .build();
        updateInfo(deviceInfo);

        updateStatus(DeviceState.STATE_OK);
    }

}
