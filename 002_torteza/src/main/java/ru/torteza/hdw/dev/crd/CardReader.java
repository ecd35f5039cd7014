package ru.torteza.hdw.dev.crd;

import ru.torteza.hdw.base.Device;

/**
 * Card reader interface
 *
 *
 */
public interface CardReader extends Device {
    /**
     * Enables card reader
     *
     * @param listener for device event processing
     */
    void enableDevice(CardStateListener listener);

    /**
     * Disables card reader.
     */
    void disableDevice();

    /**
     * Card reader state
     *
     * @return true if device enable, false - otherwise
     */
    boolean isEnabled();

    /**
     * release and free resource hold by device: threads, events, devices etc..
     */
    public void release();

    /**
     * Return card from current position to it's initial gat.
     */
    void ejectCard() throws CardReaderException;

    /**
     * describes physical device properties
     */
    Description getDescription();

    MagneticApi getMagneticApi();

    /**
     * Of the API accessors, only this one declares CardReaderException.
     */
    IcApi getIcApi() throws CardReaderException;

    MotorApi getMotorApi();

    CustomApi getCustomApi();

    int getCurrentCardState();
}
