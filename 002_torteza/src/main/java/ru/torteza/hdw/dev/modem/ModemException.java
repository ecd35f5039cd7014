/*
 * Checked exception for a failed modem command, carrying no message or cause.
 */
package ru.torteza.hdw.dev.modem;

/**
 * Modem command failed.
 */
public class ModemException extends Exception {

    private static final long serialVersionUID = 1L;
}
