/*
 * Registers the driver under the name "ucs", giving SimpleTerminalDriver a UcsTerminal2 built on
 * the given serial port, and answers false to supportsContact.
 */
package ru.torteza.pos.ucs;

import java.io.File;

import ru.torteza.io.serial.SerialPort;
import ru.torteza.pos.PosProperties;
import ru.torteza.pos.terminal.SimpleTerminalDriver;

public class UcsTerminal extends SimpleTerminalDriver {

    public UcsTerminal(File dataDir, PosProperties properties, SerialPort port) {
        super(dataDir, "ucs", properties, new UcsTerminal2(port));
    }

    @Override
    public boolean supportsContact() {
        return false;
    }
}
