/*
 * Probing opens a short-lived SSP session on the candidate port, syncs once and asks for the
 * hopper setup. A successful reply identifies the port with this factory's DESCRIPTION, while any
 * IO or protocol error becomes NotFoundException.
 */
package ru.torteza.hardware.cdm.smarthopper;

import java.io.IOException;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.proto.essp.SspDevice;
import ru.torteza.hardware.search.NotFoundException;
import ru.torteza.hardware.search.SerialProber;
import ru.torteza.hdw.CodeException;
import ru.torteza.io.serial.SerialPort;

/**
 * Searches serial ports for SMART Hopper devices
 */
class SmartHopperSearcher extends SerialProber {

    public SmartHopperSearcher() {
        super(60, 7);
    }

    @Override
    protected DeviceDescription probeDevice(SerialPort port) throws NotFoundException {
        final SspDevice device = new SspDevice(port, 16, log);
        device.configure();
        try {
            device.open();
            device.sync();
            device.getHopperSetup().requireSuccess();
            return Factory.DESCRIPTION;
        } catch (IOException | CodeException ex) {
            throw new NotFoundException("Not found", ex);
        } finally {
            // Runs on success and failure alike, so the port is released before anything else uses
            // it.
            device.close();
        }
    }
}
