/*
 * Maps each machine status snapshot to one signaller state and pushes it to the StatusControl. The
 * checks run in a fixed priority order, and the first match wins. A POS terminal that is missing
 * or not ok gives MALFUNCTION, and so does a kkm that is present but not ok. A missing or nonzero
 * GUI status gives ATTENTION, as does a set GUI warning. A present user gives BUSY, and anything
 * else gives NEUTRAL.
 */
package pro.obvarel.daemon.app.hardware.signaller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.daemon.app.machine.MachineStatus;
import pro.obvarel.daemon.app.machine.MachineStatusListener;
import pro.obvarel.hardware.signaling.SignallerStatus;
import pro.obvarel.hardware.signaling.StatusControl;

import ru.ralriro.model.hardware.DeviceState;

/**
 * Signaller status update listener
 */
public class SignallerUpdater implements MachineStatusListener {

    private final Logger logger = LoggerFactory.getLogger(SignallerUpdater.class);

    /**
     * Non-null after construction; receives exactly one setStatus call per onMachineStatus.
     */
    private final StatusControl signaller;

    public SignallerUpdater(StatusControl signaller) {
        if (signaller == null) {
            throw new IllegalArgumentException("ObvarelSignaller is null");
        }
        this.signaller = signaller;
    }

    @Override
    public void onMachineStatus(MachineStatus status) {
        logger.info("Process status: {}", status);

        SignallerStatus st;

        // ** device 50: pos-terminal, device 2: kkm
        DeviceState pos = status.getDevices().get(50);
        // An absent POS entry is treated the same as a broken one.
        if (pos == null || !pos.isOk()) {
            logger.info("Pos-terminal is missing or broken, set attention");
            st = new SignallerStatus(SignallerStatus.Status.MALFUNCTION);
        } else {
            DeviceState kkm = status.getDevices().get(2);
            // A kkm missing from the map is accepted; only a present entry that reports not ok
            // escalates to MALFUNCTION.
            if (kkm != null && !kkm.isOk()) {
                logger.info("Kkm broken, set attention");
                st = new SignallerStatus(SignallerStatus.Status.MALFUNCTION);
            } else {
                // A null GUI status also counts as a problem, as does any status code other than
                // 0.
                if (status.getGuiStatus() == null || status.getGuiStatus().getStatus() != 0) {
                    logger.info("GUI has problem");
                    st = new SignallerStatus(SignallerStatus.Status.ATTENTION);
                } else {
                    // A null warning counts as no warning; the null check comes first so the value
                    // is only unboxed when set.
                    if (status.getGuiWarning() != null && status.getGuiWarning()) {
                        logger.info("Specialist required");
                        st = new SignallerStatus(SignallerStatus.Status.ATTENTION);
                    } else {
                        if (status.isUserPresent()) {
                            logger.info("Has user");
                            st = new SignallerStatus(SignallerStatus.Status.BUSY);
                        } else {
                            logger.info("Normal status");
                            st = new SignallerStatus(SignallerStatus.Status.NEUTRAL);
                        }
                    }
                }
            }
        }

        signaller.setStatus(st);
    }
}
