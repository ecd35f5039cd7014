/*
 * Drives a fiscal cash register over the Shtrih protocol through a PayonlineProtocol instance,
 * reached either by serial port or by TCP. readDeviceInfo reads the device identity, FN data and
 * tax settings into fields that doFiscalize, printLines and getKkmState rely on later, so it must
 * run before them. doFiscalize opens a sale document, adds attributes, items, mark codes and agent
 * data, closes it and reads back the fiscal data for its result. processStore tries to bring the
 * device out of the shift and document modes it knows, and is called both from readDeviceInfo and
 * from feed. Status polling caches the last status objects only so that each change is logged
 * once.
 */
package ru.torteza.hardware.kkm.payonline;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Map;

import org.apache.commons.text.StringEscapeUtils;
import org.slf4j.Logger;

import ru.ralriro.model.hardware.DeviceId;
import ru.ralriro.model.hardware.DeviceInfo;
import ru.ralriro.model.hardware.FiscalizationDto;
import ru.torteza.hardware.kkm.ReceiptQueryBuilder;
import ru.torteza.hardware.kkm.tlv.TlvBuilder;
import ru.torteza.hardware.kkm.utils.TextFormat;
import ru.torteza.hardware.diagnostics.ErrorTracker;
import ru.torteza.hdw.BitMask;
import ru.torteza.hdw.CodeException;
import ru.torteza.hdw.dev.printer.AgentData;
import ru.torteza.hdw.dev.printer.FiscalItem;
import ru.torteza.hdw.dev.printer.FiscalOperation;
import ru.torteza.hdw.dev.printer.FiscalPrinter;
import ru.torteza.hdw.dev.printer.PointOfSales;
import ru.torteza.hdw.dev.printer.PrintException;
import ru.torteza.hdw.dev.printer.ShiftReport;
import ru.torteza.hdw.dev.printer.Supplier2;
import ru.torteza.hdw.dev.printer.kkm.AbstractKkmPrinter;
import ru.torteza.hdw.dev.printer.kkm.KkmPrinterState;
import ru.torteza.hdw.dev.printer.kkm.KkmPrtOptions;
import ru.torteza.hdw.dev.printer.pos.PosPrinterState;
import ru.torteza.hdw.proto.shtrih.CommandResult;
import ru.torteza.hdw.proto.shtrih.DeviceInfo2;
import ru.torteza.hdw.proto.shtrih.ExtendedData;
import ru.torteza.hdw.proto.shtrih.FiscalData;
import ru.torteza.hdw.proto.shtrih.FnState;
import ru.torteza.hdw.proto.shtrih.FirmwareInfo;
import ru.torteza.hdw.proto.shtrih.LongStatus;
import ru.torteza.hdw.proto.shtrih.OfdState;
import ru.torteza.hdw.proto.shtrih.RecordId;
import ru.torteza.hdw.proto.shtrih.Shtrih;
import ru.torteza.hdw.proto.shtrih.ShiftParams;
import ru.torteza.hdw.proto.shtrih.Status;
import ru.torteza.hdw.proto.shtrih.TableRecord;
import ru.torteza.hdw.proto.shtrih.converter.IntegerCodec;
import ru.torteza.hdw.proto.terminalfa.Requisites;
import ru.torteza.io.serial.SerialPort;

public class ShtrihPayonlinePrinter extends AbstractKkmPrinter {

    /**
     * Every device command goes through this one protocol object; connect opens it and reset
     * closes it.
     */
    private final PayonlineProtocol protocol;
    private final Logger log;

    /**
     * Last long status seen by getKkmState, kept only to log a status when it differs from the
     * previous poll.
     */
    private LongStatus longStatus;

    /**
     * Last short status seen by getPosState, kept for the same change-only logging.
     */
    private Status status;

    /**
     * Last OFD state seen by getKkmState, likewise used only to decide whether to log.
     */
    private OfdState ofdState;

    /**
     * Set by readDeviceInfo; its line width is passed to barcode printing.
     */
    private ExtendedData printerInfo;

    /**
     * When not null, readDeviceInfo writes this value to the operatorNumber table record after
     * reading printerModel from it.
     */
    private final Integer printerTypeOverride;

