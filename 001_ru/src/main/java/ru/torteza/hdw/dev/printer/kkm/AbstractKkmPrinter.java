/*
 * Shared front end for KKM fiscal printers that can also run as plain printers. It handles option
 * checks, logging, text cleanup, retries and error mapping, and leaves device I/O to the abstract
 * hooks. getState asks the subclass for POS or KKM state according to the mode, and while the KKM
 * is healthy it replays operations left in the FiscalDocStore. printFiscalOperation calls
 * doFiscalize up to three times, calling feed between tries, and hands the document to the store
 * after the last failure. The day report methods turn exceptions into DayReportResult codes
 * instead of throwing.
 */
package ru.torteza.hdw.dev.printer.kkm;

import java.io.IOException;
import java.time.LocalTime;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;

import ru.ralriro.model.hardware.DeviceId;
import ru.ralriro.model.hardware.DeviceInfo;
import ru.ralriro.model.hardware.DeviceState;
import ru.ralriro.model.hardware.FiscalizationDto;
import ru.torteza.hardware.diagnostics.ErrorTracker;
import ru.torteza.hardware.json.JsonConverter;
import ru.torteza.hardware.json.JsonConverters;
import ru.torteza.hdw.CodeException;
import ru.torteza.hdw.dev.Lifecycle;
import ru.torteza.hdw.dev.printer.ExtendedPrinterDevice;
import ru.torteza.hdw.dev.printer.FiscalOperation;
import ru.torteza.hdw.dev.printer.FiscalOperationBuilder;
import ru.torteza.hdw.dev.printer.FiscalPrinter;
import ru.torteza.hdw.dev.printer.PrintException;
import ru.torteza.hdw.dev.printer.PrinterUtils;
import ru.torteza.hdw.dev.printer.pos.PosPrinterState;

public abstract class AbstractKkmPrinter implements FiscalPrinter, ExtendedPrinterDevice {

    protected final KkmPrtOptions options;
    /**
     * The default control has auto report on, auto reset off and 05:30 as the time. setControl
     * replaces it and rejects null.
     */
    protected KkmControl control = new DefaultKkmControl(true, false, LocalTime.of(5, 30, 0));
    protected final DeviceId deviceId;
    protected final Logger logger;

    private final JsonConverter json = JsonConverters.createPrettyConverter();

    /**
     * This stays null until setStore is called. With no store, getState skips replay and a lost
     * document is not saved.
     */
    protected FiscalDocStore store;

    public AbstractKkmPrinter(KkmPrtOptions options, DeviceId deviceId, Logger logger) {
        if (options == null) {
            throw new IllegalArgumentException("KkmPrtOptions is null");
        }
        if (deviceId == null) {
            throw new IllegalArgumentException("DeviceId is null");
        }
        if (logger == null) {
            throw new IllegalArgumentException("Logger is null");
        }
        this.options = options;
        this.deviceId = deviceId;
        this.logger = logger;
    }

    @Override
    public void setStore(FiscalDocStore store) {
        this.store = store;
    }


    @Override
    public int getPrinterClass() {
        // Printer mode gives class 0 and KKM mode gives class 2, the same 2 that KkmPrinterState
        // passes to its super constructor.
        return options.isPrinterMode() ? 0 : 2;
    }

    @Override
    public FiscalPrinter getDriver() {
        // There is no fiscal driver in printer mode, so callers get null there.
        return options.isPrinterMode() ? null : this;
    }

    @Override
    public void setControl(KkmControl control) {
        if (control == null) {
            throw new IllegalArgumentException("KkmControl is null");
        }
        this.control = control;
    }

    @Override
    public final DeviceState getState() throws PrintException, IOException {
        if (options.isPrinterMode()) {
            return getPosState();
        }
        //is KKM
        KkmPrinterState state = getKkmState();
        // When paperNearEndAction is 1, a healthy state flagged paper near end is reported as
        // STATE_PAPER_END and keeps its flags. Any other value leaves the state as it is.
        if (state.isOk() && state.hasFlag(KkmPrinterState.FLAG_PAPER_NEAR_END) && options.getPaperNearEndAction() == 1) {
            state = new KkmPrinterState(KkmPrinterState.STATE_PAPER_END, state.getFlags());
        }

        // Stored documents are replayed only when the KKM state is healthy and the store holds at
        // least one file. This check runs after the paper rule above.
        if (state.isOk() && store != null && store.getOperationCount() > 0) {
            processStore();
        }

        return state;
    }

    private void processStore() {
        logger.info("---------------------------------------------------------------");
        logger.info("Process store");
        // At most five stored documents are handled per call, lowest file name first. The rest
        // wait for later getState calls.
        List<FiscalDocStore.OperationHolder> ops = store.loadOperations(5);
        for (FiscalDocStore.OperationHolder operation : ops) {
            logger.info("Print stored operation:\n{}", json.toJson(operation.getOperation()));
            try {
                doFiscalize(operation.getOperation());
                // finish archives the file only after doFiscalize succeeds, so a document that
                // fails stays in the store for the next pass.
                operation.finish();
                ErrorTracker.reportError("Fiscal document restored, sum=" + operation.getOperation().getTotalPaymentSum());
                logger.info("Success!");
            } catch (CodeException | IOException ex) {
                logger.error("Error on process", ex);
                // The first failure ends the pass, leaving this document and all later ones stored
                // and in order.
                break;
            }
        }
        logger.info("-------\n");
    }


