/*
 * Drives an Atol fiscal register through AtolConnection as an AbstractKkmPrinter. Plain text
 * becomes non-fiscal print requests. A FiscalOperation becomes a "sell" request, and the fields of
 * its response are copied into a FiscalizationDto. Status polls are mapped to POS and KKM state
 * codes. The superclass decides when these hooks run, and readDeviceInfo also opens a shift when
 * the device reports none. For marked goods, each item goes through a begin, poll and accept
 * validation exchange when both FFD versions are 1.2; otherwise the mark code is attached as a raw
 * payload.
 */
package ru.torteza.hdw.proto.atol5;

import java.io.IOException;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;

import ru.ralriro.model.hardware.DeviceId;
import ru.ralriro.model.hardware.DeviceInfo;
import ru.ralriro.model.hardware.FiscalizationDto;
import ru.torteza.hardware.kkm.ReceiptQueryBuilder;
import ru.torteza.hardware.kkm.utils.TextFormat;
import ru.torteza.hdw.CodeException;
import ru.torteza.hdw.dev.printer.AgentData;
import ru.torteza.hdw.dev.printer.FiscalItem;
import ru.torteza.hdw.dev.printer.FiscalOperation;
import ru.torteza.hdw.dev.printer.FiscalPrinter;
import ru.torteza.hdw.dev.printer.PrintException;
import ru.torteza.hdw.dev.printer.ShiftReport;
import ru.torteza.hdw.dev.printer.kkm.AbstractKkmPrinter;
import ru.torteza.hdw.dev.printer.kkm.KkmPrinterState;
import ru.torteza.hdw.dev.printer.kkm.KkmPrtOptions;
import ru.torteza.hdw.dev.printer.pos.PosPrinterState;
import ru.torteza.io.serial.SerialPort;

/**
 * Fiscal printer built on AtolConnection. It caches deviceInfo, the last status and the last OFD
 * status. deviceInfo is assigned only in readDeviceInfo, and doFiscalize, buildItems and
 * supportsMarkCodes dereference it, so readDeviceInfo has to run first.
 */
public class Atol5Printer extends AbstractKkmPrinter {
    /**
     * Made once in the constructor; every device call in this class goes through it.
     */
    private final AtolConnection connection;
    private final String deviceType;

    /**
     * Device description from the last readDeviceInfo call, kept apart from the DeviceInfo
     * returned to the superclass.
     */
    private DeviceInfo2 deviceInfo;
    /**
     * Last status seen. readDeviceInfo sets it and both state getters refresh it, replacing it
     * only when equals reports a change.
     */
    private ResponseStatus status;
    /**
     * Last OFD exchange status, kept only so that a change can be logged once.
     */
    private OfdStatus ofdStatus;

    public Atol5Printer(SerialPort port, KkmPrtOptions options, DeviceId id, Logger logger) {
        super(options, id, logger);
        connection = createConnection(port, logger);
        deviceType = id.getType();
    }

    public Atol5Printer(String host, Integer port, KkmPrtOptions options, DeviceId id, Logger logger) {
        super(options, id, logger);
        connection = createConnection(host, port, logger);
        deviceType = id.getType();
    }

    /**
     * Protected, so a subclass may change how the network connection is made.
     */
    protected AtolConnection createConnection(String host, Integer port, Logger logger) {
        // The fixed 500 is passed as model and must stay within the 0..500 range that
        // AtolConnection checks.
        return new AtolConnection(host, port, 500, logger);
    }

    private AtolConnection createConnection(SerialPort port, Logger logger) {
        return new AtolConnection(port, 500, logger);
    }

    /**
     * Turns text into one non-fiscal request. A null text, an empty text or text made only of
     * blank lines sends nothing to the device.
     */
    @Override
    protected void printLine(String text) throws PrintException, IOException {
        // проверить, есть ли служебные команды, если есть - выполнить
        try {
            List data = new ArrayList<>();
            addTextLines(text, data);
            if (!data.isEmpty()) {
                logger.info("Try to print lines");
                connection.sendRequest(new NonFiscalRequest(data, false));
                logger.info("Success");
            }
        } catch (CodeException e) {
            // Device errors reach the caller as PrintException, while IOException passes through
            // unchanged.
            throw new PrintException(e);
        }
    }

