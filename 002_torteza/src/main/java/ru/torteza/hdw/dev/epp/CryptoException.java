/*
 * Checked exception that only wraps the cause of a failed cryptographic operation.
 */
package ru.torteza.hdw.dev.epp;

/**
 * Cryptographic operation failed.
 */
public class CryptoException extends Exception {

    private static final long serialVersionUID = 1L;

    public CryptoException(Throwable cause) {
        super(cause);
    }
}
