/*
 * Builds printers the same way as the payonline Factory, but registers them under type "paykiosk"
 * with the same display name, so both types produce a ShtrihPayonlinePrinter. Each create method
 * takes the DeviceId type from this class's DESCRIPTION, so printers made here carry "paykiosk"
 * rather than "payonline". The first DeviceId value is 0 in printer mode and 2 otherwise.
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

public class FactoryPaykiosk extends AbstractKkmFactory {

    /**
     * Only the type key differs from Factory.DESCRIPTION; the display text is identical.
     */
    public static final DeviceDescription DESCRIPTION = new DeviceDescription("kkm", "paykiosk", "PAYONLINE-01-ФА");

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
        return null;
    }

}