    private void addTextLines(String text, List<? super Object> data) {
        // A width of 0 in the options falls back to 40 columns.
        int lineLength = options.getWidth() != 0 ? options.getWidth() : 40;
        if (text != null && !text.isEmpty()) {
            // String.split drops trailing empty pieces, and a blank line in the middle gives zero
            // chunks, so blank lines add no item.
            for (String line : text.split("\n")) {
                if (line.startsWith("@qr ")) {
                    String code = line.substring(4);
                    logger.info("Add QR='{}'", code);
                    data.add(new ItemBarcode.Builder(code, ItemBarcode.BarcodeType.QR).setScale(5).build());
                } else if (line.startsWith("@barcode ")) {
                    String code = line.substring(9);
                    logger.info("Add barcode='{}'", code);
                    data.add(new ItemBarcode.Builder(code, ItemBarcode.BarcodeType.CODE128).setScale(2).build());
                } else if (line.startsWith("@bold ")) {
                    String bold = TextFormat.fit(line.substring(6), 20);
                    logger.info("Print bold='{}'", bold);
                    data.add(new TextLine.Builder().setText(bold).setDoubleHeight(true).setDoubleWidth(true).build());
                } else {
                    // count is the ceiling of length / lineLength. A 95-character line at width 40
                    // gives 2 + 1 = 3 chunks: 0..39, 40..79 and 80..94. A line of exactly 80 gives
                    // 2 chunks.
                    for (int i = 0, count = line.length() / lineLength + (line.length() % lineLength == 0 ? 0 : 1); i < count; i++) {
                        String seq = line.substring(i * lineLength, Math.min(line.length(), (i + 1) * lineLength));
                        logger.info("Add line='{}'", seq);
                        data.add(new TextLine.Builder().setText(seq).build());
                    }
                }
            }
        }
    }

    /**
     * Builds and sends one sale receipt and returns its fiscal data. It needs deviceInfo to be
     * loaded, because supportsMarkCodes and the serial both read it.
     */
    @Override
    protected FiscalizationDto doFiscalize(FiscalOperation operation) throws CodeException, IOException {
        // Drops any mark-code validation still pending on the device before new items are checked.
        // A failure here is only logged.
        if (supportsMarkCodes()) {
            try {
                logger.info("Cancel markCodeValidation");
                connection.cancelMarkCodeValidation();
            } catch (CodeException e) {
                logger.error("Can't cancel mark code validation");
            }
        }
        logger.info("Try print fiscal part");

        List<Object> items = new ArrayList<>();
        // The operation message is printed with the receipt as text items, using the same "@"
        // prefixes as printLine.
        addTextLines(operation.getMessage(), items);

        // buildItems runs here, before anything is sent. For marked goods it already exchanges
        // validation commands with the device.
        RequestFiscal.Builder builder = new RequestFiscal.Builder("sell", buildItems(operation), buildPayments(operation));
        builder.setTaxationType(Atol5.TaxType.getTaxType(operation.getTaxSystem()))
                .setTextItems(items);

        // Without a paper receipt, the document is flagged as electronic and the client contact is
        // taken from operation.getRecipient.
        if (!operation.isPrintReceipt()) {
            builder.setElectronically(true)
                    .setClientInfo(new CustomerInfo(operation.getRecipient("receipt@shop.example"), null, null));
        }

        FiscalResponseWrap wrap = connection.sendFiscal(builder.build());
        logger.info("Result: {}", wrap);

        FiscalResponse params = wrap.getFiscalParams();

        // The serial comes from the cached deviceInfo and the other fiscal fields come from the
        // response. The fiscal sign is turned into a String by concatenation and is also used to
        // build the receipt check URL.
        return new FiscalizationDto(
                1,
                null,
                operation.getTotalPaymentSum(),
                deviceInfo.getSerial(),
                params.getRegistrationNumber(),
                params.getFnNumber(),
                params.getFiscalDocumentDateTime(),
                params.getShiftNumber(),
                params.getFiscalReceiptNumber(),
                params.getFiscalDocumentNumber(),
                ReceiptQueryBuilder.buildReceiptUrl(params.getFiscalDocumentDateTime(), operation.getTotalPaymentSum(), params.getFnNumber(), params.getFiscalDocumentNumber(), params.getFiscalDocumentSign() + ""),
                params.getFiscalDocumentSign() + ""
        );
    }

