/*
 * Tests the fiscal behaviour that AbstractKkmPrinter gives its subclasses, through Register.
 * Register fails a set number of doFiscalize calls with device error 0x66, then records each
 * operation it receives. When every attempt of printFiscalOperation fails, the operation is kept
 * in the FiscalDocStore given by setStore and PrintException is thrown. A later getState replays
 * the stored operations only when the reported state allows it. Register's other abstract methods
 * return fixed or empty values.
 */
package ru.torteza.hdw.dev.printer.kkm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

import ru.ralriro.model.hardware.DeviceId;
import ru.ralriro.model.hardware.DeviceInfo;
import ru.ralriro.model.hardware.FiscalizationDto;
import ru.torteza.hdw.CodeException;
import ru.torteza.hdw.dev.printer.FiscalItem;
import ru.torteza.hdw.dev.printer.FiscalOperation;
import ru.torteza.hdw.dev.printer.FiscalOperationBuilder;
import ru.torteza.hdw.dev.printer.PrintException;
import ru.torteza.hdw.dev.printer.pos.PosPrinterState;

/**
 * The fiscal rules every KKM driver inherits: retries, the store of lost documents and its replay.
 */
class AbstractKkmPrinterTest {

    @TempDir
    Path dir;

    /** A register whose first failures answers are device errors, then it registers. */
    private static class Register extends AbstractKkmPrinter {
        /**
         * Counts down on every doFiscalize call; while it is above zero, the call throws.
         */
        int failures;
        /**
         * Flags returned by getKkmState: 0 in the first test, FLAG_PAPER_NEAR_END in the second.
         */
        int state;
        /**
         * Every error code handed to feed, in call order.
         */
        final List<Integer> fed = new ArrayList<>();
        final List<FiscalOperation> registered = new ArrayList<>();

        /**
         * paperNearEndAction is the last KkmPrtOptions argument; the other option values are
         * fixed.
         */
        Register(int failures, int paperNearEndAction) {
            super(new KkmPrtOptions(false, 30, 0, 0, paperNearEndAction), new DeviceId(2, "test"),
                    LoggerFactory.getLogger("kkm-test"));
            this.failures = failures;
        }

        @Override
        protected FiscalizationDto doFiscalize(FiscalOperation operation) throws CodeException {
            // Post-decrement: with failures=3, the calls see 3, 2 and 1 and throw, and the fourth
            // sees 0 and registers.
            if (failures-- > 0) {
                throw new CodeException(0x66, "device error");
            }
            registered.add(operation);
            return null;
        }

        @Override
        protected void feed(int error) {
            fed.add(error);
        }

        @Override
        protected KkmPrinterState getKkmState() {
            return new KkmPrinterState(0, state);
        }

        @Override
        protected void printLine(String text) {
        }

        @Override
        protected PosPrinterState getPosState() {
            return new PosPrinterState(0, 0);
        }

        @Override
        protected DayReportResult dayReport(boolean reset) {
            return new DayReportResult(null);
        }

        @Override
        protected DeviceInfo readDeviceInfo() {
            return null;
        }

        @Override
        public void connect() throws IOException {
        }

        @Override
        public void reset() {
        }
    }

    /**
     * One item worth 12000, paid with 12000 in cash.
     */
    private static FiscalOperation sale() {
        return new FiscalOperationBuilder(11)
                .addItems(List.of(new FiscalItem(1, "Coffee", 4, 12000, 1000, null, null, 1, null, null, null)))
                .setCashSum(12000)
                .setMessage("<br>Thank you")
                .build();
    }

    @Test
    void lostDocumentIsStoredAndReplayedWhenTheDeviceRecovers() throws Exception {
        Register register = new Register(3, 0);
        FiscalDocStore store = new FiscalDocStore(dir.toFile());
        register.setStore(store);

        assertThrows(PrintException.class, () -> register.printFiscalOperation(sale()));
        // three attempts, the device error is handed to feed between them
        assertEquals(List.of(0x66, 0x66), register.fed);
        // All three attempts failed, so the sale is held in the store once.
        assertEquals(1, store.getOperationCount());

        // The fourth doFiscalize succeeds during getState, which replays the sale and empties the
        // store.
        register.getState();
        assertEquals(0, store.getOperationCount());
        // The replayed operation keeps the sale's total, its item name and its item sum.
        FiscalOperation replayed = register.registered.get(0);
        assertEquals(12000, replayed.getTotalPaymentSum());
        assertEquals("Coffee", replayed.getItems().get(0).getName());
        assertEquals(12000, replayed.getItems().get(0).getSum());
    }

    @Test
    void storeIsKeptWhileTheDeviceReportsAnErrorAndNearEndCanCountAsPaperEnd() throws Exception {
        Register register = new Register(3, 1);
        FiscalDocStore store = new FiscalDocStore(dir.toFile());
        register.setStore(store);
        assertThrows(PrintException.class, () -> register.printFiscalOperation(sale()));

        // With paperNearEndAction 1, the near-end flag is reported as paper end, and the stored
        // sale is not replayed.
        register.state = KkmPrinterState.FLAG_PAPER_NEAR_END;
        assertEquals(KkmPrinterState.STATE_PAPER_END, register.getState().getState());
        assertEquals(1, store.getOperationCount());
    }
}