    /**
     * Set to 10 by feed on error code 20; getKkmState reports it whenever no other error code was
     * chosen first.
     */
    private Integer forcedErrorCode;

    /**
     * Set by readDeviceInfo; doFiscalize reads its work mode flag, tax mode mask and registry
     * number, so calling doFiscalize before readDeviceInfo throws NullPointerException.
     */
    private Requisites taxConfig;

    /**
     * FN number read in readDeviceInfo; it goes into the fiscalization result and the receipt URL.
     */
    private String fnNumber;

    private String fnVersion;

    private String factoryNumber;

    /**
     * Read in readDeviceInfo; getKkmState compares it with the current time and reports error code
     * 8 once it has passed.
     */
    private Date fnExpiryDate;

    /**
     * Read in readDeviceInfo; when null or blank in auto work mode, doFiscalize adds a machine
     * number tag to each receipt.
     */
    private String machineNumber;

    /**
     * Raw value of the operatorNumber table record; the value 0x64 turns on flag 256 in both the
     * POS and KKM states.
     */
    private int printerModel;

    /**
     * Serial variant; the protocol talks over the given port.
     */
    public ShtrihPayonlinePrinter(SerialPort port, KkmPrtOptions options, DeviceId deviceId, Integer printerTypeOverride, Logger log) {
        super(options, deviceId, log);
        protocol = new PayonlineProtocol(port, log);
        this.printerTypeOverride = printerTypeOverride;
        this.log = log;
    }

    /**
     * TCP variant; a null port falls back to 7778.
     */
    public ShtrihPayonlinePrinter(String address, Integer port, KkmPrtOptions options, DeviceId deviceId, Integer printerTypeOverride, Logger log) {
        super(options, deviceId, log);
        protocol = new PayonlineProtocol(address, port != null ? port : 7778, log);
        this.printerTypeOverride = printerTypeOverride;
        this.log = log;
    }

