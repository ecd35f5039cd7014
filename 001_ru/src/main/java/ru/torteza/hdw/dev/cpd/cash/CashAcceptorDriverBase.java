/*
 * Provides the thread body for a cash acceptor driver that owns a serial port. It logs the port,
 * the device type and number, and the storage, and records the state time. It then hands control
 * to the subclass's work(). After work() returns or throws, onStop() runs and the port, when
 * present, is closed. Subclasses put their main loop in work() and their cleanup in onStop().
 */
package ru.torteza.hdw.dev.cpd.cash;

import org.slf4j.Logger;

import ru.ralriro.model.hardware.DeviceId;
import ru.ralriro.model.hardware.DeviceState;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.util.SerialPortFormatter;
import ru.torteza.storage.io.Serializator;

public abstract class CashAcceptorDriverBase extends CashAcceptorDriver {
    /**
     * May be null, which is why run checks it before closing.
     */
    private final SerialPort port;

    public CashAcceptorDriverBase(DeviceId id, SerialPort port, Serializator storage, Logger logger) {
        super(id, storage, logger);
        this.port = port;
    }

    @Override
    public final void run() {
        driverLogger.info("Start cash acceptor driver");
        driverLogger.info("Port: {}", SerialPortFormatter.describe(port));
        driverLogger.info("Driver: {}, number: {}", getDeviceId().getType(), getDeviceId().getNumber());
        logStorage(storage);
        updateStateTime();
        try {
            work();
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the owner of the thread can still see it. An
            // interrupt is treated as a normal stop and sets no error status.
            Thread.currentThread().interrupt();
        } catch (Throwable e) {
            // Errors as well as exceptions land here. They are logged and reported as a common
            // error, and the normal shutdown below still runs.
            driverLogger.error("Unknown error", e);
            updateStatus(DeviceState.STATE_COMMON_ERROR);
        }
        onStop();
        if (port != null) {
            port.close();
        }
        driverLogger.info("Stop thread");
    }

}
