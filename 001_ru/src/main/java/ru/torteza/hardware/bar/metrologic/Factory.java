/*
 * Registers the serial Metrologic barcode reader. create hands the given port to a
 * MetrologicBarcodeDevice, and createSearchable returns a MetrologicSearcher, so this reader,
 * unlike the keyboard and stub ones, offers a probe for automatic search.
 */
package ru.torteza.hardware.bar.metrologic;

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
     * Shared constant; its type string becomes the type of each device created here.
     */
    public static final DeviceDescription DESCRIPTION = new DeviceDescription("bar", "metrologic", "METROLOGIC");
    /**
     * Created once and returned by every getDescriptor call.
     */
    private static final BarcodeDescriptor DESCRIPTOR = new BarcodeDescriptor(0);

    @Override
    public BarcodeDeviceHost create(SerialPort port, int controllerSlot, BarcodeOptions opts,
                                    BarcodeConverter converter, Logger log) {
        // The port is passed through, and the device constructor rejects null with
        // IllegalArgumentException.
        return new MetrologicBarcodeDevice(DESCRIPTION.getType(), controllerSlot, port, opts, converter, log);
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
        // Each call returns a new searcher instance.
        return new MetrologicSearcher();
    }
}
