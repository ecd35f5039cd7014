/*
 * Builds Shtrih-M cash register drivers for device lookup. Both create methods wrap either a
 * serial port or a connection string in a ShtrihPayonlinePrinter. createSearchable returns a
 * ShtrihSearcher, and DESCRIPTION is also that searcher's fallback result.
 */
package ru.torteza.hardware.kkm.shtrih;

import org.slf4j.Logger;

import ru.ralriro.model.hardware.DeviceId;
import ru.torteza.hardware.kkm.payonline.ShtrihPayonlinePrinter;
import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.Probe;
import ru.torteza.hdw.CreatingException;
import ru.torteza.hdw.dev.printer.kkm.AbstractKkmFactory;
import ru.torteza.hdw.dev.printer.kkm.AbstractKkmPrinter;
import ru.torteza.hdw.dev.printer.kkm.KkmPrtOptions;
import ru.torteza.io.serial.SerialPort;

public class Factory extends AbstractKkmFactory {

    /**
     * Package-visible so ShtrihSearcher can return it for any model id other than 255 or 0x10.
     */
    final static DeviceDescription DESCRIPTION = new DeviceDescription("kkm", "shtrih", "ШТРИХ-М");

    @Override
    public AbstractKkmPrinter create(SerialPort port, KkmPrtOptions options, Integer printerType, Logger log) {
        // The first DeviceId argument is 0 in printer mode and 2 otherwise; the type always comes
        // from DESCRIPTION.
        DeviceId id = new DeviceId(options.isPrinterMode() ? 0 : 2, DESCRIPTION.getType());
        // printerType is passed to the printer here, unlike the Terminal-FA factory.
        return new ShtrihPayonlinePrinter(port, options, id, printerType, log);
    }

    @Override
    public AbstractKkmPrinter create(String connectionString, Integer timeout, KkmPrtOptions options, Integer printerType, Logger log) throws CreatingException {
        DeviceId id = new DeviceId(options.isPrinterMode() ? 0 : 2, DESCRIPTION.getType());
        // Same id rule as the serial overload; the connection string and timeout reach the printer
        // unchanged, and a failure to build it surfaces as CreatingException.
        return new ShtrihPayonlinePrinter(connectionString, timeout, options, id, printerType, log);
    }

    @Override
    public DeviceDescription getDeviceDescription() {
        return DESCRIPTION;
    }

    @Override
    public Probe createSearchable() {
        return new ShtrihSearcher();
    }
}
