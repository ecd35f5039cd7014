package ru.torteza.hdw.dev.epp.init;

/**
 * Entered key does not match its check value.
 */
public class KeyVerifyException extends Exception {

    private static final long serialVersionUID = 1L;
}
