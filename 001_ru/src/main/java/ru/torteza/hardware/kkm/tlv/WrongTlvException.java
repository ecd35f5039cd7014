/*
 * Checked exception that TlvParser throws when a record's length runs past the end of the data.
 */
package ru.torteza.hardware.kkm.tlv;

public class WrongTlvException extends Exception {

    public WrongTlvException(String message) {
        super(message);
    }

}
