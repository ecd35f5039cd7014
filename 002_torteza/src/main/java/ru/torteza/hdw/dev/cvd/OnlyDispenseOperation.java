/*
 * Dispense operation with no barcode or smart card handler, so it only records states; the
 * no-argument constructor uses Capture on timeout.
 */
package ru.torteza.hdw.dev.cvd;

public class OnlyDispenseOperation extends BaseDispenseOperation {
    public OnlyDispenseOperation() {
    }

    public OnlyDispenseOperation(TimeoutAction timeoutAction) {
        super(timeoutAction);
    }

    @Override
    public String toString() {
        return "OnlyDispenseOperation{" +
                "state=" + state +
                ", timeoutAction=" + timeoutAction +
                '}';
    }
}
