/*
 * Device contract for a card dispenser. It reports its card type and descriptor, and issues a card
 * for each DispenseOperation, failing with DispenseException.
 */
package ru.torteza.hdw.dev.cvd;

import ru.torteza.hdw.base.Device;

public interface CardDispenser extends Device {

    CardType getCardType();

    void dispense(DispenseOperation op) throws DispenseException;

    enum Module {
        Barcode, Rfid
    }

    CvdDescriptor getDescriptor();

}
