package ru.torteza.hdw.dev.epp;

/**
 * Режим шифрования
 *
 */
public enum EncryptMode {

    /**
     * ECB режим шифрования
     */
    Ecb,
    /**
     * CBC режим шифрования
     */
    Cbc;
}
