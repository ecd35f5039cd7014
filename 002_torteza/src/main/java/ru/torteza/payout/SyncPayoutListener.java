/*
 * Lets a caller block until a payout finishes: onResult stores the result and wakes waiters, and
 * waitFor waits on the same lock until a result is present.
 */
package ru.torteza.payout;

import java.util.List;

import ru.ralriro.currency.Sum;

/**
 * Реализация PayoutListener для синхронного выполнения выдачи.
 */
public class SyncPayoutListener implements PayoutListener {

    private final Object sync = new Object();
    private PayoutResult result;

    @Override
    public void onProgress(List<Sum> totals) {
    }

    @Override
    public void onResult(PayoutResult result) {
        synchronized (sync) {
            this.result = result;
            sync.notifyAll();
        }
    }

    public PayoutResult waitFor() throws InterruptedException {
        synchronized (sync) {
            // Rechecks after each wakeup; a null result leaves waiters waiting.
            while (result == null) {
                sync.wait();
            }
        }
        return result;
    }


}
