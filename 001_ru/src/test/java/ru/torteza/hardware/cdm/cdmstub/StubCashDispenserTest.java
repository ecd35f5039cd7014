package ru.torteza.hardware.cdm.cdmstub;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

import ru.ralriro.currency.CurrencyRegistry;
import ru.ralriro.currency.Denomination;
import ru.ralriro.currency.Sum;
import ru.torteza.hdw.dev.cashdisp.OperationDispenseResult;
import ru.torteza.hdw.dev.cashdisp.PayoutListener;
import ru.torteza.hdw.dev.cashdisp.boxed.BoxedOperation;
import ru.torteza.hdw.dev.cashdisp.dispense.PayoutWorker;
import ru.torteza.storage.cash.BoxGroup;
import ru.torteza.storage.cash.StoreCore;

class StubCashDispenserTest {
    @TempDir
    Path dir;

    @Test
    void coinStubPaysOutLoadedCoins() throws Exception {
        PayoutWorker worker = (PayoutWorker) new Factory().create(null, dir.toString(), LoggerFactory.getLogger("cdmstub"));
        Thread thread = new Thread(worker, "cdmstub");
        thread.start();
        try {
            Denomination ten = CurrencyRegistry.getDenomination("RUB", 1000, Denomination.TYPE_COIN);
            StoreCore store = ((BoxGroup) worker.getBoxGroup()).getStoreData();
            store.addCounts(worker.getBoxGroup().getBoxes()[0], ten, 50);

            CompletableFuture<OperationDispenseResult> done = new CompletableFuture<>();
            worker.payout(new BoxedOperation(1, Map.of(ten, 7), "RUB", new PayoutListener() {
                public void onSumsDispensed(List<Sum> sums) { }
                public void onResult(OperationDispenseResult dispensed) { done.complete(dispensed); }
                public void onStart() { done.complete(null); }
                public void onError() { done.completeExceptionally(new IllegalStateException("payout error")); }
            }));

            assertEquals(7, done.get(20, TimeUnit.SECONDS).getTotals().getCount(ten));
            assertEquals(43, store.getCount(0, ten));
        } finally {
            thread.interrupt();
            thread.join(5000);
        }
    }
}
