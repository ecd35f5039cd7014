/*
 * Reuses all of Vkp80Printer's behaviour under the name "vkp80_3" except the security API, which
 * is always null. As a result getSecurityApi never runs the handshake, although the inherited
 * prepare still does.
 */
package ru.torteza.hardware.pos.vkp80_3;

import org.slf4j.Logger;

import ru.torteza.hardware.pos.vkp80.Vkp80Printer;
import ru.torteza.hdw.dev.printer.pos.PosPrinterSecurity;
import ru.torteza.hdw.dev.printer.pos.PosPrinterSettings;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.usb.UsbPort;

public class Vkp80IIIPrinter extends Vkp80Printer {

    public Vkp80IIIPrinter(SerialPort port, PosPrinterSettings settings, Logger logger) {
        super(port, settings, "vkp80_3", logger);
    }

    public Vkp80IIIPrinter(UsbPort port, PosPrinterSettings settings, Logger logger) {
        super(port, settings, "vkp80_3", logger);
    }

    @Override
    public PosPrinterSecurity getSecurityApi() {
        return null;
    }
}
