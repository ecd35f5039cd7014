package ru.torteza.hdw.dev.crd;

/**
 * Specific options for card reader device creation.
 * User application may specific driver constants.
 */
public class CardReaderOptions {

    /**
     * Has no fields; toString always prints empty braces.
     */
    @Override
    public String toString() {
        return "CardReaderOptions{" + '}';
    }
}
