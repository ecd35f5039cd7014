package ru.torteza.hdw.dev.epp;

/**
 * Key is not loaded in the pin pad.
 */
public class KeyNotFoundException extends Exception {

    private static final long serialVersionUID = 1L;
}