    /**
     * Prints free text outside a fiscal document: writes 0 to the timeout record, prints the text
     * at 40 columns through printLines, adds options.getScroll() empty lines, waits for printing
     * and makes a partial cut whose failure throws. Protocol errors become PrintException; on
     * interruption the interrupt flag is restored and the method returns without throwing.
     */
    @Override
    protected void printLine(String text) throws PrintException, IOException {
        log.info("Enable printing");
        // The result of this write is logged but not checked, so printing goes on even if it
        // fails.
        protocol.updateTableEx(Shtrih.RecordParams.timeout, 0).log(log);

        try {
            this.printLines(text, 40);
            for (int i = 0; i < options.getScroll(); ++i) {
                protocol.printText("", false).log(log);
            }
            protocol.waitForPrinting();
            protocol.cut(Shtrih.CutType.Partial).log(log).requireSuccess();
        } catch (CodeException e) {
            throw new PrintException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Registers one sale and returns its fiscal details. Commands called with requireSuccess or
     * getDataOrThrow throw CodeException on failure; attribute, machine number, recipient and mark
     * code failures are only logged or reported, so the receipt goes on without them.
     */
    @Override
    public FiscalizationDto doFiscalize(FiscalOperation fo) throws CodeException, IOException {

        // Mode 4 is the mode that dayReport answers with a "shift already closed" result, so here
        // a session is opened first; in fiscal mode an open document is cancelled and that result
        // is only logged.
        Status status = protocol.getShortStatus().log(log).requireSuccess().getData();

        if (status.getMode() == 4) {
            protocol.updateTableEx(Shtrih.RecordParams.timeout, 1).log(log);
            protocol.openSession().log(log).requireSuccess();
        } else if (status.isFiscalMode()) {
            log.info("Doc is open, try to cancel");
            protocol.cancelCheck().log(log);
        }

        log.info("Is print receipt: {}", fo.isPrintReceipt());

        // The value written depends on the receipt kind: 0 when a paper receipt is printed, 2
        // otherwise; other paths in this class write 1 before opening a session or closing a
        // shift.
        protocol.updateTableEx(Shtrih.RecordParams.timeout, fo.isPrintReceipt() ? 0 : 2).log(log);

        protocol.openDoc(Shtrih.DocType.Sale).log(log).requireSuccess();

        // Each attribute pair goes into its own container tag 0x043c holding key tag 0x43d and
        // value tag 0x43E, with 64 and 256 passed to the builder for the two strings; failures are
        // only logged.
        if (fo.hasAttributes()) {
            for (Map.Entry<String, String> entry : fo.getAttributes().entrySet()) {
                log.info("Add attribute {}->{}", entry.getKey(), entry.getValue());
                protocol.addTag(0x043c, new TlvBuilder()
                    .addString(0x43d, entry.getKey(), 64)
                    .addString(0x43E, entry.getValue(), 256)
                    .toByteArray()).log(log);
            }
        }

        // установка номера машины
        if (taxConfig.isWorkModeSet() && (machineNumber == null || machineNumber.isBlank())) {
            // This runs only in auto work mode when the device holds no machine number. The kiosk
            // number is tried first, then the obvarel.machine.id system property, then "00001". A
            // blank value is skipped at each step, and the result of setMachineNumber is not
            // checked.
            PointOfSales point = fo.getPointOfSales();
            String pointMachineNumber = point != null && point.hasKioskNumber() ? point.getKioskNumber() :  null;
            pointMachineNumber = pointMachineNumber == null || pointMachineNumber.isBlank() ? System.getProperty("obvarel.machine.id") : pointMachineNumber;
            pointMachineNumber = pointMachineNumber == null || pointMachineNumber.isBlank() ? "00001" : pointMachineNumber;

            log.info("Set machine id: {}", pointMachineNumber);
            protocol.addCp1251Tag1036(pointMachineNumber).log(log);
        }

        // Without a paper receipt an electronic recipient is added, with getRecipient called with
        // a fixed address argument. A failed add is reported to ErrorTracker and the sale still
        // goes on.
        if (!fo.isPrintReceipt()) {
            String recipient = fo.getRecipient("receipt@kiosk.example");

            log.info("Add recipient: {}", recipient);
            CommandResult res = protocol.addCp1251Tag1008(recipient);
            res.log(log);
            if (!res.isSuccess()) {
                ErrorTracker.reportError("Электронный чек: Ошибка добавления получателя '" + fo.getRecipient() + "', errorCode: " + res.getCode() + "/" + res.getMessage());
            }
        }

        // Each item must be accepted. Its mark code, if any, is added afterwards, and a rejection
        // only goes to ErrorTracker. The item's agent data is sent last.
        for (FiscalItem item : fo.getItems()) {
            log.info("Add: {}", item);
            protocol.addOperationV2(Shtrih.OperationType.Sale, item).log(log).requireSuccess();
            if (item.getMarkCode() != null) {
                log.info("Try to add mark code: {}", StringEscapeUtils.escapeJson(item.getMarkCode()));
                CommandResult res = protocol.addMarkCode(item.getMarkCode());
                res.log(log);
                if (!res.isSuccess()) {
                    ErrorTracker.reportError("Ошибка: Честный знак - товар: " + item.getName() + ", маркировка: " + item.getMarkCode() + "/" + res.getMessage());
                }
            }

            sendAgentData(item.getAgentData());
        }

        // The operation message is printed inside the open document, with the same @qr, @barcode
        // and @bold directives that printLines handles.
        printLines(fo.getMessage(), 40);

        // The first close result is logged but not required to succeed.
        CommandResult res = protocol.closeDoc(
            fo.getCashSum(),
            fo.getCashlessSum(),
            fo.getPrepaymentSum(),
            fo.getPostpaymentSum(),
            fo.getNettingSum());

        log.info("Old closeDoc result: {}", res);
        // closeDocV2 is tried only when the first close fails, and it passes the tax mode mask
        // from taxConfig; if it also fails, requireSuccess throws.
        if (!res.isSuccess()) {
            // fall back to the close command that takes the tax system
            log.info("Try new method");
            protocol.closeDocV2(
                taxConfig.getTaxMode().getMask(),
                fo.getCashSum(),
                fo.getCashlessSum(),
                fo.getPrepaymentSum(),
                fo.getPostpaymentSum(),
                fo.getNettingSum()).log(log).requireSuccess();
        }

        // The current document number from the FN state is used as this receipt's number; its
        // fiscal data supplies the date, sum, fiscal document number and fiscal sign for both the
        // returned DTO and the receipt URL built by ReceiptQueryBuilder.
        int docNumber = protocol.getFnState().log(log).getDataOrThrow().getCurrentDocNumber();
        ShiftParams shiftParams = protocol.getShiftParams().log(log).getDataOrThrow();
        FiscalData fiscalData = protocol.getFiscalData(docNumber).log(log).getDataOrThrow();

        return new FiscalizationDto(
            1,
            null,
            fo.getTotalPaymentSum(),
            factoryNumber,
            taxConfig.getRegistryNum(),
            fnNumber,
            fiscalData.getDate(),
            shiftParams.getShiftNumber(),
            shiftParams.getReceiptNumber(),
            docNumber,
            ReceiptQueryBuilder.buildReceiptUrl(
                fiscalData.getDate(),
                fiscalData.getSum(),
                fnNumber,
                fiscalData.getFiscalDocumentNumber(),
                Long.toString(fiscalData.getFiscalSign())
            ),
            Long.toString(fiscalData.getFiscalSign()));

    }

    /**
     * Sends an item's agent data as operation TLVs. The agent type tag 0x04c6 goes first. If a
     * supplier is set, its tax number follows in tag 0x04ca, padded with spaces to 12 characters,
     * and then a 0x04c8 container with name and phones. Each send must succeed, and a null
     * agentData sends nothing.
     */
    private void sendAgentData(AgentData agentData) throws IOException, CodeException {
        if (agentData == null) {
            return;
        }

        log.info("Add agent data: {}", agentData);
        log.info("Set agent type: {}", agentData.getAgentType());

        protocol.addOperationTlv(new TlvBuilder()
            .addByte(0x04c6, agentData.getAgentType())
            .toByteArray()
        ).log(log).requireSuccess();

        Supplier2 supplier = agentData.getSupplier();
        if (supplier != null) {
            log.info("Set tax number: {}", supplier.getTaxNumber());
            protocol.addOperationTlv(new TlvBuilder()
                .addPaddedString(0x04ca, supplier.getTaxNumber(), 12, ' ')
                .toByteArray()
            ).log(log).requireSuccess();

            // The container is sent only when it got at least one child, that is a non-empty name
            // or at least one phone; a supplier with no name and no phones sends only the tax
            // number.
            boolean addPhones = false;
            TlvBuilder builder = new TlvBuilder();

            if (supplier.getName() != null && !supplier.getName().isEmpty()) {
                builder.addString(0x04c9, supplier.getName(), 256);
                addPhones = true;
            }

            if (supplier.getPhones() != null) {
                for (String phone : supplier.getPhones()) {
                    builder.addString(0x0493, phone, 19);
                    addPhones = true;
                }
            }
            if (addPhones) {
                log.info("Set name & phones");
                protocol.addOperationTlv(builder.toTlv(0x04c8)).log(log).requireSuccess();
            }
        }
    }

    private void printLines(String text, int width) throws IOException, CodeException {
        if (text == null || text.isEmpty()) {
            return;
        }

        // split drops trailing empty strings, so "a\n\n" gives one line; an empty line in the
        // middle gives zero chunks below and prints nothing.
        String[] lines = text.split("\n");
        for (String line : lines) {

            if (line.startsWith("@qr ")) {
                String content = line.substring(4);
                log.info("Print QR='{}'", content);
                protocol.loadQrData(content).log(log).requireSuccess();

            } else if (line.startsWith("@barcode ")) {
                String content = line.substring(9);
                log.info("Print barcode='{}'", content);
                // printerInfo is set in readDeviceInfo, which must have run before a barcode line
                // is printed.
                protocol.printBarcode(content, printerInfo.getLineWidth()).log(log).requireSuccess();

            } else if (line.startsWith("@bold ")) {
                // The content is fitted to 20 characters by TextFormat.fit, and the result of
                // printBold is logged but not checked.
                String content = line.substring(6);
                log.info("Print bold='{}'", content);
                protocol.printBold(TextFormat.fit(content, 20)).log(log);

            } else {
                // split the line into chunks of the given width
                for (int i = 0; i < line.length() / width + (line.length() % width == 0 ? 0 : 1); ++i) {
                    String subLine = line.substring(i * width, Math.min(line.length(), (i + 1) * width));
                    CommandResult res = protocol.printText(subLine, true);
                    log.info("Print line='{}', res={}({})", subLine, res.getCode(), res.getMessage());
                    // A rejected chunk throws here after it has been logged, and the rest of the
                    // text is not printed.
                    res.requireSuccess();
                }
            }
        }
    }

    /**
     * Reacts to a device error code. 0x71 is left alone, and 20 only sets forcedErrorCode to 10
     * for getKkmState to report. Any other code runs processStore once; its protocol errors are
     * logged and not thrown, and an interruption restores the thread's interrupt flag.
     */
    @Override
    protected void feed(int errorCode) throws IOException {
        log.info("Try to eliminate error {}", errorCode);

        if (errorCode == 0x71) {
            log.error("Noting to do");
            return;
        }

        if (errorCode == 20) {
            log.error("FN Overflow");
            this.forcedErrorCode = 10;
            return;
        }

        try {
            this.processStore();
        } catch (CodeException e) {
            log.error("Error on eliminate error", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            log.info("Done");
        }
    }

    /**
     * Returns true when it acted on the device or when there is no driver. Acting means closing or
     * refusing to close an expired shift, or cancelling a document. Returns false when nothing was
     * done, including after continuePrinting or in the no-paper sub-mode. readDeviceInfo retries
     * while this returns true.
     */
    private boolean processStore() throws IOException, CodeException, InterruptedException {
        if (getDriver() == null) {
            log.info("Printer mode, noting todo");
            return true;
        }

        // A failed short status read throws before any mode handling.
        Status status = protocol.getShortStatus().log(log).requireSuccess().getData();

        // update fn stats
        protocol.getFnState().log(log);

        // Modes other than 3 and 8 fall through to return false.
        switch (status.getMode()) {
            case 3:
                if (control.isAutoReport()) {
                    log.info("Needs to close shift");
                    closeShift();
                } else {
                    log.error("Shift is expire, but closing shift is not permitted");
                }
                return true;

            case 8:
                // Sub-mode 3 gets continuePrint and sub-mode 2 is only logged; both break out and
                // return false, so readDeviceInfo stops retrying. Any other sub-mode cancels the
                // document, which must succeed, and returns true.
                if (status.getSubMode() == 3) {
                    log.info("Try to continue printing");
                    protocol.continuePrint().log(log);
                } else if (status.getSubMode() == 2) {
                    log.info("Нет бумаги :(");
                } else {
                    log.info("Cancel doc");
                    protocol.cancelCheck().log(log).requireSuccess();
                    return true;
                }
                break;
        }

        log.debug("Mode is normal, truth is out there");
        return false;
    }

    /**
     * Closes the shift with a Z report. When the report returns code 0, it waits, runs syncClock
     * between the Z report and the new session, writes 1 to the timeout record again and opens a
     * session, which must succeed. Any other code only triggers a cancel whose result is logged.
     */
    private void closeShift() throws IOException, CodeException, InterruptedException {
        log.info("Make day-report, change printing type");

        // закрываем смену
        protocol.updateTableEx(Shtrih.RecordParams.timeout, 1).log(log);

        log.info("Try close shift");
        CommandResult res = protocol.reportZ();
        if (res.log(log).getCode() == 0) {
            log.info("Wait for printing");
            protocol.waitForPrinting();
            syncClock();

            log.info("Change printing type");
            protocol.updateTableEx(Shtrih.RecordParams.timeout, 1).log(log);

            log.info("Try to open session");
            protocol.openSession().log(log).requireSuccess();
            log.info("Wait for printing");
            protocol.waitForPrinting();
            log.info("Success!\n");
        } else {
            log.info("Error, try to cancel doc");
            protocol.cancelCheck().log(log);
        }
    }

    /**
     * Maps the short status to a POS state: flag bit 128 set gives state 0, otherwise 1; flag bit
     * 2 adds flag 1, and printerModel 0x64 adds flag 256. For example, flags 130 with model 0x64
     * give state 0 and flags 257.
     */
    @Override
    protected PosPrinterState getPosState() throws PrintException, IOException {
        try {
            Status tmp = protocol.getShortStatus().requireSuccess().getData();
            if (!tmp.equals(status)) {
                status = tmp;
                log.info("New status: {}", tmp);
            }

            BitMask flags = tmp.getFlags();
            int state = flags.intersects(128) ? 0 : 1;
            int flg = printerModel == 0x64 ? 256 : 0;

            if (flags.intersects(2)) {
                flg |= 1;
            }

            return new PosPrinterState(state, flg);

        } catch (CodeException e) {
            throw new PrintException(e);
        }
    }

    /**
     * Builds the KKM state from the long status and the OFD state, combining flags with OR. The
     * error code keeps the first reason found, in this order: 5 for result code 0x71, then 1 or 9
     * from the short status, then 10 for an OFD queue older than 30 days, then forcedErrorCode,
     * then 8 once fnExpiryDate has passed. Each later check applies only while the code is still
     * 0.
     */
    @Override
    protected KkmPrinterState getKkmState() throws PrintException, IOException {

        try {
            // The long status is not required to succeed; it is cached and logged only on success,
            // and the branch below runs only when its data is not null.
            CommandResult<LongStatus> res = protocol.getLongStatus();
            LongStatus status = res.getData();

            if (res.isSuccess() && !status.equals(longStatus)) {
                longStatus = status;
                log.info("LongStatus: {}", status);
            }

            // Unlike the long status, the OFD state must be read successfully or the call throws
            // PrintException.
            OfdState ofd = protocol.getOfdState().requireSuccess().getData();
            if (!ofd.equals(ofdState)) {
                ofdState = ofd;
                log.info("Ofd state: {}", ofd);
            }

            int errorCode = 0;
            int flg = printerModel == 0x64 ? 256 : 0;

            // documents waiting to be sent to the OFD
            if (ofd.getQueueSize() > 1000) {
                flg |= 0x20;
            } else if (ofd.getQueueSize() > 200) {
                flg |= 0x10;
            } else if (ofd.getQueueSize() > 50) {
                flg |= 8;
            } else if (ofd.getQueueSize() > 10) {
                flg |= 4;
            }

            // Flag 0x40 is set while the inherited store still holds operations.
            if (this.store != null && this.store.getOperationCount() > 0) {
                flg |= 0x40;
            }

            if (res.getCode() == 0x71) {
                errorCode = 5;

            } else if (status != null) {
                Status shortStatus = status.getShortStatus();
                BitMask flags = shortStatus.getFlags();

                // With bit 128 clear the code is 1; with it set, hasMode(2, 1) or hasMode(2, 2)
                // also gives 1, and mode 3 gives 9 when automatic shift reports are off.
                if (!flags.intersects(128) && errorCode == 0) {
                    errorCode = 1;

                } else if (shortStatus.hasMode(2, 1) || shortStatus.hasMode(2, 2)) {
                    errorCode = 1;

                } else if (shortStatus.getMode() == 3 && !control.isAutoReport()) {
                    errorCode = 9;
                }

                // Flag 1 is set when bit 2 is clear and bit 128 is set in the same short status
                // flags.
                if (!flags.intersects(2) && shortStatus.getFlags().intersects(128)) {
                    flg |= 1;
                }
            }

            // The first queued document's age is compared in milliseconds: 1728000000 is 20 days
            // and 2592000000 is 30 days. A document 25 days old sets flag 0x80; one 31 days old
            // sets error 10 instead, if no error was chosen yet.
            if (ofd.getQueueSize() > 0 && System.currentTimeMillis() - ofd.getFirstDoc().getTime() > 1728000000L) {
                if (System.currentTimeMillis() - ofd.getFirstDoc().getTime() > 2592000000L) {
                    if (errorCode == 0) {
                        errorCode = 10;
                    }
                } else {
                    flg |= 0x80;
                }
            }

            if (this.forcedErrorCode != null) {
                if (errorCode == 0) {
                    errorCode = this.forcedErrorCode;
                }
            }

            // readDeviceInfo must have run first, since it is the only place fnExpiryDate is set.
            if (fnExpiryDate.before(new Date()) && errorCode == 0) {
                errorCode = 8;
            }

            return new KkmPrinterState(errorCode, flg);

        } catch (CodeException e) {
            throw new PrintException(e);
        }
    }

    /**
     * Initializes the device and fills the fields the rest of the class depends on: factoryNumber,
     * printerModel, machineNumber, fnExpiryDate, fnNumber, taxConfig, fnVersion and printerInfo.
     * Each read through getDataOrThrow or requireSuccess throws on failure, while the long status,
     * OFD state and network table reads are only logged.
     */
    @Override
    protected DeviceInfo readDeviceInfo() throws IOException, CodeException {

        log.info("Init device");

        DeviceInfo2 bt = protocol.getInfo().log(log).requireSuccess().getData();

        // The long status result is kept so that firmware details are added at the end only when
        // it succeeded.
        CommandResult res = protocol.getLongStatus();
        res.log(log);

        // The text read from the serialNumber record is shown under the OFD label in the device
        // info.
        String ofdAddress = protocol.readTableEx(Shtrih.RecordParams.serialNumber).logWithPrefix("Ofd address", log).getDataOrThrow();

        factoryNumber = protocol.readTableEx(Shtrih.RecordParams.kkmModel).logWithPrefix("Factory number", log).getDataOrThrow();
        printerModel = protocol.readTableEx(Shtrih.RecordParams.operatorNumber).logWithPrefix("Printer type", log).getDataOrThrow();
        machineNumber = protocol.readTableEx(Shtrih.RecordParams.fnNumber).logWithPrefix("Machine number", log).getDataOrThrow();

        // The override is written after printerModel was read, so printerModel still holds the
        // value from before the write.
        if (this.printerTypeOverride != null) {
            protocol.updateTableEx(Shtrih.RecordParams.operatorNumber, this.printerTypeOverride).log(log).requireSuccess();
        }

        // check fn params & tax configuration
        fnExpiryDate = protocol.getFnExpires().log(log).getDataOrThrow();
        fnNumber = protocol.getFnNum().log(log).getDataOrThrow();
        taxConfig = protocol.getFnRequisites().log(log).getDataOrThrow();

        // A tax mode mask with more than one bit set only triggers a warning; doFiscalize still
        // passes the whole mask to closeDocV2.
        if (taxConfig.getTaxMode().countBits() != 1) {
            log.warn("*** Notice! Multiple tax systems: {} ****", taxConfig.getTaxMode().countBits());
        }

        if (taxConfig.isWorkModeSet()) {
            log.info("Auto mode is enabled");
        }

        // Spaces, dots, underscores and lowercase v are removed, so "v1.2_3 " becomes "123".
        fnVersion = protocol.getFnVersion().log(log).getDataOrThrow().replaceAll(" |\\.|_|v", "");
        log.info("Normalized fn version: {}", fnVersion);

        protocol.getOfdState().log(log);

        log.info("Network info");
        // Reads fields 1 to 23 of table 16, row 1, each one byte wide; these values and the three
        // reads below are only logged and do not affect the result.
        for (int i = 0; i < 23; i++) {
            protocol.readTableEx(new TableRecord(new RecordId(16, 1, 1 + i), new IntegerCodec(1))).log(log);
        }

        log.info("\n");

        log.info("RNDIS (1-enable): ");
        protocol.readTableEx(new TableRecord(new RecordId(21, 1, 9), new IntegerCodec(1))).log(log);

        log.info("TCP Server enable(1-enable)");
        protocol.readTableEx(new TableRecord(new RecordId(21, 1, 3), new IntegerCodec(1))).log(log);

        log.info("TCP Port: ");
        protocol.readTableEx(new TableRecord(new RecordId(21, 1, 4), new IntegerCodec(2))).log(log);

        log.info("---\n");


        printerInfo = protocol.getExtendedData().log(log).getDataOrThrow();

        // up to three attempts to bring the device back to normal mode
        for (int i = 0; i < 3; ++i) {
            try {
                if (!processStore()) {
                    break;
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        // The expiry date is also formatted in the default locale's short date style for the info
        // text.
        DeviceInfo.DeviceInfoBuilder builder = new DeviceInfo.DeviceInfoBuilder(getPrinterClass(), "shtrih-m")
            .withModel(bt.getName())
            .withDriver("1.0.0")
            .withValidity(fnExpiryDate)
            .withInfo(
                "Окончание ФН: " + DateFormat.getDateInstance(DateFormat.SHORT).format(fnExpiryDate) +
                ", ОФД: " + ofdAddress)
            .withSerial("ЗН: " + factoryNumber + ", ФН: " + fnNumber + ", РН: " + taxConfig.getRegistryNum())
            .withValidity(fnExpiryDate);

        // The cast is needed because res is a raw CommandResult; the build number and the version
        // go into two firmware fields.
        if (res.isSuccess()) {
            FirmwareInfo firmware = ((LongStatus)res.getData()).getSwVersion();
            builder.withFirmware(Integer.toString(firmware.getBuild())).withFirmware1(firmware.getVersion());
        }

        return builder.build();
    }

    /**
     * Runs a Z report unless the short status is in mode 4, which is answered with result code 3
     * and a "shift already closed" message. The timeout record is set to 0 when printing is wanted
     * and to 1 otherwise. The Z report result is only logged; the clock is then synced and, with
     * auto reset on, a new shift is opened and must succeed. Success returns a ShiftReport built
     * from zeros.
     */
    @Override
    protected FiscalPrinter.DayReportResult dayReport(boolean printing) throws CodeException, IOException, InterruptedException {

        if (protocol.getShortStatus().log(log).getDataOrThrow().getMode() != 4) {
            protocol.updateTableEx(Shtrih.RecordParams.timeout, printing ? 0 : 1).log(log);

            protocol.reportZ().log(log);
            log.info("Wait for printing");
            protocol.waitForPrinting();
            log.info("Finished!");
            syncClock();

            if (control.isAutoReset()) {
                log.info("Try to open shift");
                protocol.updateTableEx(Shtrih.RecordParams.timeout, 1).log(log);
                protocol.openSession().log(log).requireSuccess();
                log.info("Wait for printing");
                protocol.waitForPrinting();
                log.info("Finished!");
            } else {
                log.info("* No shift opening required *");
            }

            return new FiscalPrinter.DayReportResult(new ShiftReport(0, 0, 0L));

        } else {
            log.info("Already closed");
            return new FiscalPrinter.DayReportResult(3, "Смена уже закрыта");
        }
    }

    /**
     * Uses the same mode 4 check as dayReport, but runs an X report with the timeout record at 0,
     * leaves the shift open and does not touch the clock.
     */
    @Override
    protected FiscalPrinter.DayReportResult dayReportWithoutReset() throws CodeException, IOException, InterruptedException {

        if (protocol.getShortStatus().log(log).getDataOrThrow().getMode() != 4) {
            protocol.updateTableEx(Shtrih.RecordParams.timeout,0).log(log);
            protocol.reportX().log(log);
            log.info("Wait for printing");
            protocol.waitForPrinting();
            log.info("Finished!");
            return new FiscalPrinter.DayReportResult(new ShiftReport(0, 0, 0L));

        } else {
            log.info("Already closed");
            return new FiscalPrinter.DayReportResult(3, "Смена уже закрыта");
        }
    }

    @Override
    public void connect() throws IOException {
        protocol.open();
    }

    @Override
    public void reset() {
        protocol.close();
    }

    /**
     * Compares the host clock with the device date from the long status and corrects the device
     * only when they differ by more than three minutes (180000 ms) in either direction; a device 4
     * minutes behind gives 240000 and is corrected. Date, time and confirmation are sent in that
     * order, and a failure among them goes to ErrorTracker.reportProblemOnce instead of being
     * thrown. A failed status read does throw.
     */
    private void syncClock() throws IOException, CodeException {
        log.info("Check kkm time");
        LongStatus status = protocol.getLongStatus().getDataOrThrow();
        Date now = new Date();

        log.info("Diff: {}", now.getTime() - status.getDate().getTime());
        if (Math.abs(now.getTime() - status.getDate().getTime()) > 3 * 60 * 1000) {
            log.info("Needs to correct time, kkm time: {}", status.getDate().getTime());
            try {
                protocol.setDate(now).log(log).requireSuccess();
                protocol.setTime(now).log(log).requireSuccess();
                protocol.confirmDate(now).log(log).requireSuccess();
                ErrorTracker.reportProblemOnce("ККМ - Корректировка времени: Успех");
            } catch (CodeException e) {
                ErrorTracker.reportProblemOnce("ККМ - Корректировка времени: Ошибка, " + e.getMessage());
            }
        }
    }
}
