/*
 * Factory for the "kzch" cash register over a serial port. create builds an AtolKzchPrinter with a
 * DeviceId of 0 in printer mode or 2 otherwise, plus the description's type. createSearchable
 * returns an AtolSearch, whose probe maps model code 76 to this same "kzch" description.
 */
package ru.torteza.hardware.kkm.kzch;

import org.slf4j.Logger;

import ru.ralriro.model.hardware.DeviceId;
import ru.torteza.hardware.kkm.atol.AtolSearch;
import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.Probe;
import ru.torteza.hdw.CreatingException;
import ru.torteza.hdw.dev.printer.kkm.AbstractKkmFactory;
import ru.torteza.hdw.dev.printer.kkm.AbstractKkmPrinter;
import ru.torteza.hdw.dev.printer.kkm.KkmPrtOptions;
import ru.torteza.io.serial.SerialPort;

public class Factory extends AbstractKkmFactory {

    private static final DeviceDescription DESCRIPTION = new DeviceDescription("kkm", "kzch", "Казначей v#2.4");

    @Override
    public DeviceDescription getDeviceDescription() {
        return DESCRIPTION;
    }

    @Override
    public AbstractKkmPrinter create(SerialPort device, KkmPrtOptions kkmPrtOptions, Integer printerType, Logger log) {
        DeviceId deviceId = new DeviceId(kkmPrtOptions.isPrinterMode() ? 0 : 2, DESCRIPTION.getType());
        return new AtolKzchPrinter(device, kkmPrtOptions, deviceId, log);
    }

    @Override
    public AbstractKkmPrinter create(String host, Integer port, KkmPrtOptions kkmPrtOptions, Integer printerType, Logger logger) throws CreatingException {
        // Creation from a host and port follows whatever AbstractKkmFactory defines.
        return super.create(host, port, kkmPrtOptions, printerType, logger);
    }

    @Override
    public Probe createSearchable() {
        return new AtolSearch();
    }
}
