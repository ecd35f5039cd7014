package ru.torteza.hdw.dev.modem;

/**
 * Modem can't be opened.
 */
public class OpenException extends Exception {

    private static final long serialVersionUID = 1L;
}
