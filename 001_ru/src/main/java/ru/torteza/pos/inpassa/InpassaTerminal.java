/*
 * Wraps an InpassaDevice on the given port in the generic SimpleTerminalDriver under the name
 * inpassa, and reports that contact operation is not supported.
 */
package ru.torteza.pos.inpassa;

import java.io.File;

import ru.torteza.io.serial.SerialPort;
import ru.torteza.pos.PosProperties;
import ru.torteza.pos.terminal.SimpleTerminalDriver;

public class InpassaTerminal extends SimpleTerminalDriver {

    public InpassaTerminal(File workDir, PosProperties props, SerialPort port) {
        super(workDir, "inpassa", props, new InpassaDevice(port));
    }

    @Override
    public boolean supportsContact() {
        return false;
    }

}
