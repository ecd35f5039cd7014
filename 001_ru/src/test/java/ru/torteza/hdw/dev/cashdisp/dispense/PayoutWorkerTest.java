package ru.torteza.hdw.dev.cashdisp.dispense;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.ralriro.currency.CurrencyRegistry;
import ru.ralriro.currency.Denomination;
import ru.ralriro.currency.Sum;
import ru.ralriro.model.hardware.DeviceId;
import ru.torteza.hdw.dev.cashdisp.CashDispenserDescriptor;
import ru.torteza.hdw.dev.cashdisp.OperationDispenseResult;
import ru.torteza.hdw.dev.cashdisp.PayoutListener;
import ru.torteza.hdw.dev.cashdisp.boxed.BoxResult;
import ru.torteza.hdw.dev.cashdisp.boxed.BoxedOperation;
import ru.torteza.storage.cash.BoxGroup;
import ru.torteza.storage.cash.StoreCore;
import ru.torteza.storage.io.DurableSerializator;
import ru.torteza.storage.io.StoragePaths;

class PayoutWorkerTest {
    private static final Logger log = LoggerFactory.getLogger(PayoutWorkerTest.class);

    @TempDir
    Path dir;

    /** A device that takes n notes from box 0 and pays n-2 of them: one is rejected, one jammed. */
    static class LossyDevice extends NoteDispenserWorker {
        LossyDevice(DurableSerializator serializator) {
            super(new DeviceId(16, "lossy"), null, serializator, new CashDispenserDescriptor(100, 10, 2, 10), log);
        }

        public int getLimit() { return 10; }
        protected boolean isBoxLoaded(int boxNum) { return true; }
        protected void checkHardware() { }
        protected void resetAfterError() { }
        protected void onIdle() { }
        protected BoxResult[] dispenseCounts(int[] counts) {
            return new BoxResult[] {new BoxResult(counts[0] - 2, counts[0], 1), new BoxResult(0, 0, 0)};
        }
    }

    @Test
    void rejectedAndJammedNotesMoveToTheirBoxes() throws Exception {
        LossyDevice device = new LossyDevice(new DurableSerializator(new StoragePaths(dir.toString(), "bdm.0{0}")));
        Denomination hundred = CurrencyRegistry.getNote("RUB", 10000);
        StoreCore store = ((BoxGroup) device.getBoxGroup()).getStoreData();
        store.addCounts(device.getBoxGroup().getBoxes()[0], hundred, 10);
        Thread thread = new Thread(device);
        thread.start();
        try {
            CompletableFuture<OperationDispenseResult> done = new CompletableFuture<>();
            device.payout(new BoxedOperation(0, Map.of(hundred, 3), "RUB", new PayoutListener() {
                public void onSumsDispensed(List<Sum> sums) { }
                public void onResult(OperationDispenseResult dispensed) { done.complete(dispensed); }
                public void onStart() { done.complete(null); }
                public void onError() { done.completeExceptionally(new IllegalStateException("payout error")); }
            }));

            assertEquals(1, done.get(10, TimeUnit.SECONDS).getTotals().getCount(hundred));
            thread.interrupt();
            thread.join(5000);
            assertEquals(7, store.getCount(0, hundred));
            assertEquals(1, store.getCount(2, hundred)); // reject box
            assertEquals(1, store.getCount(3, hundred)); // jam box
        } finally {
            thread.interrupt();
        }
    }
}
