/*
 * Builds Terminal-FA cash register drivers. Both create methods wrap either a serial port or a
 * connection string in a TerminalFaPrinter. createSearchable hands out a TerminalFaSearcher, which
 * returns this same DESCRIPTION when a device answers.
 */
package ru.torteza.hardware.kkm.terminalfa;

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

    final static DeviceDescription DESCRIPTION = new DeviceDescription("kkm", "terminalfa", "Терминал-ФА");

    @Override
    public AbstractKkmPrinter create(SerialPort port, KkmPrtOptions options, Integer printerType, Logger log) {
        // Same id rule as the Shtrih factory: the first argument is 0 in printer mode and 2
        // otherwise.
        DeviceId id = new DeviceId(options.isPrinterMode() ? 0 : 2, DESCRIPTION.getType());
        // printerType is not passed on.
        return new TerminalFaPrinter(port, options, id, log);
    }

    @Override
    public AbstractKkmPrinter create(String connectionString, Integer timeout, KkmPrtOptions options, Integer printerType, Logger log) throws CreatingException {
        DeviceId id = new DeviceId(options.isPrinterMode() ? 0 : 2, DESCRIPTION.getType());
        // A null timeout is allowed here; the TerminalFaPrinter constructor replaces it with 6000.
        return new TerminalFaPrinter(connectionString, timeout, options, id, log);
    }

    @Override
    public DeviceDescription getDeviceDescription() {
        return DESCRIPTION;
    }

    @Override
    public Probe createSearchable() {
        return new TerminalFaSearcher();
    }
}