    @Override
    protected void feed(int errorCode) {
        // For error codes 83 and 68, the shift is closed and then reopened, both electronically.
        // Any other code is only logged. Device and I/O errors here are logged and never thrown,
        // so the caller cannot tell whether the recovery worked.
        logger.info("Try to process error code={}", errorCode);
        try {
            switch (errorCode) {
                case 83:
                case 68: {
                    logger.info("Try to close shift");
                    FiscalResponseWrap result = connection.closeShift(false);
                    logger.info("Result: {}", result);

                    logger.info("Try to open shift");
                    result = connection.openShift(false);
                    logger.info("Result: {}", result);
                    break;
                }
                default: {
                    logger.error("Can't fix this error");
                }
            }
        } catch (CodeException | IOException e) {
            logger.error("Error on process command", e);
        }
    }

    @Override
    protected PosPrinterState getPosState() throws IOException {
        try {
            // ResponseStatus equality ignores the device clock, so the cache is replaced and
            // logged only when a flag or the shift state changes.
            ResponseStatus currStatus = connection.getDeviceStatus(false).getDeviceStatus();
            if (!currStatus.equals(status)) {
                status = currStatus;
                logger.info("New state: {}", status);
            }

            // Checks run in priority order: no paper gives 1, otherwise blocked gives -7,
            // otherwise an open cover gives 2, else 0. For example, a blocked device with its
            // cover open still gives -7.
            int code = 0;

            if (!status.isPaperPresent()) {
                code = 1;
            } else if (status.isBlocked()) {
                code = -7;
            } else if (status.isCoverOpened()) {
                code = 2;
            }

            return new PosPrinterState(code, 0);
        } catch (CodeException e) {
            // Any device error while reading status is reported as -7, the same code as a blocked
            // device. IOException propagates.
            return new PosPrinterState(-7, 0);
        }
    }

    @Override
    protected KkmPrinterState getKkmState() throws IOException {
        try {
            ResponseStatus currStatus = connection.getDeviceStatus(false).getDeviceStatus();
            if (!currStatus.equals(status)) {
                status = currStatus;
                logger.info("New state: {}", status);
            }

            // The OFD status is cached the same way, only to log its changes.
            OfdStatus ofd = connection.getOfdExchangeStatus(false);
            if (!ofd.equals(ofdStatus)) {
                ofdStatus = ofd;
                logger.info("New ofd state: {}", ofd);
            }

            int code = 0;
            int ofdExtCode = 0;

            // уровень задержки отправки документов в ОФД
            if (ofd.getStatus().getNotSentCount() > 1000) {
                ofdExtCode |= 0x20;
            } else if (ofd.getStatus().getNotSentCount() > 200) {
                ofdExtCode |= 0x10;
            } else if (ofd.getStatus().getNotSentCount() > 50) {
                ofdExtCode |= 8;
            } else if (ofd.getStatus().getNotSentCount() > 10) {
                ofdExtCode |= 4;
            }

            // Same priority as getPosState, with code 9 for an expired shift placed after paper
            // and before blocked. Code 9 applies only when control.isAutoReport() is false;
            // otherwise an expired shift falls through to the later checks.
            if (!status.isPaperPresent()) {
                code = 1;
            } else if (status.isShiftExpire() && !control.isAutoReport()) {
                code = 9;
            } else if (status.isBlocked()) {
                code = -7;
            } else if (status.isCoverOpened()) {
                code = 2;
            }

            // Bit 0x40 is added when the superclass store holds pending operations, on top of any
            // backlog bit; for example, 60 unsent plus a pending store gives 0x48.
            if (store != null && store.getOperationCount() > 0) {
                ofdExtCode |= 0x40;
            }

            return new KkmPrinterState(code, ofdExtCode);
        } catch (CodeException e) {
            // Device errors map to -7 with no OFD bits.
            return new KkmPrinterState(-7, 0);
        }
    }

