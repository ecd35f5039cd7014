/*
 * Terminal driver registered under the name "arcus2". It wraps an Arcus2Terminal on the given
 * serial port, picks the processing variant from mode, and reports that contact cards are not
 * supported.
 */
package ru.torteza.pos.arcus2;

import java.io.File;

import ru.torteza.io.serial.SerialPort;
import ru.torteza.pos.PosProperties;
import ru.torteza.pos.terminal.SimpleTerminalDriver;

public class Arcus2Terminal2 extends SimpleTerminalDriver {
    public Arcus2Terminal2(File root, PosProperties properties, SerialPort identifier, String mode) {
        super(root, "arcus2", properties, new Arcus2Terminal(identifier, ProcessingFactory.createProcessing(mode)));
    }

    @Override
    public boolean supportsContact() {
        return false;
    }
}
