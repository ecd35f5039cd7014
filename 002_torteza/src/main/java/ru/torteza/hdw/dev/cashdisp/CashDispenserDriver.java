/*
 * Handle for a dispenser driver: it exposes the dispenser, the threads the driver runs, and a
 * setter for the box-out listener.
 */
package ru.torteza.hdw.dev.cashdisp;

import java.util.List;

public interface CashDispenserDriver {

  void setBoxOutListener(BoxOutListener l);

  CashDispenser getDispenser();

  List<Thread> getThreads();
}
