/*
 * Callback that receives a box id together with its new BoxState.
 */
package ru.torteza.hdw.dev.cashdisp;

public interface BoxStateListener {

  void onChange(int id, BoxState state);
}
