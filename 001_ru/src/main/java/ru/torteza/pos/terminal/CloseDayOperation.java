/*
 * Queued close-day job that reads the terminal's current result from its result source and hands
 * it to the listener given at construction, when the driver's worker thread runs it.
 */
package ru.torteza.pos.terminal;

import ru.torteza.pos.PosTerminal;

class CloseDayOperation implements TerminalOperation {
    private Terminal terminal;
    private PosTerminal.ResultCallback listener;

    public CloseDayOperation(Terminal terminal, PosTerminal.ResultCallback listener) {
        this.terminal = terminal;
        this.listener = listener;
    }

    @Override
    public void execute() {
        listener.onResult(terminal.getResultSource().getResult());
    }

    @Override
    public String toString() {
        return "CloseDayOperation{}";
    }
}
