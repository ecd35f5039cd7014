/*
 * Drives a fiscal receipt printer through the Atol driver held in protocol, and supplies the
 * printing, fiscalization, error-recovery, status and shift-closing hooks of AbstractKkmPrinter.
 * The driver is built once in the constructor through createProtocol or createNetworkProtocol, and
 * subclasses override these to supply their own driver. Most device calls log their response and
 * then call requireSuccess or getDataOrThrow. The printing and status methods turn a CodeException
 * from the driver into a PrintException. Status reads keep the last short, long, OFD and POS
 * states in fields, and getKkmState and getPosState share lastState and posState.
 */
package ru.torteza.hardware.kkm.kzch;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

import org.slf4j.Logger;

import ru.ralriro.model.hardware.DeviceId;
import ru.ralriro.model.hardware.DeviceInfo;
import ru.ralriro.model.hardware.FiscalizationDto;
import ru.torteza.hdw.BitMask;
import ru.torteza.hdw.CodeException;
import ru.torteza.hdw.dev.printer.FiscalItem;
import ru.torteza.hdw.dev.printer.FiscalOperation;
import ru.torteza.hdw.dev.printer.FiscalPrinter;
import ru.torteza.hdw.dev.printer.PrintException;
import ru.torteza.hdw.dev.printer.ShiftReport;
import ru.torteza.hdw.dev.printer.kkm.AbstractKkmPrinter;
import ru.torteza.hdw.dev.printer.kkm.KkmPrinterState;
import ru.torteza.hdw.dev.printer.kkm.KkmPrtOptions;
import ru.torteza.hdw.dev.printer.pos.PosPrinterState;
import ru.torteza.hdw.proto.atol.Atol;
import ru.torteza.hdw.proto.atol.AtolDriver;
import ru.torteza.hdw.proto.atol.KkmInfo;
import ru.torteza.hdw.proto.atol.LongState;
import ru.torteza.hdw.proto.atol.OfdState;
import ru.torteza.hdw.proto.atol.OperationBuilder;
import ru.torteza.hdw.proto.atol.RegisterId;
import ru.torteza.hdw.proto.atol.Response2;
import ru.torteza.hdw.proto.atol.ShortState;
import ru.torteza.hdw.proto.atol.VersionInfo;
import ru.torteza.io.serial.SerialPort;

public class AtolKzchPrinter extends AbstractKkmPrinter {
    private final AtolDriver protocol;

    /**
     * Last short state seen by getPosState or getKkmState; each new read is compared with it to
     * decide whether to log and rebuild.
     */
    private ShortState lastState;
    private LongState longState;
    /**
     * Cached result of getPosState; getKkmState sets it to null when the short state changes, so
     * it is rebuilt on the next call.
     */
    private PosPrinterState posState;
    private OfdState ofdState;
    /**
     * Every feed call resets this to false, and only reason 0xD2 sets it to true.
     */
    private boolean globalError;

    public AtolKzchPrinter(SerialPort port, KkmPrtOptions options, DeviceId id, Logger logger) {
        super(options, id, logger);
        // createProtocol is dispatched to the subclass override while the subclass's own fields
        // are not yet set, so an override must rely only on its arguments.
        protocol = createProtocol(port, logger);
    }

    public AtolKzchPrinter(String host, Integer port, KkmPrtOptions options, DeviceId id, Logger logger) {
        super(options, id, logger);
        // A null port falls back to 5555. In this class createNetworkProtocol throws
        // IllegalArgumentException, so this constructor works only in a subclass that overrides
        // it.
        protocol = createNetworkProtocol(host, port != null ? port : 5555, logger);
    }

    protected AtolDriver createProtocol(SerialPort port, Logger logger) {
        return new KzchKkm(port, logger);
    }

    protected AtolDriver createNetworkProtocol(String host, int port, Logger logger) {
        throw new IllegalArgumentException("Not supported");
    }

    @Override
    protected void printLine(String line) throws PrintException, IOException {
        try {
            // Text is wrapped at 40 characters. Then options.getScroll() lines of two spaces feed
            // the paper before a full cut; a scroll of 0 or less feeds nothing.
            printLines(line, 40);
            if (options.getScroll() > 0) {
                logger.info("Scroll {}", options.getScroll());
                for (int i = 0; i < options.getScroll(); ++i)
                    protocol.printText("  ").log(logger);
            }
            protocol.cutPaper(Atol.CutType.Full).log(logger).requireSuccess();
        } catch (CodeException e) {
            throw new PrintException(e);
        }

    }

