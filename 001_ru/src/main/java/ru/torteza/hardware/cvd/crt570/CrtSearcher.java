/*
 * Probes a serial port for the dispenser by sending one AP status request, with a single attempt
 * and no retry delay. A failed exchange becomes NotFoundException, and the port is closed either
 * way. Line settings are offered by priority: 9600 baud first, then 19200 and 38400, all with
 * eight data bits, no parity and getStopBits.
 */
package ru.torteza.hardware.cvd.crt570;

import java.io.IOException;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.BaseProber;
import ru.torteza.hardware.search.NotFoundException;
import ru.torteza.io.serial.DataBits;
import ru.torteza.io.serial.Parity;
import ru.torteza.io.serial.SerialParams;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.serial.StopBits;

/** Ищет устройство Creator
 */
public class CrtSearcher extends BaseProber {

    @Override protected DeviceDescription probeDevice(SerialPort port) throws NotFoundException {
        Protocol protocol = new Protocol(port, getAddress());
        protocol.getConnector().setRetryCount(1);
        protocol.getConnector().setRetryDelay(0);
        try {
            protocol.openConnection();
            protocol.readAP();
            return null;
        } catch (IOException e) {
            throw new NotFoundException("Not found", e);
        } finally {
            protocol.closeConnection();
        }
    }

    /**
     * Any priority other than 0 and 1 gets EMPTY_PARAMS.
     */
    @Override public SerialParams[] paramsFor(int priority) {
        switch (priority) {
            case 0:
                return new SerialParams[]{new SerialParams(9600, DataBits.Eight, getStopBits(), Parity.None)};
            case 1:
                return new SerialParams[]{new SerialParams(19200, DataBits.Eight, getStopBits(), Parity.None),
                    new SerialParams(38400, DataBits.Eight, getStopBits(), Parity.None)};
        }
        return EMPTY_PARAMS;
    }

    @Override public int getPriority() {
        return 49;
    }

    @Override public boolean isSuitable(SerialPort port) {
        return matchesFlags(port, 1);
    }

    /**
     * getAddress and getStopBits are overridable, so a variant can probe with another address or
     * stop-bit setting.
     */
    protected Integer getAddress() {
        return 0;
    }

    protected StopBits getStopBits() {
        return StopBits.Two;
    }
}
