/*
 * Callback told the id of a box reported out.
 */
package ru.torteza.hdw.dev.cashdisp;

public interface BoxOutListener {

  void onBoxOut(int id);
}
