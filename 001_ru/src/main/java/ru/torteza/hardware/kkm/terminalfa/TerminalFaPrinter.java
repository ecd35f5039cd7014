/*
 * Drives a Terminal-FA fiscal register through one TerminalFaClient that connect opens and reset
 * closes. readDeviceInfo loads the registration requisites and the fiscal storage serial. It then
 * tries to leave the storage with no open document and an open shift. The state getters cache the
 * last KKM state, which doFiscalize reads along with the fields set by readDeviceInfo. Before
 * fiscalizing, readDeviceInfo and one of getPosState or getKkmState must therefore have run.
 * printLine prints text with QR and barcode escapes, the day report methods run two-step shift
 * reports, and feed tries to clear a reported error.
 */
package ru.torteza.hardware.kkm.terminalfa;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

import org.slf4j.Logger;

import ru.ralriro.model.hardware.DeviceId;
import ru.ralriro.model.hardware.DeviceInfo;
import ru.ralriro.model.hardware.FiscalizationDto;
import ru.torteza.hardware.kkm.ReceiptQueryBuilder;
import ru.torteza.hdw.CodeException;
import ru.torteza.hdw.dev.printer.ShiftReport;
import ru.torteza.hdw.dev.printer.FiscalItem;
import ru.torteza.hdw.dev.printer.FiscalOperation;
import ru.torteza.hdw.dev.printer.FiscalPrinter;
import ru.torteza.hdw.dev.printer.PrintException;
import ru.torteza.hdw.dev.printer.kkm.AbstractKkmPrinter;
import ru.torteza.hdw.dev.printer.kkm.KkmPrinterState;
import ru.torteza.hdw.dev.printer.kkm.KkmPrtOptions;
import ru.torteza.hdw.dev.printer.pos.PosPrinterState;
import ru.torteza.hdw.proto.terminalfa.FiscalId;
import ru.torteza.hdw.proto.terminalfa.FnState;
import ru.torteza.hdw.proto.terminalfa.KkmState;
import ru.torteza.hdw.proto.terminalfa.OfdState;
import ru.torteza.hdw.proto.terminalfa.ReceiptData;
import ru.torteza.hdw.proto.terminalfa.Requisites;
import ru.torteza.hdw.proto.terminalfa.ShiftData;
import ru.torteza.hdw.proto.terminalfa.TerminalFa;
import ru.torteza.hdw.proto.terminalfa.TerminalFaClient;
import ru.torteza.hdw.proto.terminalfa.TerminalFaResult;
import ru.torteza.io.serial.SerialPort;

/**
 * This is driver for TerminalFa printer
 */
public class TerminalFaPrinter extends AbstractKkmPrinter {

    /**
     * Every command goes through this client; the constructors build it over a serial port or a
     * connection string.
     */
    private final TerminalFaClient protocol;
    /**
     * Updated only by getPosState and getKkmState, where it limits logging to changes. doFiscalize
     * reads the factory number from it.
     */
    private KkmState lastState;
    /**
     * Kept only so getKkmState logs OFD state and shift data when they change; both start null, so
     * the first value read is always logged.
     */
    private OfdState lastOfdState;
    private ShiftData lastShiftData;
    /**
     * Set by readDeviceInfo. doFiscalize reads its tax mode and registry number, so device info
     * must be loaded before fiscalizing.
     */
    private Requisites registration;
    /**
     * Storage serial read by readDeviceInfo; goes into the fiscalization result and the receipt
     * URL.
     */
    private String fiscalSerial;
    
    public TerminalFaPrinter(SerialPort port, KkmPrtOptions options, DeviceId deviceId, Logger log) {
        super(options, deviceId, log);
        protocol = new TerminalFaClient(port, log);
    }

    public TerminalFaPrinter(String connectionString, Integer timeout, KkmPrtOptions options, DeviceId deviceId, Logger log) {
        super(options, deviceId, log);
        // 6000 is the fallback when the caller passes no timeout.
        protocol = new TerminalFaClient(connectionString, timeout != null ? timeout : 6000, log);
    }

    @Override
    protected void printLine(String data) throws PrintException, IOException {
        try {
            // The print width is asked from the device on every call, and the paper is cut once,
            // after all lines.
            printLines(data, protocol.getPrintWidth().log(logger).getDataOrThrow());
            protocol.cut().log(logger).requireSuccess();
        } catch (CodeException e) {
            throw new PrintException(e);
        }
    }

