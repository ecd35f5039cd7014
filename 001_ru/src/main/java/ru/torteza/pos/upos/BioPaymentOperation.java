/*
 * Pairs a bio payment request with the terminal that handles it, so the pair can wait in a queue
 * of terminal operations and later run through the common execute call.
 */
package ru.torteza.pos.upos;

import ru.torteza.pos.sberbio.SberBioOperation;
import ru.torteza.pos.terminal.TerminalApiException;
import ru.torteza.pos.terminal.TerminalOperation;

/**
 * Queued terminal operation that starts no payment itself. It only registers the bio operation
 * through executeBio.
 */
class BioPaymentOperation implements TerminalOperation {
    private UposScriptTerminal api;
    private SberBioOperation operation;

    public BioPaymentOperation(UposScriptTerminal api, SberBioOperation operation) {
        this.api = api;
        this.operation = operation;
    }

    @Override
    public void execute() throws TerminalApiException {
        api.executeBio(operation);
    }

    @Override
    public String toString() {
        // Includes both fields' own text, so a logged queue entry shows the terminal and the
        // request together.
        return "BioPaymentOperation{" +
                "api=" + api +
                ", operation=" + operation +
                '}';
    }
}
