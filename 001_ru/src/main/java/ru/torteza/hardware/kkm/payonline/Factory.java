/*
 * Registers a KKM device under type "payonline" and builds a ShtrihPayonlinePrinter for it, either
 * over an already-opened SerialPort or from a port name and speed. Both overloads pass printerType
 * through unchanged. Each builds a DeviceId of 0 in printer mode or 2 otherwise, paired with the
 * description's type. DESCRIPTION is public, so other code can read the same type key.
 */
package ru.torteza.hardware.kkm.payonline;

import org.slf4j.Logger;

import ru.ralriro.model.hardware.DeviceId;
import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.Probe;
import ru.torteza.hdw.CreatingException;
import ru.torteza.hdw.dev.printer.kkm.AbstractKkmFactory;
import ru.torteza.hdw.dev.printer.kkm.AbstractKkmPrinter;
import ru.torteza.hdw.dev.printer.kkm.KkmPrtOptions;
import ru.torteza.io.serial.SerialPort;

public class Factory extends AbstractKkmFactory {

    public static final DeviceDescription DESCRIPTION = new DeviceDescription("kkm", "payonline", "PAYONLINE-01-ФА");

    @Override
    public AbstractKkmPrinter create(SerialPort _port, KkmPrtOptions options, Integer printerType, Logger logger) {
        final DeviceId id = new DeviceId(options.isPrinterMode() ? 0 : 2, DESCRIPTION.getType());
        return new ShtrihPayonlinePrinter(_port, options, id, printerType, logger);
    }

    @Override
    public AbstractKkmPrinter create(String port, Integer speed, KkmPrtOptions options, Integer printerType, Logger logger) throws CreatingException {
        final DeviceId id = new DeviceId(options.isPrinterMode() ? 0 : 2, DESCRIPTION.getType());
        return new ShtrihPayonlinePrinter(port, speed, options, id, printerType, logger);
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
