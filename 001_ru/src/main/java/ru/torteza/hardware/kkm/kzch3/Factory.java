/*
 * Creates Kzch3Printer instances for serial or network connections, and supplies the device
 * description and the AtolSearchV3 probe used to find such devices. Both create methods build the
 * DeviceId the same way: 0 in printer mode and 2 otherwise. The network path turns a null port
 * into 5555 before the printer's own default applies.
 */
package ru.torteza.hardware.kkm.kzch3;

import org.slf4j.Logger;

import ru.ralriro.model.hardware.DeviceId;
import ru.torteza.hardware.kkm.atol.AtolSearchV3;
import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.Probe;
import ru.torteza.hdw.dev.printer.kkm.AbstractKkmFactory;
import ru.torteza.hdw.dev.printer.kkm.AbstractKkmPrinter;
import ru.torteza.hdw.dev.printer.kkm.KkmPrtOptions;
import ru.torteza.io.serial.SerialPort;

public class Factory extends AbstractKkmFactory {
    private static final DeviceDescription DESCRIPTION = new DeviceDescription("kkm", "kzch3", "Казначей v#3.0");

    @Override
    public AbstractKkmPrinter create(SerialPort port, KkmPrtOptions options, Integer printerType, Logger logger) {
        DeviceId deviceId = new DeviceId(options.isPrinterMode() ? 0 : 2, DESCRIPTION.getType());

        return new Kzch3Printer(port, options, deviceId, logger);
    }

    @Override
    public AbstractKkmPrinter create(String host, Integer port, KkmPrtOptions options, Integer printerType, Logger logger) {
        DeviceId deviceId = new DeviceId(options.isPrinterMode() ? 0 : 2, DESCRIPTION.getType());

        // The port is resolved here, so from this path the printer's own null check never applies.
        return new Kzch3Printer(host, port != null ? port : 5555, options, deviceId, logger);
    }

    @Override
    public DeviceDescription getDeviceDescription() {
        return DESCRIPTION;
    }

    @Override
    public Probe createSearchable() {
        return new AtolSearchV3();
    }
}