    @Override
    protected DeviceInfo readDeviceInfo() throws IOException, CodeException {
        // Sets the cached deviceInfo that supportsMarkCodes and doFiscalize read later.
        deviceInfo = connection.getDeviceInfo(true).getDeviceInfo();
        logger.info("Info: {}", deviceInfo);

        // Seeds the cached status without logging it, so the first state poll logs only if
        // something differs.
        status = connection.getDeviceStatus(true).getDeviceStatus();

        FnInfo fnInfo = connection.getFnInfo(true).getFnInfo();
        logger.info("FnInfo: {}", fnInfo);

        // This local variable shadows the field, so the field is reached as this.deviceInfo while
        // the result is built.
        DeviceInfo deviceInfo = new DeviceInfo.DeviceInfoBuilder(
                getPrinterClass(),
                deviceType
        )
                .withPort(connection.getAddress())
                .withModel(this.deviceInfo.getModelName())
                .withSerial(this.deviceInfo.getSerial())
                .withFirmware(this.deviceInfo.getFirmwareVersion())
                .withFirmware1(this.deviceInfo.getConfigurationVersion())
                .withInfo("Окончание ФН: " + fnInfo.getValidityDate())
                .withValidity(Date.from(fnInfo.getValidityDate()
                        .atZone(ZoneId.systemDefault())
                        .toInstant())
                )
                .build();

        // processStore returns true after opening a shift, so the loop checks again. It stops at
        // the first check that finds a shift open and makes at most three attempts. A failed
        // openShift throws out of readDeviceInfo.
        for (int i = 0; i < 3; i++) {
            if (!processStore()) {
                break;
            }
        }

        return deviceInfo;
    }

    @Override
    protected FiscalPrinter.DayReportResult dayReport(boolean reset) throws CodeException, IOException {
        // Closing the shift yields the report data. reset is passed on as printReceipt, so true
        // prints a paper report and false sends it electronically.
        FiscalResponse result = connection.closeShift(reset).getFiscalParams();
        return new FiscalPrinter.DayReportResult(
                new ShiftReport(
                        result.getShiftNumber(),
                        result.getFiscalDocumentNumber(),
                        result.getFiscalDocumentSign()
                )
        );
    }

    @Override
    protected FiscalPrinter.DayReportResult dayReportWithoutReset() throws CodeException, IOException {
        // The X report request is sent without reading a reply, so the result carries no
        // ShiftReport.
        connection.printXReport();
        return new FiscalPrinter.DayReportResult(null);
    }

    @Override
    public void connect() throws IOException {
        connection.connect();
    }

    @Override
    public void reset() {
        // Only closes the driver connection; close errors are logged inside AtolConnection and not
        // thrown.
        connection.disconnect();
    }

    /**
     * Returns true when it had to open a shift and false when a shift is already open. A closed
     * shift and an expired shift both count as not open and lead to openShift.
     */
    private boolean processStore() throws IOException, CodeException {
        ResponseStatus responseStatus = connection.getDeviceStatus(false).getDeviceStatus();
        logger.info("status = {}", responseStatus);
        logger.info("status.isShiftOpen() = {}", responseStatus.isShiftOpen());
        if (!responseStatus.isShiftOpen()) {
            connection.openShift(false);
            return true;
        }
        return false;
    }


    /**
     * Adds one payment for each positive sum, in the fixed order cash, cashless, prepayment,
     * postpayment, netting. For example, cash 100 and cashless 50 give two entries. Zero or
     * negative sums are skipped, and an operation with no positive sum yields an empty list.
     */
    private static List<PaymentRequest> buildPayments(FiscalOperation operation) {
        List<PaymentRequest> items = new ArrayList<>();
        if (operation.getCashSum() > 0) {
            items.add(new PaymentRequest(
                    Atol5.PaymentType.CASH,
                    operation.getCashSum(),
                    null
            ));
        }
        if (operation.getCashlessSum() > 0) {
            items.add(new PaymentRequest(
                    Atol5.PaymentType.ELECTRONICALLY,
                    operation.getCashlessSum(),
                    null
            ));
        }
        if (operation.getPrepaymentSum() > 0) {
            items.add(new PaymentRequest(
                    Atol5.PaymentType.PREPAID,
                    operation.getPrepaymentSum(),
                    null
            ));
        }
        if (operation.getPostpaymentSum() > 0) {
            items.add(new PaymentRequest(
                    Atol5.PaymentType.CREDIT,
                    operation.getPostpaymentSum(),
                    null
            ));
        }
        if (operation.getNettingSum() > 0) {
            items.add(new PaymentRequest(
                    Atol5.PaymentType.OTHER,
                    operation.getNettingSum(),
                    null
            ));
        }
        return items;
    }

