/*
 * Holds the denominations dispensed from each box in an operation, and sums them across all boxes
 * on request.
 */
package ru.torteza.hdw.dev.cashdisp;

import java.util.Map;

import ru.torteza.hardware.currency.set.DenominationSet;
import ru.torteza.storage.cash.BoxId;

public class OperationDispenseResult {

  private final Map<BoxId, DenominationSet> result;

  public OperationDispenseResult(Map<BoxId, DenominationSet> result) {
    if(result == null) {
      throw new NullPointerException("Result is null");
    }
    this.result = result;
  }

  public Map<BoxId, DenominationSet> getResult() {
    return result;
  }

  public DenominationSet getTotals() {
    // A new set is built on every call and each box's set is added to it. With no boxes the result
    // is an empty DenominationSet.
    DenominationSet totals = new DenominationSet();
    for(DenominationSet ds : result.values()) {
      totals.add(ds);
    }
    return totals;
  }

  @Override
  public String toString() {
    return "OperationDispenseResult{" + "result=" + result + '}';
  }
}