    private void printLines(String data, int width) throws IOException, CodeException {
        if (data != null && !data.isEmpty()) {
            for (String line : data.split("\n")) {
                if (line.startsWith("@qr ")) {
                    String qr = line.substring(4);
                    logger.info("Print QR='{}'", qr);
                    protocol.printQr(qr).log(logger).requireSuccess();
                    continue;
                }
                else if (line.startsWith("@barcode ")) {
                    String barcode = line.substring(9);
                    logger.info("Print barcode='{}'", barcode);
                    protocol.printBarcode(TerminalFa.BarcodeType.CODE128, barcode).log(logger).requireSuccess();
                    continue;
                }
                // The chunk count is the ceiling of length over width. A 70-character line at
                // width 32 gives 2 + 1 = 3 chunks, [0,32), [32,64) and [64,70). An empty line
                // gives 0 chunks and prints nothing.
                for (int i = 0; i < line.length() / width + (line.length() % width == 0 ? 0 : 1); i++) {
                    String subline = line.substring(i * width, Math.min(line.length(), (i + 1) * width));
                    // The result is logged before requireSuccess, so a failing chunk still shows
                    // its code in the log before the CodeException stops the remaining lines.
                    TerminalFaResult result = protocol.printString(subline, TerminalFa.Alignment.LEFT, 0);
                    logger.info("Print line='{}', res={}({}), state={}", subline, result.getCode(), result.getMessage(), result.getData());
                    result.requireSuccess();
                }
            }
        }
    }

    @Override
    protected FiscalizationDto doFiscalize(FiscalOperation operation) throws CodeException, IOException {
        // Steps run as open, items, payment, close. A failing reply in open, item or close throws
        // CodeException and stops the sequence at once. Document cleanup is then left to
        // processStore, which cancels any document it finds open.
        protocol.openDoc(operation.isPrintReceipt()).log(logger).requireSuccess();
        for (FiscalItem item : operation.getItems()) {
            protocol.addOperation(item).log(logger).requireSuccess();
        }

        // Only logged, never checked, so a failure here does not stop the receipt; the
        // addPaymentData result below is not checked either.
        protocol.disableAgentData().log(logger);
        logger.info("Add payment: cash={}, card={}, prep={}, post={}, nett={}",
                operation.getCashSum(), operation.getCashlessSum(), operation.getPrepaymentSum(), operation.getPostpaymentSum(),
                operation.getNettingSum());
        // The tax mask comes from registration, which is null until readDeviceInfo has run.
        protocol.addPaymentData(registration.getTaxMode().getMask(), operation.getCashSum(), operation.getCashlessSum(), operation.getPrepaymentSum(), operation.getPostpaymentSum(), operation.getNettingSum(), operation.getRecipient());
        // The close total is the sum of all five payment parts, for example cash 100 plus card 50
        // with the others at 0 gives 150. The result below reports getTotalPaymentSum instead.
        ReceiptData data = protocol.closeDoc(TerminalFa.DocType.SALE, operation.getCashSum() + operation.getCashlessSum() + operation.getPrepaymentSum() + operation.getPostpaymentSum() + operation.getNettingSum(),
                operation.getMessage()).log(logger).getDataOrThrow();

        // The factory number comes from lastState, the registry number and storage serial from
        // readDeviceInfo, and the shift, document, date and fiscal sign from the close reply. The
        // receipt URL is built from those same values.
        return new FiscalizationDto(1, null, operation.getTotalPaymentSum(),
                 lastState.getFactoryNum(), registration.getRegistryNum(), fiscalSerial,
                 data.getDate().toDate(), data.getShiftNumber(),
                 data.getShiftDocNumber(), data.getFiscalDocNumber(),
                 ReceiptQueryBuilder.buildReceiptUrl(data.getDate().toDate(), operation.getTotalPaymentSum(), fiscalSerial, data.getFiscalDocNumber(), data.getFiscalSign()),
                data.getFiscalSign()
        );
    }

