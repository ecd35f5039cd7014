/*
 * Holder for the mode and keyboard-lock values that ShtrihApi decodes from single reply bytes.
 */
package ru.obvarel.hardware.scales.shtrih.api;

public class ShtrihSlim {

    public enum Mode {
        Graduation,
        Normal
    }

    public enum KeyboardState {
        Blocked,
        Unblocked
    }

}
