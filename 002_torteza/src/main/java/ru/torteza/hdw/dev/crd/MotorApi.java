package ru.torteza.hdw.dev.crd;

/**
 * The capture operation is documented only for readers with a motor.
 */
public interface MotorApi {
    /**
     * Entering card into the capture state. Supplied only for devices
     * supporting motoriz function.
     * @throws CardReaderException if card entering fails or
     * device does not support motoriz function.
     */
    void captureCard() throws CardReaderException;
}