    /**
     * Builds one receipt position for each FiscalItem, keeping their order, and adds mark-code and
     * agent data where present.
     */
    private List<Object> buildItems(FiscalOperation operation) throws CodeException, IOException {
        List<Object> kkmItems = new ArrayList<>();
        for (FiscalItem item : operation.getItems()) {
            // базовые параметры
            ItemPosition.Builder builder = new ItemPosition.Builder(
                    item.getName(128),
                    item.getPrice(),
                    item.getCount()
            );
            builder.setPaymentMethod(Atol5.PaymentMethod.getPaymentMethod(item.getPaymentMethod()))
                    .setPaymentObject(item.getSubjectType())
                    .setTax(new VatInfo(Atol5.Tax.getTax(item.getTaxId()), item.getSumTax()));

            // параметры для ФФД 1.2
            if (supportsMarkCodes()) {
                // For a marked item, the payment object set just above is replaced.
                if (item.getMarkCode() != null) {
                    builder.setPaymentObject(33); // товар с кодом маркировки
                }

                // Under FFD 1.2, every item gets the unit "piece", whatever its count.
                builder.setMeasurementUnit("piece");
            }

            if (item.getMarkCode() != null) {
                // Runs the whole validation exchange for this item before the next item is built.
                // It starts validation, polls up to 60 times at one-second intervals, then accepts
                // the code. Acceptance happens even if the status never reported ready.
                if (supportsMarkCodes()) {
                    // валидация кода маркировки
                    logger.info("{}", connection.beginMarkCodeValidation(
                            new ImcParams(
                                    256,
                                    item.getMarkCode(),
                                    0,
                                    1
                            )
                    ));

                    // проверка статуса валидации
                    for (int i = 0; i < 60; i++) {
                        MarkCodeValidationStatus res = connection.getMarkCodeValidationStatus();
                        logger.info("{}", res);

                        // A ready status ends polling early, so a code validated at once costs one
                        // poll and no wait.
                        if (res.isReady()) {
                            break;
                        }

                        // After an interrupt the flag is restored, so every later sleep throws at
                        // once and the remaining tries run without a pause.
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                    }

                    // подтверждение корректности кода маркировки
                    logger.info("{}", connection.acceptMarkCode());

                    // устанавливаем в кассовую операцию
                    builder.setImcParams(new ImcParams(
                            256,
                            item.getMarkCode(),
                            0,
                            1
                    ));
                } else {
                    // без ФФД 1.2 код маркировки передаётся как есть
                    builder.setMarkPayload(new MarkPayload(null, item.getMarkCode()));
                }
            }

            // передача данных об агенте и поставщике
            AgentData agentData = item.getAgentData();
            if (agentData != null) {
                // When getAgentType returns null, an empty agents array is sent instead of one
                // with a null element.
                String atolAgentType = Atol5.AgentType.getAgentType(agentData.getAgentType());
                // вид агента
                builder.setAgentInfo(new AgentInfo(atolAgentType == null ? new String[0] : new String[]{atolAgentType}, null, null, null));

                // данные поставщика
                if (agentData.getSupplier() != null) {
                    // phones stays null when the supplier has no phone list; otherwise the list is
                    // copied into an array.
                    String[] phones = null;
                    if (agentData.getSupplier().getPhones() != null) {
                        phones = agentData.getSupplier().getPhones().toArray(String[]::new);
                    }
                    builder.setSupplierInfo(new Customer(
                            phones,
                            agentData.getSupplier().getName(),
                            agentData.getSupplier().getTaxNumber()
                    ));
                }
            }

            // добавляем позицию в чек
            kkmItems.add(builder.build());
        }
        return kkmItems;
    }

    /**
     * Both the device FFD and the FN FFD must be "1.2". deviceInfo must already have been loaded
     * by readDeviceInfo.
     */
    private boolean supportsMarkCodes() {
        // Read on each call, so a later readDeviceInfo can change the answer.
        return "1.2".equals(deviceInfo.getFfdVersion()) &&
                "1.2".equals(deviceInfo.getFnFfdVersion());
    }
}