    @Override
    public final DeviceInfo getDeviceInfo() throws IOException {
        try {
            logger.info("Work mode: {}", options.isPrinterMode() ? "PRINTER" : "KKM");
            return readDeviceInfo();
        } catch (CodeException ex) {
            // The device error code is passed to feed before the CodeException is rethrown wrapped
            // in an IOException.
            feed(ex.getError());
            logger.error("Error on init", ex);
            throw new IOException(ex);
        }
    }

    @Override
    public final void print(String text) throws PrintException, IOException {
        logger.info("Print text: {}", text);
        if (text != null && !text.isEmpty()) {
            printLine(prepareText(text));
        }
    }

    protected String prepareText(String text) {
        // Line breaks become newlines before each tag string from PrinterUtils is removed.
        // Guillemets then become straight quotes, so «A»<br>B becomes "A", a newline, then B, when
        // no listed tag occurs in it.
        text = text.replace("<br>", "\n").replace("<br/>", "\n");
        for (String tag : PrinterUtils.getTags()) {
            text = text.replace(tag, "");
        }
        return text.replace('«', '"').replace('»', '"');
    }

    @Override
    public List<FiscalizationDto> printFiscalOperation(FiscalOperation operation) throws PrintException, IOException {
        // A rebuilt copy with the message set is what gets fiscalized and saved. The log shows the
        // operation as it was passed in.
        FiscalOperation built = new FiscalOperationBuilder(operation)
                .setMessage(operation.getMessage())
                .build();


        logger.info("Print operation:\n{}", json.toJson(operation));
        logger.info("Items count: {}", operation.getItems().size());
        // Only CodeException is retried. Attempts 0 and 1 call feed with the error code and loop;
        // attempt 2 reports the loss, saves the copy if a store is set and throws PrintException.
        // An IOException from doFiscalize leaves at once, with no retry and no store write.
        for (int i = 0; i < 3; i++) {
            try {
                FiscalizationDto result = doFiscalize(built);
                logger.info("Fiscalization result: {}", result);
                // A null result from doFiscalize gives null rather than an empty list.
                return result != null ? Collections.singletonList(result) : null;
            } catch (CodeException ex) {
                if (i < 2) {
                    logger.info("Try to process error");
                    feed(ex.getError());
                } else {
                    ErrorTracker.reportError("Fiscal document lost, sum=" + operation.getTotalPaymentSum());
                    if (store != null) {
                        logger.info("Save doc to store");
                        store.write(built);
                    }
                    throw new PrintException(ex);
                }
            }
        }
        return null;
    }


    protected abstract void printLine(String text) throws PrintException, IOException;

    protected abstract FiscalizationDto doFiscalize(FiscalOperation operation) throws CodeException, IOException;

    protected abstract void feed(int error) throws IOException;

    protected abstract PosPrinterState getPosState() throws PrintException, IOException;

    protected abstract KkmPrinterState getKkmState() throws PrintException, IOException;

    protected abstract DeviceInfo readDeviceInfo() throws IOException, CodeException;

    @Override
    public Lifecycle getDevice() {
        return null;
    }

    @Override
    public final DayReportResult printDayReport(boolean reset) {
        logger.info("Try to make day report, print = {}", reset);
        // reset is passed straight to dayReport. An IOException maps to code 2, while a
        // CodeException or an interruption maps to code 1, with the exception message or
        // "Interrupted" as the text.
        try {
            DayReportResult result = dayReport(reset);
            logger.info("Day report result: {}", result);
            return result;
        } catch (IOException ex) {
            return new DayReportResult(2, ex.getMessage());
        } catch (CodeException ex) {
            return new DayReportResult(1, ex.getMessage());
        } catch (InterruptedException ex) {
            return new DayReportResult(1, "Interrupted");
        }
    }

    protected abstract DayReportResult dayReport(boolean reset) throws CodeException, IOException, InterruptedException;


    @Override
    public final DayReportResult getDayReport() {
        logger.info("Try to make day report without reset");
        // This uses the same error mapping as printDayReport but calls dayReportWithoutReset.
        try {
            DayReportResult result = dayReportWithoutReset();
            logger.info("Day report result: {}", result);
            return result;
        } catch (IOException ex) {
            return new DayReportResult(2, ex.getMessage());
        } catch (CodeException ex) {
            return new DayReportResult(1, ex.getMessage());
        } catch (InterruptedException ex) {
            return new DayReportResult(1, "Interrupted");
        }
    }

    /**
     * The default returns code 1 with a Russian not-implemented message telling the user to
     * contact support. Subclasses that can read the report without a reset override it.
     */
    protected DayReportResult dayReportWithoutReset() throws CodeException, IOException, InterruptedException {
        return new DayReportResult(1, "Не реализовано. Обратитесь в техническую поддержку");
    }
}
