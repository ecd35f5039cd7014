/*
 * Single-method callback whose onStep receives one int, denomVal.
 */
package ru.torteza.hdw.dev.cashacc;

public interface CashInStepListener {
    void onStep(int denomVal);
}