    // Prints each line of the text, wrapping lines longer than maxWidth; "@qr " and "@barcode " lines are printed as codes
    private void printLines(String line, int maxWidth) throws IOException, CodeException {
        // Null or empty text prints nothing, and String.split drops trailing empty lines.
        if (line != null && !line.isEmpty())
            for (String ln : line.split("\n")) {
                if (ln.startsWith("@qr ")) {
                    String qrCode = ln.substring(4);
                    logger.info("Print QR='{}'", qrCode);
                    protocol.printQr(qrCode).log(logger).requireSuccess();
                } else if (ln.startsWith("@barcode ")) {
                    String barCode = ln.substring(9);
                    logger.info("Print barcode='{}'", barCode);
                    protocol.printBarcode(barCode).log(logger);
                } else
                    for (int i = 0; i < ln.length() / maxWidth + (ln.length() % maxWidth == 0 ? 0 : 1); ++i) {
                        String chunk = ln.substring(i * maxWidth, Math.min(ln.length(), (i + 1) * maxWidth));
                        Response2 res = protocol.printText(chunk);
                        logger.info("Print line='{}', res={}({})", chunk, res.getCode(), res.getMessage());
                        res.requireSuccess();
                    }
            }
    }

    @Override
    protected FiscalizationDto doFiscalize(FiscalOperation op) throws CodeException, IOException {
        logger.info("-------------------------------------------------------------");
        // Switches to Reg mode and opens a sale check. Every later step runs inside this open
        // check, and if one of them throws, closeCheck is not reached.
        protocol.changeMode(Atol.Mode.Reg).log(logger).requireSuccess();
        // The receipt prints whenever it is requested or there is no recipient, so a sale without
        // a recipient always prints.
        boolean print = op.isPrintReceipt() || !op.hasRecipient();
        logger.info("Print: {}", print);
        protocol.openCheck(print, Atol.CheckType.Sale).log(logger).requireSuccess();

        if (op.hasRecipient())
            protocol.writeTagText(op.getRecipient()).log(logger).requireSuccess();
        for (FiscalItem item : op.getItems()) {
            logger.info("Print item: {}", item);
            // A missing tax sum is sent as 0.
            long sumTax = item.getSumTax() == null ? 0 : item.getSumTax();
            protocol.addOperation(new OperationBuilder(Atol.OperationType.Exec,
                    item.getName(128), item.getPrice(), item.getCount(), item.getSubjectType(),
                    item.getPaymentMethod(),
                    0, item.getTaxId())
                    .setSumTax(sumTax)
                    .build()).log(logger).requireSuccess();
        }
        // Free-text message lines print inside the open check, after the items and before the
        // payments.
        printLines(op.getMessage(), 40);

        // Each payment type is registered only when its sum is positive, and zero or negative sums
        // are skipped. For example, cash 500 with cashless 0 sends only one CASH payment.
        if (op.getCashSum() > 0) {
            logger.info("Add cash: {}", op.getCashSum());
            protocol.calculationCheck(Atol.OperationType.Exec, Atol.PayType.CASH, op.getCashSum())
                    .log(logger)
                    .requireSuccess();
        }
        if (op.getCashlessSum() > 0) {
            logger.info("Add cashless: {}", op.getCashlessSum());
            protocol.calculationCheck(Atol.OperationType.Exec, Atol.PayType.CASHLESS, op.getCashlessSum())
                    .log(logger)
                    .requireSuccess();
        }
        if (op.getPrepaymentSum() > 0) {
            logger.info("Add prepayment: {}", op.getPrepaymentSum());
            protocol.calculationCheck(Atol.OperationType.Exec, Atol.PayType.PREPAYMENT, op.getPrepaymentSum())
                    .log(logger)
                    .requireSuccess();
        }
        if (op.getPostpaymentSum() > 0) {
            logger.info("Add credit: {}", op.getPostpaymentSum());
            protocol.calculationCheck(Atol.OperationType.Exec, Atol.PayType.CREDIT, op.getPostpaymentSum())
                    .log(logger)
                    .requireSuccess();
        }
        if (op.getNettingSum() > 0) {
            logger.info("Add netting: {}", op.getNettingSum());
            protocol.calculationCheck(Atol.OperationType.Exec, Atol.PayType.NETTING, op.getNettingSum())
                    .log(logger)
                    .requireSuccess();
        }
        // Closes the check with CASH and a sum of 0, so the amounts sent are only those registered
        // above. The method returns null instead of fiscal data.
        protocol.closeCheck(Atol.OperationType.Exec, Atol.PayType.CASH, 0).log(logger).requireSuccess();
        return null;
    }

