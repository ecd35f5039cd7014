/*
 * Callback interface with a single notification about card state that takes no arguments.
 */
package ru.torteza.hdw.dev.cvd;

public interface CardStateListener {
    public void onCardState();
}
