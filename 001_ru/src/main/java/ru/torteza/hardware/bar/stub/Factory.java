/*
 * Registers the barcode emulator. create builds a StubBarcodeDevice without using the serial port,
 * the descriptor and description are shared constants, and createSearchable returns null, so no
 * probe is offered for it.
 */
package ru.torteza.hardware.bar.stub;

import org.slf4j.Logger;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.Probe;
import ru.torteza.hdw.dev.barcode.AbstractBarcodeDeviceFactory;
import ru.torteza.hdw.dev.barcode.BarcodeConverter;
import ru.torteza.hdw.dev.barcode.BarcodeDescriptor;
import ru.torteza.hdw.dev.barcode.BarcodeDeviceHost;
import ru.torteza.hdw.dev.barcode.BarcodeOptions;
import ru.torteza.io.serial.SerialPort;

public class Factory extends AbstractBarcodeDeviceFactory {
    /**
     * Its type string becomes the type of each emulator created.
     */
    public static final DeviceDescription DESCRIPTION = new DeviceDescription("bar", "stub", "BARCODE EMULATOR");
    /**
     * Same descriptor argument as the keyboard factory; created once and shared.
     */
    private static final BarcodeDescriptor DESCRIPTOR = new BarcodeDescriptor(1);

    @Override
    public BarcodeDeviceHost create(SerialPort port, int controllerSlot, BarcodeOptions opts,
            BarcodeConverter converter, Logger log) {
        // The port argument is not used, since the emulator talks to no hardware.
        return new StubBarcodeDevice(DESCRIPTION.getType(), controllerSlot, opts, converter, log);
    }

    @Override
    public BarcodeDescriptor getDescriptor() {
        return DESCRIPTOR;
    }

    @Override
    public DeviceDescription getDeviceDescription() {
        return DESCRIPTION;
    }

    @Override
    public Probe createSearchable() {
        return null;
    }
}
