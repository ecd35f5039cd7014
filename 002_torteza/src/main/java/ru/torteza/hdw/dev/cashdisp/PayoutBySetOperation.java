/*
 * Request to pay out a set of denominations with counts, together with the listener that receives
 * the outcome. The constructor rejects a null set, a null listener and an empty set, so every
 * instance holds non-empty counts and a listener.
 */
package ru.torteza.hdw.dev.cashdisp;

import ru.torteza.hardware.currency.set.DenominationSet;

public class PayoutBySetOperation {

  private final DenominationSet counts;
  private final OperationListener listener;

  public PayoutBySetOperation(DenominationSet counts, OperationListener listener) {
    if(counts == null) {
      throw new NullPointerException("Counts is null");
    }
    if(listener == null) {
      throw new NullPointerException("OperationListener is null");
    }
    // Checked after the null checks, so isEmpty is never called on a null set.
    if(counts.isEmpty()) {
      throw new IllegalArgumentException("Counts must be set");
    }
    this.counts = counts;
    this.listener = listener;
  }

  public DenominationSet getCounts() {
    return counts;
  }

  public OperationListener getListener() {
    return listener;
  }

  @Override
  public String toString() {
    return "PayoutBySetOperation{" + "counts=" + counts + ", listener=" + listener + '}';
  }
}
