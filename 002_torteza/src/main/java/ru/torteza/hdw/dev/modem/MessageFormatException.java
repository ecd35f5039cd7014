package ru.torteza.hdw.dev.modem;

/**
 * Message can't be encoded for sending.
 */
public class MessageFormatException extends Exception {

    private static final long serialVersionUID = 1L;
}