    // Tries to recover the device from the given error code
    @Override
    protected void feed(int reason) throws IOException {
        // Runs a recovery sequence chosen by the error code; codes not listed do nothing.
        // globalError is cleared first, so it stays set only until the next call.
        globalError = false;
        try {
            switch (reason) {
                case 0x88:
                case 0x1A:
                    logger.info("It is required to close the shift");
                    // For 0x88 and 0x1A the steps run in order: Z report in RepZ mode, wait for
                    // ready, back to Reg, clear the report buffer, then open a new session.
                    protocol.changeMode(Atol.Mode.RepZ).log(logger).requireSuccess();
                    protocol.reportZ().log(logger).requireSuccess();
                    protocol.waitForReady();
                    protocol.changeMode(Atol.Mode.Reg).log(logger).requireSuccess();
                    protocol.clearReportBuffer().log(logger).requireSuccess();
                    protocol.openSession().log(logger).requireSuccess();
                    break;
                case 0x89:
                case 0x9B:
                    logger.info("previous document is open, close it");
                    protocol.cancelCheck().log(logger).requireSuccess();
                    break;
                case 0xD2:
                    logger.info("Set global error");
                    globalError = true;
                    break;
                case 0x66:
                    logger.error("Wrong mode:");
                    // Mode 1 with submode 4 is treated as an open document and cancelled. The
                    // switch back to Reg follows in either case, and its response is only logged.
                    ShortState state = protocol.getShortState().log(logger).getDataOrThrow();
                    if (state.getMode() == 1 && state.getSubmode() == 4) {
                        logger.info("previous document is open, close it");
                        protocol.cancelCheck().log(logger).requireSuccess();

                    }
                    protocol.changeMode(Atol.Mode.Reg).log(logger);
                    break;
                case 0xEE:
                    protocol.getLongState().log(logger);
                    logger.info("Try to read register 55");
                    // 0x37 is 55 decimal, which matches the log text.
                    protocol.readRegistry(new RegisterId(0x37)).log(logger);
                    break;
            }
        } catch (CodeException ex) {
            logger.error("Error on eliminate error", ex);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            logger.info("Done");
        }

    }

    /**
     * Recomputed when the short state differs from lastState or posState is not built. Status bit 0x80 gives code 1.
     * Any of bits 0x7E gives error -7; otherwise bit 0x01 gives error 1.
     */
    @Override
    protected PosPrinterState getPosState() throws PrintException, IOException {
        try {
            ShortState curr = protocol.getShortState().getDataOrThrow();
            // lastState is shared with getKkmState, which clears posState when it updates lastState,
            // so a change first seen there is rebuilt here.
            if (posState == null || !curr.equals(lastState)) {
                logger.info("State changed: {}", curr);
                lastState = curr;
                BitMask status = lastState.getStatus();
                int code = status.intersects(0x80) ? 1 : 0;
                int error;

                // Example: status 0x81 has bits 0x80 and 0x01 but none of 0x7E, so it gives code 1
                // and error 1. Status 0x82 gives error -7.
                if (status.masked(0x7E).hasAnyBit()) {
                    error = -7;
                } else if (status.intersects(0x01)) {
                    error = 1;
                } else {
                    error = 0;
                }

                // The constructor takes error first and code second.
                posState = new PosPrinterState(error, code);
            }
            return posState;
        } catch (CodeException e) {
            throw new PrintException(e);
        }
    }

    @Override
    protected KkmPrinterState getKkmState() throws PrintException, IOException {
        try {
            // Reads OFD, short and long state in that order. Each read replaces its cached field
            // only when the value differs.
            OfdState currOfd = protocol.getOfdState().requireSuccess().getData();
            if (!currOfd.equals(ofdState)) {
                logger.info("Ofd state: {}", currOfd);
                ofdState = currOfd;
            }

            ShortState currState = protocol.getShortState().getDataOrThrow();
            if (!currState.equals(lastState)) {
                logger.info("State changed: {}", currState);
                lastState = currState;
                // Forces getPosState to rebuild; otherwise it would find curr equal to lastState
                // and return the old posState.
                posState = null;
            }

            LongState currLong = protocol.getLongState().getDataOrThrow();
            if (!currLong.equals(longState)) {
                logger.info("Long state changed: {}", currLong);
                longState = currLong;
            }

            int error = 0;

            if (lastState.getStatus().intersects(0x80)) {
                error |= 0x01;
            }

            // flags by the number of documents waiting for the OFD
            if (currOfd.getQueueSize() > 1000) {
                // The thresholds are exclusive, and only the highest one that applies sets a bit.
                // A queue of 250 sets 0x10, exactly 200 sets 0x08, and 10 or fewer sets nothing.
                error |= 0x20;
            } else if (currOfd.getQueueSize() > 200) {
                error |= 0x10;
            } else if (currOfd.getQueueSize() > 50) {
                error |= 0x08;
            } else if (currOfd.getQueueSize() > 10) {
                error |= 0x04;
            }

            // 0x40 flags operations held in the store. Example: status bit 0x80 with a queue of 12
            // gives 0x01 | 0x04 = 0x05.
            if (store != null && store.getOperationCount() > 0)
                error |= 0x40;


            int code;

            // The code comes from the same status byte: -7 for any bit in 0x7E, otherwise 1 for
            // bit 0x01.
            if (lastState.getStatus().overlaps(0x7E)) {
                code = -7;
            } else if (lastState.getStatus().overlaps(0x01)) {
                code = 1;
            } else {
                code = 0;
            }
            // Unlike PosPrinterState, this constructor takes code first and error second.
            return new KkmPrinterState(code, error);
        } catch (CodeException e) {
            throw new PrintException(e);
        }
    }


