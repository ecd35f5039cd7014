package ru.torteza.hdw.dev.epp;

public enum MacMode {

    /**
     * X9.9
     */
    X9_9,
    /**
     * X9.19
     */
    X9_19,
    /**
     * ISO 9797 algorithm 1
     */
    ISO_9797Alg1;
}
