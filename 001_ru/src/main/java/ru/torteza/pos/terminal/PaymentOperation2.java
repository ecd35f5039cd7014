/*
 * Queued payment job that passes one cashless operation straight to the terminal's execute method
 * when the driver's worker thread runs it. Terminal errors propagate as TerminalApiException to
 * the driver loop.
 */
package ru.torteza.pos.terminal;

import ru.torteza.pos.CashlessOperation;

class PaymentOperation2 implements TerminalOperation {
    private final Terminal terminal;
    private final CashlessOperation operation;
    
    public PaymentOperation2(Terminal terminal, CashlessOperation operation) {
        this.terminal = terminal;
        this.operation = operation;
    }

    @Override
    public void execute() throws TerminalApiException {
        terminal.execute(operation);
    }

    @Override
    public String toString() {
        return "PaymentOperation{" +
                "operation=" + operation +
                '}';
    }
}
