package ru.torteza.hdw.dev.modem;

/**
 * Modem is not registered in the network.
 */
public class NotRegisteredException extends Exception {

    private static final long serialVersionUID = 1L;
}
