/*
 * Callbacks for a dispense operation: progress as a list of sums, the final per-box result, a
 * preparation error and a general error.
 */
package ru.torteza.hdw.dev.cashdisp;

import java.util.List;

import ru.ralriro.currency.Sum;

public interface OperationListener {

  void onProgress(List<Sum> sums);

  void onResult(OperationDispenseResult result);

  void onPrepareError();

  void onError();
}
