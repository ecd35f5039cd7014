package ru.torteza.hdw.dev.epp.init;

/**
 * Key input was cancelled.
 */
public class CancelException extends Exception {

    private static final long serialVersionUID = 1L;
}
