/*
 * One queued unit of terminal work, run on the driver's worker thread.
 */
package ru.torteza.pos.terminal;

public interface TerminalOperation {
    void execute() throws TerminalApiException;
}
