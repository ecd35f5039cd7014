package ru.torteza.hdw.tlv;

/**
 * Исключение для TLV структур, кидается при неправильном формате.
 */
public class WrongTlvException extends Exception {
    /**
     * Checked exception, so callers must catch or declare it. It is not an IOException.
     */
    public WrongTlvException(String msg) {
        super(msg);
    }
}
