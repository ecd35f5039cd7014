/*
 * Registers a KKM device under type "kzch5" and builds printers for it. A port name plus speed
 * yields a Kzch5Device, whose connection is a Kzch5Protocol. An already-opened SerialPort yields a
 * plain Atol5Printer instead. Both paths build a DeviceId whose first value is 0 in printer mode
 * and 2 otherwise, paired with the description's type.
 */
package ru.torteza.hardware.kkm.kzch5;

import org.slf4j.Logger;

import ru.ralriro.model.hardware.DeviceId;
import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.Probe;
import ru.torteza.hdw.CreatingException;
import ru.torteza.hdw.dev.printer.kkm.AbstractKkmFactory;
import ru.torteza.hdw.dev.printer.kkm.KkmPrtOptions;
import ru.torteza.hdw.proto.atol5.Atol5Printer;
import ru.torteza.io.serial.SerialPort;

public class Factory extends AbstractKkmFactory {

    /**
     * Shared by getDeviceDescription and both create methods, so the type in each DeviceId always
     * matches the registered type.
     */
    private static final DeviceDescription DESCRIPTION = new DeviceDescription("kkm", "kzch5", "Казначей v#5.0");

    @Override
    public ru.torteza.hdw.dev.printer.kkm.AbstractKkmPrinter create(String port, Integer speed, KkmPrtOptions options, Integer printerType, Logger logger) throws CreatingException {
        final DeviceId id = new DeviceId(options.isPrinterMode() ? 0 : 2, DESCRIPTION.getType());
        return new Kzch5Device(port, speed, options, id, logger);
    }

    @Override
    public ru.torteza.hdw.dev.printer.kkm.AbstractKkmPrinter create(SerialPort port, KkmPrtOptions options, Integer printerType, Logger logger) throws CreatingException {
        final DeviceId id = new DeviceId(options.isPrinterMode() ? 0 : 2, DESCRIPTION.getType());
        return new Atol5Printer(port, options, id, logger);
    }

    @Override
    public DeviceDescription getDeviceDescription() {
        return DESCRIPTION;
    }

    @Override
    public Probe createSearchable() {
        // No Probe is supplied, so callers receive null.
        return null;
    }

}
