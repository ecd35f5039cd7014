/*
 * Read-only switches for automatic report and automatic reset on a KKM.
 */
package ru.torteza.hdw.dev.printer.kkm;

public interface KkmControl {


    boolean isAutoReport();

    boolean isAutoReset();
}
