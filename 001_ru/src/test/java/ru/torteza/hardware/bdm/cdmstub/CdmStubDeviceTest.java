package ru.torteza.hardware.bdm.cdmstub;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

import ru.ralriro.currency.CurrencyRegistry;
import ru.ralriro.currency.Denomination;
import ru.ralriro.currency.Sum;
import ru.ralriro.model.hardware.BoxId;
import ru.torteza.hdw.dev.cashdisp.OperationDispenseResult;
import ru.torteza.hdw.dev.cashdisp.PayoutListener;
import ru.torteza.hdw.dev.cashdisp.boxed.BoxedOperation;
import ru.torteza.hdw.dev.cashdisp.dispense.PayoutWorker;
import ru.torteza.storage.cash.BoxGroup;
import ru.torteza.storage.cash.StoreCore;

class CdmStubDeviceTest {
    @TempDir
    Path dir;
    private Thread thread;

    /** Outcome of one payout: the result, or null after onStart (nothing to dispense). */
    static class Outcome implements PayoutListener {
        final CompletableFuture<OperationDispenseResult> done = new CompletableFuture<>();
        public void onSumsDispensed(List<Sum> sums) { }
        public void onResult(OperationDispenseResult dispensed) { done.complete(dispensed); }
        public void onStart() { done.complete(null); }
        public void onError() { done.completeExceptionally(new IllegalStateException("payout error")); }
    }

    private PayoutWorker start() throws Exception {
        PayoutWorker worker = (PayoutWorker) new Factory().create(null, dir.toString(), LoggerFactory.getLogger("bdmstub"));
        thread = new Thread(worker, "bdmstub");
        thread.start();
        return worker;
    }

    private OperationDispenseResult payout(PayoutWorker worker, Denomination den, int count) throws Exception {
        Outcome outcome = new Outcome();
        worker.payout(new BoxedOperation(0, Map.of(den, count), "RUB", outcome));
        return outcome.done.get(20, TimeUnit.SECONDS);
    }

    @AfterEach
    void stop() throws InterruptedException {
        thread.interrupt();
        thread.join(5000);
    }

    @Test
    void dispensesFromLoadedBoxesWithinTheBoxLimit() throws Exception {
        PayoutWorker worker = start();
        Denomination hundred = CurrencyRegistry.getNote("RUB", 10000);
        StoreCore store = ((BoxGroup) worker.getBoxGroup()).getStoreData();
        store.addCounts(worker.getBoxGroup().getBoxes()[0], hundred, 30);
        store.addCounts(worker.getBoxGroup().getBoxes()[1], hundred, 30);

        OperationDispenseResult result = payout(worker, hundred, 25);

        // the stub gives at most 20 notes a box, so the rest comes from the second box
        int deviceClass = worker.getDeviceId().getDeviceClass();
        int number = worker.getDeviceId().getNumber();
        assertEquals(20, result.getDispensed().get(new BoxId(deviceClass, number, 0)).getCount(hundred));
        assertEquals(5, result.getDispensed().get(new BoxId(deviceClass, number, 1)).getCount(hundred));
        assertEquals(10, store.getCount(0, hundred));
        assertEquals(25, store.getCount(1, hundred));
    }

    @Test
    void payoutOfAnAbsentNoteOnlyStarts() throws Exception {
        PayoutWorker worker = start();
        Denomination hundred = CurrencyRegistry.getNote("RUB", 10000);
        Denomination fiveHundred = CurrencyRegistry.getNote("RUB", 50000);
        StoreCore store = ((BoxGroup) worker.getBoxGroup()).getStoreData();
        store.addCounts(worker.getBoxGroup().getBoxes()[0], hundred, 3);

        assertEquals(null, payout(worker, fiveHundred, 1));
        assertEquals(3, store.getCount(0, hundred));
    }
}
