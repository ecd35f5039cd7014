/*
 * Runs a cascade payout. Dispenser tasks are taken from the deque one at a time, each started with
 * a Listener bound to its device, and the next task starts only from that listener's success
 * callback. Counts from successful steps are merged into one box map, and per-device outcomes are
 * recorded in processing order. A prepare error or error ends the cascade without running the
 * remaining tasks, and finish reports what was gathered to the PayoutListener.
 */
package ru.torteza.payout;

import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

import ru.ralriro.currency.Sum;
import ru.torteza.hardware.currency.set.DenominationSet;
import ru.ralriro.model.hardware.BoxId;
import ru.ralriro.model.hardware.DeviceId;
import ru.torteza.hdw.dev.cashdisp.OperationDispenseResult;
import ru.torteza.hdw.dev.cashdisp.OperationListener;
import ru.torteza.hdw.dev.cashdisp.PayoutBySetOperation;
import ru.torteza.hdw.dev.cashdisp.PayoutException;

class CascadeOperation {

    private final Sum requested;
    private final Sum confirmed;
    /**
     * Consumed by pollFirst, so the caller's deque is emptied as the cascade advances.
     */
    private final Deque<CascadePayoutTask> tasks;
    private final PayoutListener listener;
    /**
     * Keyed by BoxId; if two steps report the same box, the later counts replace the earlier ones.
     */
    private final Map<BoxId, DenominationSet> result = new TreeMap<>();
    private final Map<DeviceId, PayoutResult.DispenseResult> results = new LinkedHashMap<>();

    private static final Logger log = Logger.getLogger(CascadeOperation.class);

    public CascadeOperation(Sum requested, Sum confirmed, Deque<CascadePayoutTask> tasks, PayoutListener listener) {
        this.requested = requested;
        this.confirmed = confirmed;
        this.tasks = tasks;
        this.listener = listener;
    }

    /**
     * A PayoutException from the first task propagates to the caller with nothing reported,
     * whereas later start failures are caught in nextTask and reported through finish.
     */
    public void start() throws PayoutException {
        if (tasks.isEmpty()) {
            log.info("No tasks, notify result");
            finish();
            return;
        }
        CascadePayoutTask task = tasks.pollFirst();
        processTask(task);
    }

    private void processTask(CascadePayoutTask task) throws PayoutException {
        log.info("Process next task: " + task.getDispenser().getDeviceId() + "->" + task.getPayout());
        task.getDispenser().payout(new PayoutBySetOperation(task.getPayout(), new Listener(task.getDispenser().getDeviceId())));
    }

    /**
     * Called from a device's success callback. A failure to start the next task is recorded as
     * Error for that device and ends the cascade.
     */
    private void nextTask() {
        if (!tasks.isEmpty()) {
            CascadePayoutTask task = tasks.pollFirst();
            try {
                processTask(task);
            } catch (PayoutException ex) {
                results.put(task.getDispenser().getDeviceId(), new PayoutResult.DispenseResult(PayoutResult.ResultType.Error, null));
                log.error("Error on payout", ex);
                finish();
            }
        } else {
            log.info("All tasks complete, notify result");
            finish();
        }

    }

    private void finish() {
        log.info("Payout complete");
        listener.onResult(new PayoutResult(requested, confirmed, result, results));
    }

    private class Listener implements OperationListener {
        private final DeviceId did;

        public Listener(DeviceId did) {
            this.did = did;
        }

        @Override
        public void onProgress(List<Sum> sums) {
            log.info("Progress: " + sums);
        }

        @Override
        public void onResult(OperationDispenseResult counts) {
            log.info(did + "->success: " + counts);
            result.putAll(counts.getDispensed());
            results.put(did, new PayoutResult.DispenseResult(PayoutResult.ResultType.Success, counts.getDispensed()));
            nextTask();
        }

        @Override
        public void onPrepareError() {
            log.info(did + "->prepare error");
            results.put(did, new PayoutResult.DispenseResult(PayoutResult.ResultType.Error, null));
            finish();
        }

        @Override
        public void onError() {
            log.info(did + "->error");
            results.put(did, new PayoutResult.DispenseResult(PayoutResult.ResultType.Ambiguity, null));
            finish();
        }
    }

}
