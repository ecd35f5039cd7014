/*
 * Factory for the "atol5" cash-register description. Both create methods build an Atol5Printer
 * with a DeviceId whose first value is 0 in printer mode and 2 otherwise, and whose second is the
 * description's type. createSearchable returns null instead of a probe.
 */
package ru.torteza.hardware.kkm.atol5;

import org.slf4j.Logger;

import ru.ralriro.model.hardware.DeviceId;
import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.Probe;
import ru.torteza.hdw.CreatingException;
import ru.torteza.hdw.dev.printer.kkm.AbstractKkmFactory;
import ru.torteza.hdw.dev.printer.kkm.AbstractKkmPrinter;
import ru.torteza.hdw.dev.printer.kkm.KkmPrtOptions;
import ru.torteza.hdw.proto.atol5.Atol5Printer;
import ru.torteza.io.serial.SerialPort;

public class Factory extends AbstractKkmFactory {

    /**
     * One shared description; its type also goes into every DeviceId this factory builds.
     */
    private static final DeviceDescription DESCRIPTION = new DeviceDescription("kkm", "atol5", "АТОЛ v#5.0");

    @Override
    public DeviceDescription getDeviceDescription() {
        return DESCRIPTION;
    }

    @Override
    public AbstractKkmPrinter create(SerialPort serialPort, KkmPrtOptions kkmPrtOptions, Integer printerType, Logger logger) throws CreatingException {
        DeviceId deviceId = new DeviceId(kkmPrtOptions.isPrinterMode() ? 0 : 2, DESCRIPTION.getType());
        return new Atol5Printer(null, null, kkmPrtOptions, deviceId, logger);
    }

    @Override
    public AbstractKkmPrinter create(String host, Integer port, KkmPrtOptions kkmPrtOptions, Integer printerType, Logger logger) throws CreatingException {
        DeviceId deviceId = new DeviceId(kkmPrtOptions.isPrinterMode() ? 0 : 2, DESCRIPTION.getType());
        // Host and port are handed directly to Atol5Printer together with the options and the
        // DeviceId.
        return new Atol5Printer(host, port, kkmPrtOptions, deviceId, logger);
    }

    @Override
    public Probe createSearchable() {
        return null;
    }
}
