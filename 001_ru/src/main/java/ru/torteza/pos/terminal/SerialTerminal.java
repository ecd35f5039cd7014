/*
 * Base for terminals reached over a serial port: the port goes to PortOpener, and the class is its
 * own result source. Non-null listeners are kept in insertion order without duplicates, and
 * notifyResult calls each of them.
 */
package ru.torteza.pos.terminal;

import java.util.LinkedHashSet;
import java.util.Set;

import ru.torteza.hdw.base.PortOpener;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.pos.PosTerminal;

public abstract class SerialTerminal extends PortOpener implements Terminal, Terminal.ResultSource {
    private Set<PosTerminal.ResultCallback> resultListeners = new LinkedHashSet<>();

    public SerialTerminal(SerialPort port) {
        super(port);
    }

    @Override
    public void shutdown() {
    }

    @Override
    public void addResultListener(PosTerminal.ResultCallback listener) {
        if (listener != null) {
            resultListeners.add(listener);
        }
    }

    /**
     * Returns the same result so a subclass can notify and return it in one statement.
     */
    protected PosTerminal.TerminalResult notifyResult(PosTerminal.TerminalResult result) {
        resultListeners.forEach((l) -> l.onResult(result));
        return result;
    }
}
