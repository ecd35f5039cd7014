/*
 * Factory for UmkaPrinter. create builds a DeviceId whose first value is 0 in printer mode and 2
 * otherwise, takes the type from the shared description and returns a new printer.
 */
package ru.torteza.hardware.kkm.umka;

import org.slf4j.Logger;

import ru.ralriro.model.hardware.DeviceId;
import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.Probe;
import ru.torteza.hdw.dev.printer.kkm.AbstractKkmFactory;
import ru.torteza.hdw.dev.printer.kkm.AbstractKkmPrinter;
import ru.torteza.hdw.dev.printer.kkm.KkmPrtOptions;

public class Factory extends AbstractKkmFactory {

    private static final DeviceDescription DESCRIPTION = new DeviceDescription("kkm", "umka", "УМКА-01-ФА");

    @Override
    public AbstractKkmPrinter create(String deviceName, Integer dummy, KkmPrtOptions options, Integer printerType, Logger log) {
        DeviceId id = new DeviceId(options.isPrinterMode() ? 0 : 2, DESCRIPTION.getType());
        return new UmkaPrinter(deviceName, options, id, log);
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
