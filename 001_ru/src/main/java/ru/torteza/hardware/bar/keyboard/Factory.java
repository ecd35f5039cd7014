/*
 * Registers the keyboard barcode reader with the barcode device framework. create builds a
 * KeyboardBarcodeDevice that takes its characters through its own output, and the other overrides
 * return constants that are shared.
 */
package ru.torteza.hardware.bar.keyboard;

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
     * Shared constant; its type string becomes the type of every device this factory creates.
     */
    public static final DeviceDescription DESCRIPTION = new DeviceDescription("bar", "keyboard", "KEYBOARD");
    /**
     * Created once and returned by every getDescriptor call.
     */
    private static final BarcodeDescriptor DESCRIPTOR = new BarcodeDescriptor(1);

    @Override
    public BarcodeDeviceHost create(SerialPort port, int controllerSlot, BarcodeOptions opts,
                                    BarcodeConverter converter, Logger log) {
        // The port argument is not passed on, so input reaches the device only through the
        // BarcodeOutput it exposes.
        return new KeyboardBarcodeDevice(DESCRIPTION.getType(), controllerSlot, opts, converter, log);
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
        // Не включаем в автоматический поиск
        return null;
    }
}
