/*
 * Probes a serial port for this device by opening it in quick mode, resetting the device and
 * reading one status. Any exception becomes NotFoundException, and the port is closed in every
 * case.
 */
package ru.torteza.hardware.bvr.gpt22;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.BaseProber;
import ru.torteza.hardware.search.NotFoundException;
import ru.torteza.io.serial.SerialParams;
import ru.torteza.io.serial.SerialPort;

class GptSearcher extends BaseProber {

    @Override
    protected DeviceDescription probeDevice(SerialPort port) throws NotFoundException {
        final GptProtocol protocol = new GptProtocol(port, log);
        protocol.quickMode();
        try {
            protocol.open();
            protocol.reset();
            protocol.readStatus();
            return Factory.DESCRIPTION;
        } catch (Exception ex) {
            throw new NotFoundException("Not found", ex);
        } finally {
            protocol.close();
        }
    }

    @Override
    public SerialParams[] getParams(int count) {
        // Parameters are offered only for the first request, count 0; later requests get none.
        return count == 0 ? EVEN_PARAMS : EMPTY_PARAMS;
    }

    @Override
    public int getPriority() {
        return 49;
    }

    @Override
    public boolean isSuitable(SerialPort port) {
        return matchesFlags(port, 1);
    }
}