    @Override
    protected DeviceInfo readDeviceInfo() throws IOException, CodeException {
        logger.info("Init device");
        // Runs in Prog mode and switches back to Reg at the end. If a requireSuccess in between
        // throws, the device is left in Prog mode.
        protocol.changeMode(Atol.Mode.Prog).log(logger).requireSuccess();
        KkmInfo kkmInfo = protocol.getKkmType().log(logger).requireSuccess().getData();
        protocol.getLongState().log(logger).requireSuccess();
        // The FN number and shift state are read only for the log, and their responses are not
        // checked.
        protocol.getFnNum().log(logger);
        protocol.getShiftState().log(logger);
        // Both table writes must succeed, or initialization stops here.
        protocol.updateTable(Atol.Registers.register98, 2).log(logger).requireSuccess();
        protocol.updateTable(Atol.Registers.register22, 105).log(logger).requireSuccess();
        String ofdAdr = protocol.readTable(Atol.Registers.ofdServerAddress).log(logger).getDataOrThrow();
        logger.info("Ofd server address: {}", ofdAdr);
        String factoryNum = protocol.readRegisterEx(Atol.Fields.factoryNumber).log(logger).getDataOrThrow();
        logger.info("Factory num: {}", factoryNum);
        Date regDate = protocol.readRegisterEx(Atol.Fields.fnRegistrationDate).log(logger).getDataOrThrow();
        logger.info("Fn registered: {}", regDate);
        int discountMode = protocol.readTable(Atol.Registers.discountMode).log(logger).getDataOrThrow();
        logger.info("Discount mode: {}", discountMode);
        int connectionType = protocol.readTable(Atol.Registers.connectionType).log(logger).getDataOrThrow();
        logger.info("Connection type: {}", connectionType);
        logger.info("    1 – EthernetOverUsb");
        logger.info("    2 – Ethernet");

        // Discount mode is set to 3 whenever it reads as anything else. The response to this write
        // is not checked.
        if (discountMode != 3) {
            logger.info("Set discount mode");
            protocol.writeTable(Atol.Registers.discountMode, 3);
        }
        Date expDate = protocol.getFnExpires().log(logger).getDataOrThrow();
        VersionInfo version = protocol.getVersion(Atol.VersionId.Bootblock).log(logger).requireSuccess().getData();
        protocol.changeMode(Atol.Mode.Reg).log(logger).requireSuccess();
        // Dates use the JVM default locale's short format. The info string holds the registration
        // and expiry dates, then the OFD address and connection type joined by '#'.
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);

        return new DeviceInfo.DeviceInfoBuilder(getPrinterClass(), deviceId.getType())
                .withModel(kkmInfo.getModelName())
                .withDriver("1.0.0")
                .withFirmware(version.getVersion())
                .withInfo("ФН: " + dateFormat.format(regDate) + "-" + dateFormat.format(expDate) +
                        ", ОФД: " + ofdAdr + "#" + connectionType)
                .withSerial(factoryNum)
                .withValidity(expDate).build();
    }

    @Override
    protected FiscalPrinter.DayReportResult dayReport(boolean clear) throws CodeException, IOException, InterruptedException {
        LongState state = protocol.getLongState().getDataOrThrow();
        // A Z report runs only when bit 0x02 of the long-state flags is set; unlike feed, no new
        // session is opened afterwards. The returned totals are always zero, whichever branch
        // runs.
        if (state.getFlags().intersects(0x02)) {
            protocol.changeMode(Atol.Mode.RepZ).log(logger).requireSuccess();
            protocol.reportZ().log(logger).requireSuccess();
            protocol.waitForReady();
            protocol.changeMode(Atol.Mode.Reg).log(logger).requireSuccess();
            protocol.clearReportBuffer().log(logger).requireSuccess();
        } else {
            logger.info("Already closed");
        }
        ShiftReport totals = new ShiftReport(0, 0, 0L);
        return new FiscalPrinter.DayReportResult(totals);
    }

    @Override
    public void connect()
            throws IOException {
        // Re-establishes the driver link; reset drops it. Neither touches the cached states.
        protocol.reconnect();
    }

    @Override
    public void reset() {
        protocol.disconnect();
    }
}
