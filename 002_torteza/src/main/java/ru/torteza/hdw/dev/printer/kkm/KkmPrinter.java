/*
 * Abstract base for a KKM printer driver that runs either as a plain printer or as a KKM module,
 * as chosen by KkmPrtOptions.isPrinterMode. The final public entry points log, check input and
 * strip markup tags, then hand off to protected hooks that subclasses implement: _init, _print,
 * printTry with processError, and requestPrnState or requestKkmState. print(Operation) retries
 * printTry and lets the subclass handle each device error code before the next attempt. The serial
 * port, options, device id and logger are fixed at construction and shared by all hooks.
 */
package ru.torteza.hdw.dev.printer.kkm;

import java.io.IOException;

import org.apache.log4j.Logger;

import ru.torteza.hdw.CodeException;
import ru.ralriro.model.hardware.DeviceId;
import ru.ralriro.model.hardware.DeviceState;
import ru.torteza.hdw.dev.printer.KkmModule;
import ru.torteza.hdw.dev.printer.Operation;
import ru.torteza.hdw.dev.printer.PrintException;
import ru.torteza.hdw.dev.printer.Printer;
import ru.torteza.hdw.dev.printer.PrnUtils;
import ru.torteza.hdw.dev.printer.pos.PosPrinterState;
import ru.torteza.hdw.handling.DeviceInfo;
import ru.torteza.io.serial.SerialPort;

/**
 * Базовый класс для реализации драйвера печатающего устройства контрольно-кассовой техники
 */

public abstract class KkmPrinter implements Printer, KkmModule {
    /**
     * Total attempts in print(Operation): with three tries, processError runs at most twice, after
     * the first and second failures, and the third failure is thrown.
     */
    private static final int TRY_COUNT = 3;

    private SerialPort port;
    private KkmPrtOptions options;
    private DeviceId deviceId;
    private Logger log;

    /**
     * All four arguments are required, and a null one raises NullPointerException naming it, so
     * the hooks can use the fields without checks.
     */
    public KkmPrinter(SerialPort port, KkmPrtOptions options, DeviceId did, Logger log) {
        if (port == null) {
            throw new NullPointerException("SerialPort is null");
        }
        if (options == null) {
            throw new NullPointerException("KkmPrtOptions is null");
        }
        if (did == null) {
            throw new NullPointerException("DeviceId is null");
        }
        if (log == null) {
            throw new NullPointerException("Logger is null");
        }

        this.port = port;
        this.options = options;
        this.deviceId = did;
        this.log = log;
    }

    @Override
    public short getPrinterClass() {
        // Class 0 in printer mode and 2 otherwise; 2 is also the class KkmPrinterState passes to
        // its parent.
        return options.isPrinterMode() ? (short) 0 : (short) 2;
    }

    @Override
    public KkmModule getKkmModule() {
        // KKM functions are exposed only outside printer mode, and callers get null when the
        // device acts as a plain printer.
        return options.isPrinterMode() ? null : this;
    }

    @Override
    public final DeviceState requestState() throws PrintException, IOException {
        return options.isPrinterMode() ? requestPrnState() : requestKkmState();
    }

    /**
     * Helper for subclasses' _init that fills class, device type and the port string, so these
     * match what getPrinterClass reports.
     */
    protected DeviceInfo createDeviceInfo() {
        DeviceInfo di = new DeviceInfo(getPrinterClass(), deviceId.getType());
        di.setPort(port.asStr());
        return di;
    }

    @Override
    public final DeviceInfo init() throws IOException {
        try {
            log.info("Work mode: " + (options.isPrinterMode()?"PRINTER":"KKM"));
            // A CodeException from _init is logged and wrapped in IOException, so callers of init
            // deal with a single exception type.
            return _init();
        } catch (CodeException ex) {
            log.error(ex, ex);
            throw new IOException(ex);
        }
    }

    @Override
    public final void print(String text) throws PrintException, IOException {
        log.info("Print text: " + text);
        // Null or empty text is logged but sends nothing to the device.
        if (text == null || text.isEmpty()) {
            return;
        }

        _print(removeTags(text));

    }

    /**
     * Every occurrence of each supported tag string is deleted by literal replace, not by regex,
     * because this device prints plain text only.
     */
    protected String removeTags(String str) {
        String t = str;
        for (String tag : PrnUtils.getSupportedTags()) {
            t = t.replace(tag, "");
        }
        return t;
    }

    @Override
    public void print(Operation op) throws PrintException, IOException {
        // Builds a copy in which only the message has its tags stripped, while items, commission
        // and both sums are passed through unchanged.
        Operation prnOp = new Operation(op.getItems(), op.getCommission(), removeTags(op.getMessage()), op.getCashSum(), op.getCashlessSum());


        // Only CodeException is retried; an IOException from printTry leaves the loop at once and
        // skips any further attempts.
        for (int i = 0; i < TRY_COUNT; i++) {
            try {
                printTry(prnOp);
                return;
            } catch (CodeException ex) {
                if (i < TRY_COUNT - 1) {
                    processError(ex.getError());
                } else {
                    throw new PrintException(ex);
                }
            }
        }
    }

    //region Обработчики
    protected abstract void _print(String text) throws PrintException, IOException;

    /**
     * Performs one attempt to print an operation; a device error is reported as a CodeException
     * whose code goes to processError.
     */
    protected abstract void printTry(Operation op) throws CodeException, IOException;

    protected abstract void processError(int code) throws IOException;

    protected abstract PosPrinterState requestPrnState() throws PrintException, IOException;

    protected abstract KkmPrinterState requestKkmState() throws PrintException, IOException;

    protected abstract DeviceInfo _init() throws IOException, CodeException;

    //endregion

    /**
     * Флаг, указывающий печатать или нет Z-отчёт после каждой операции, когда буфер ФП заполнен.
     * По умолчанию устройство не перепечатывает Z-отчёты.
     * @return true - необходимо печатать Z-отчёт
     */
    protected boolean isPrintZreportWhileBufferIsFull() {
        return false;
    }

    /**
     * Флаг, указывающий печатать или нет Z-отчёт после каждой операции, когда буфер Z-отчётов недоступен,
     * то есть мы не можем проверить его заполненность. По умолчанию устройство не перепечатывает Z-отчёты,
     * когда буфер недоступен.
     * @return true - необходимо печатать Z-отчёт
     */
    protected boolean isPrintZreportWhileBufferIsNotSupported() {
        return false;
    }
}