    @Override
    protected void feed(int error) throws IOException {
        // Error 0x16 gets a close-and-reopen of the shift; any other code gets one processStore
        // step. A CodeException is logged and swallowed, so the caller sees no failure.
        logger.info("Try to eliminate error {}", error);
        try {
            if (error == 0x16) {
                protocol.closeShiftBegin(false).log(logger).requireSuccess();
                protocol.closeShiftConfirm().log(logger).requireSuccess();
                protocol.openShiftBegin(false).log(logger).requireSuccess();
                protocol.openShiftConfirm().log(logger).requireSuccess();
            }
            else {
                processStore();
            }
        } catch (CodeException e) {
            logger.error("Error on eliminate error", e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it.
            Thread.currentThread().interrupt();
        }
        finally {
            logger.info("Done");
        }
    }

    private boolean processStore() throws IOException, CodeException, InterruptedException {
        // Returns true when it changed something: it opened a shift or cancelled a document. It
        // returns false when document type is 0 and a shift is open. The retry loop in
        // readDeviceInfo relies on this.
        FnState state = protocol.getFnState().getDataOrThrow();
            if (state.getCurrentDocType() == 0) {
                if (!state.isShiftOpen()) {
                    protocol.openShiftBegin(false).log(logger).requireSuccess();
                    protocol.openShiftConfirm().log(logger).requireSuccess();
                    return true;
                }
                return false;
            }
            else { // Требуется очистка
                logger.info("Try to cancel doc");
                protocol.cancel().log(logger).requireSuccess();
                logger.info("Done!");
                return true;
            }
    }

    /**
     * Closes the open shift with a day report and, if configured, opens a new shift.
     */
    @Override
    protected FiscalPrinter.DayReportResult dayReport(boolean close) throws CodeException, IOException {
        // The close flag goes to both closeShiftBegin and openShiftBegin. The returned report
        // holds the shift number, document number and hash from the close confirmation, not from
        // the reopened shift.
        ShiftData shiftData = protocol.getShiftData().log(logger).getDataOrThrow();
        if (shiftData.isShiftOpen()) {
            protocol.closeShiftBegin(close).log(logger).requireSuccess();
            FiscalId id = protocol.closeShiftConfirm().log(logger).getDataOrThrow();

            if (control.isAutoReset()) {
                logger.info("Try to open shift");
                protocol.openShiftBegin(close).log(logger).requireSuccess();
                protocol.openShiftConfirm().log(logger).requireSuccess();
                logger.info("Shift opened");
            }
            return new FiscalPrinter.DayReportResult(new ShiftReport(id.getShiftNum(), id.getDocNum(), id.getHash()));
        }
        else {
            // A closed shift sends no command and returns code 3 with its message.
            logger.info("Shift already closed");
            return new FiscalPrinter.DayReportResult(3, "Смена уже закрыта");
        }
    }

    @Override
    protected FiscalPrinter.DayReportResult dayReportWithoutReset() throws CodeException, IOException {
        ShiftData shiftData = protocol.getShiftData().log(logger).getDataOrThrow();
        if (shiftData.isShiftOpen()) {
            // Unlike dayReport, this two-step report leaves the shift open; a closed shift returns
            // code 3 without sending anything.
            protocol.calcReportBegin().log(logger).requireSuccess();
            FiscalId id = protocol.calcReportConfirm().log(logger).getDataOrThrow();

            return new FiscalPrinter.DayReportResult(new ShiftReport(id.getShiftNum(), id.getDocNum(), id.getHash()));
        }
        else {
            logger.info("Shift closed");
            return new FiscalPrinter.DayReportResult(3, "Смена закрыта");
        }
    }

    @Override
    protected PosPrinterState getPosState() throws PrintException, IOException {
        try {
            KkmState state = protocol.getKkmState().getDataOrThrow();

            if (lastState == null || !state.equals(lastState)) {
                lastState = state;
                logger.info("New state: {}", state);
            }

            // Ok maps to 0, NoPaper to 1 and any other printer status to -7; the second state
            // value is always 0.
            int posState = 0;
            TerminalFa.PrinterStatus pstate = state.getPrinterStatus();
            if (pstate == TerminalFa.PrinterStatus.NoPaper) {
                posState = 1;
            }
            else if (pstate != TerminalFa.PrinterStatus.Ok) {
                posState = -7;
            }
            return new PosPrinterState(posState, 0);
        } catch (CodeException e) {
            throw new PrintException(e);
        }
    }

    @Override
    protected KkmPrinterState getKkmState() throws PrintException, IOException {
        try {
            KkmState state = protocol.getKkmState().getDataOrThrow();

            if (lastState == null || !state.equals(lastState)) {
                lastState = state;
                logger.info("New state: {}", state);
            }

            OfdState stateOfd = protocol.getOfdState().getDataOrThrow();
            if (!stateOfd.equals(lastOfdState)) {
                lastOfdState = stateOfd;
                logger.info("Ofd state: {}", stateOfd);
            }

            ShiftData data = protocol.getShiftData().getDataOrThrow();
            if (!data.equals(lastShiftData)) {
                lastShiftData = data;
                logger.info("Shift data: {}", data);
            }

            int posState = 0;
            // With no fiscal storage the state is -7 whatever the printer status is.
            if (!state.hasFiscalStorage()) {
                posState = -7;
            }
            else {
                TerminalFa.PrinterStatus pstate = state.getPrinterStatus();
                if (pstate == TerminalFa.PrinterStatus.NoPaper) {
                    posState = 1;
                }
                else if (pstate != TerminalFa.PrinterStatus.Ok) {
                    posState = -7;
                }
            }

            // Bit 2 is set when OFD state flag bit 1 is set. Exactly one queue bit is set by size:
            // over 1000 gives 0x20, 201 to 1000 gives 0x10, 50 to 200 gives 8, 10 to 49 gives 4,
            // and under 10 none. For example, 250 sets 0x10.
            int stat = 0;

            if (stateOfd.getStateFlags().intersects(1)) {
                stat |= 2;
            }

            if (stateOfd.getQueueSize() > 1000) {
                stat |= 0x20;
            }
            else if (stateOfd.getQueueSize() > 200) {
                stat |= 0x10;
            }
            else if (stateOfd.getQueueSize() >= 50) {
                stat |= 8;
            }
            else if (stateOfd.getQueueSize() >= 10) {
                stat |= 4;
            }

            // 0x40 is set while the inherited store holds any operations.
            if (store != null && store.getOperationCount()>0) {
                stat |= 0x40;
            }

            return new KkmPrinterState(posState, stat);
        } catch (CodeException e) {
            throw new PrintException(e);
        }
    }

    @Override
    protected DeviceInfo readDeviceInfo() throws IOException, CodeException {
        // These three replies are only logged; failures here do not stop device info loading.
        protocol.getKkmState().log(logger);
        protocol.getOfdQueue().log(logger);
        protocol.getOfdState().log(logger);
        registration = protocol.getRequisites().log(logger).getDataOrThrow();
        // Only warns; doFiscalize still passes the full tax mask on.
        if (registration.getTaxMode().countBits() != 1)
        {
            logger.warn("*** Notice! Multiple tax systems: {} ****", registration.getTaxMode().countBits());
        }
        String factoryNum = protocol.getFactoryNum().log(logger).getDataOrThrow();
        String modelName = protocol.getModelName().log(logger).getDataOrThrow();
        fiscalSerial = protocol.getFnFactoryNum().log(logger).getDataOrThrow();

        protocol.getFnSoftwareRevision().log(logger);
        Date fsExpires = protocol.getFsExpires().log(logger).getDataOrThrow();;

        String fwVersion = protocol.getSoftwareRevision().log(logger).getDataOrThrow();
        String cfgVersion = protocol.getConfigurationRevision().log(logger).getDataOrThrow();

        // Up to three processStore steps, stopping at the first that changes nothing. With an open
        // document and a closed shift, the first call cancels (tries 1) and the second opens the
        // shift (tries 2). The third returns false and ends the loop. A CodeException from
        // processStore ends loading. An interrupt restores the flag and counts as a try.
        int tries = 0;
        protocol.getFnState().log(logger);

        while (true) {
            try {
                if (tries >= 3 || !processStore()) {
                    break;
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            tries++;
        }

        // The driver version is fixed. The info text formats the storage expiry with the default
        // locale's short date style.
        return new DeviceInfo.DeviceInfoBuilder(getPrinterClass(), "terminalfa")
                .withModel(modelName)
                .withDriver("1.0.0")
                .withFirmware(fwVersion)
                .withInfo("Окончание ФН: " + DateFormat.getDateInstance(DateFormat.SHORT).format(fsExpires) + ", конфигурация: " + cfgVersion)
                .withSerial(factoryNum)
                .withValidity(fsExpires)
                .build();
    }
    @Override
    public void connect() throws IOException {
        logger.info("Open port");
        // Must run before any other command; reset closes the same client.
        protocol.open();
    }

    @Override
    public void reset() {
        logger.info("Close port");
        protocol.close();
    }
}
