/*
 * Drives an Inpas terminal over a serial port through request and response cycles. It builds
 * tag-length-value fields, sends them through FrameChannel, feeds each reply to a
 * ResponseDispatcher, and polls until ResponseHolder leaves its idle state. Each public operation
 * (status check, payment, close day) calls createWaiter and resets the holder, then sends, waits,
 * and reads the typed reply from the holder. Sale and close-day requests need the terminal id,
 * which is learned only from a check-connection reply in getState, so getState must succeed before
 * them.
 */
package ru.torteza.pos.inpassa;

import static ru.torteza.pos.inpassa.Inpas.CP1251;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.ralriro.model.hardware.DeviceInfo;
import ru.ralriro.model.hardware.DeviceState;
import ru.torteza.hdw.base.DeviceNotOpenException;
import ru.torteza.hdw.timer.TickSnapshot;
import ru.torteza.hdw.timer.Ticker;
import ru.torteza.io.ByteUtil;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.pos.CashlessOperation;
import ru.torteza.pos.CurrencyCodes;
import ru.torteza.pos.PosResultListener.ErrorCause;
import ru.torteza.pos.PosState;
import ru.torteza.pos.PosTerminal;
import ru.torteza.pos.TimeoutException;
import ru.torteza.pos.inpassa.Inpas.FieldType;
import ru.torteza.pos.inpassa.Inpas.OperationCode;
import ru.torteza.pos.inpassa.Inpas.TransactionState;
import ru.torteza.pos.terminal.SerialTerminal;
import ru.torteza.pos.terminal.Terminal;
import ru.torteza.pos.terminal.TerminalApiException;

class InpassaDevice extends SerialTerminal {

    /**
     * Lists the transaction states that have a specific error cause. Any other non-approved state,
     * or a null state, falls back to COMMON_ERROR in execute.
     */
    private static final EnumMap<TransactionState, ErrorCause> errorCauses =
            new EnumMap<TransactionState, ErrorCause>(TransactionState.class);

    static {
        errorCauses.put(TransactionState.NO_CONNECTION, ErrorCause.SERVER_CONNECTION_ERROR);
        errorCauses.put(TransactionState.ABORTED, ErrorCause.CANCELED_BY_USER);
    }

    private final FrameChannel protocol;
    private final Logger log = LoggerFactory.getLogger(InpassaDevice.class);
    /**
     * The holder is passed to the dispatcher's constructor, and waitForResponse reads the holder's
     * idle flag to know when a reply has been handled.
     */
    private ResponseDispatcher processor;
    /**
     * Null until a check-connection reply supplies it; getState sets it only while it is null, so
     * it is not replaced afterwards.
     */
    private String terminalId;
    private ResponseHolder responses;

    public InpassaDevice(SerialPort port) {
        super(port);
        protocol = new FrameChannel(port);
        this.responses = new ResponseHolder();
        this.processor = new ResponseDispatcher(this.responses);
    }

    @Override
    public void init() throws TerminalApiException {
        try {
            open();
        } catch (DeviceNotOpenException e) {
            throw new TerminalApiException(e);
        }
    }

    @Override
    public DeviceState getState() throws TerminalApiException {
        try {
            processor.createWaiter();
            // reset clears the replies from the previous cycle and sets idle, which is the
            // condition the wait loop polls; it must run before sending.
            responses.reset();
            sendCheckConnection();
            waitForResponse(Ticker.snapshot());
            CheckConnResponse resp = responses.getConnectionResponse();
            // An APPROVED reply gives PosState 0 and an UNKNOWN reply gives -6. A missing reply or
            // any other state falls through to -7.
            if(resp != null) {
                if(terminalId == null)
                    terminalId = resp.getTerminalId();
                if(TransactionState.APPROVED == resp.getTransactionState()) {
                    return new PosState(0);
                }
                if(TransactionState.UNKNOWN == resp.getTransactionState()) {
                    return new PosState(-6);
                }
            }
        } catch (IOException | TimeoutException e) {
            throw new TerminalApiException("Error on check connection", e);
        }
        return new PosState(-7);
    }

    @Override
    public DeviceInfo.DeviceInfoBuilder getDeviceInfo() {
        DeviceInfo.DeviceInfoBuilder info = new DeviceInfo.DeviceInfoBuilder(50, "inpassa");
        info.withPort(port.getName());
        info.withDriver("1.0");
        return info;
    }

    @Override
    public void execute(CashlessOperation operation) throws TerminalApiException {
        try {
            processor.createWaiter();
            responses.reset();
            // Sends only the amount and the numeric currency code. sendOperation adds the stored
            // terminal id and throws IllegalArgumentException if it is still null, which the
            // generic catch below reports as COMMON_ERROR.
            sale(operation.getSum().getValue(), CurrencyCodes.toNumericCode(operation.getSum().getCurrency()));
            TickSnapshot snapshot = Ticker.snapshot();
            waitForResponse(snapshot);
            OperationResponse resp = responses.getOperationResponse();
            // Ticks are counted from the snapshot taken after the sale call returned, which
            // includes the send handshake and the first receive attempt. The count is passed on to
            // buildCardPaymentResult.
            long time = Ticker.getTicks() - snapshot.getStartTicks();
            if(resp != null) {
                if(TransactionState.APPROVED == resp.getTransactionState()) {
                    operation.getResultListener().onPaymentResult(ResponseParser.buildCardPaymentResult(operation.getSum(), resp, time));
                } else {
                    ErrorCause cause = errorCauses.get(resp.getTransactionState());
                    operation.getResultListener().onError(cause != null ? cause : ErrorCause.COMMON_ERROR);
                }
            } else if(responses.getError() != null) {
                log.error("Error on process payment", responses.getError());
                operation.getResultListener().onError(ErrorCause.COMMON_ERROR);
            }
        } catch(IOException e) {
            operation.getResultListener().onError(ErrorCause.DEVICE_ERROR);
            throw new TerminalApiException("Error on process payment", e);
        } catch(Exception e) {
            operation.getResultListener().onError(ErrorCause.COMMON_ERROR);
            throw new TerminalApiException("Error on process payment", e);
        }
    }

    @Override
    public Terminal.ResultSource getResultSource() {
        return this;
    }

    @Override
    public PosTerminal.TerminalResult getResult() {
        try {
            processor.createWaiter();
            responses.reset();
            sendCloseDay();
            waitForResponse(Ticker.snapshot());
            CloseDayResponse resp = responses.getCloseDayResponse();
            // The 60-second pause comes after the reply is read and before the result is built, so
            // getResult blocks at least that long whenever the wait succeeds.
            log.info("Sleep 60s");
            Thread.sleep(60000);
            if(resp != null) {
                // Only APPROVED gives result 0; any other state, including null, gives 1.
                int result = TransactionState.APPROVED == resp.getTransactionState() ? 0 : 1;
                String receipt = resp.getPrintData();
                return notifyResult(new PosTerminal.TerminalResult(result, "", resp.getTerminalId(), receipt, ResponseParser.parseReceiptTotals(receipt)));
            }
        }
        catch(InterruptedException e) {
            // An interrupt restores the thread's interrupt flag and falls through to the failure
            // result 1, with empty strings and null totals.
            Thread.currentThread().interrupt();
        }
        catch(Exception e) {
            log.error("Error on close business day", e);
        }
        return notifyResult(new PosTerminal.TerminalResult(1, "", "", "", null));
    }

    void waitForResponse(TickSnapshot snapshot) throws IOException, TimeoutException {
        // Loops while no callback has ended the idle state. Each pass checks the 180-second
        // overall limit from the snapshot and processor.awaitResponse with 45 seconds; if either
        // returns true, a TimeoutException ends the wait. Otherwise one receive attempt is made,
        // which returns an empty map at once when no bytes are buffered.
        while(responses.isIdle()) {
            if(snapshot.hasElapsed(180000, TimeUnit.MILLISECONDS) || processor.awaitResponse(45000, TimeUnit.MILLISECONDS)) {
                throw new TimeoutException("Response timeout exceeded");
            }
            receiveResponse();
        }
    }

    public void sale(long amount, int currencyCode) throws IOException {
        saleWithDetails(amount, currencyCode, null, null, null);
    }

    public void saleWithDetails(long amount, int currencyCode, Integer cardEntryType,
                                Integer operationId, byte[] cryptogram) throws IOException {
        sendOperation(OperationCode.SALE, amount, null, currencyCode,
                cardEntryType, null, null, null,
                operationId, cryptogram);
    }

    void sendOperation(OperationCode opCode, long amount, Long addAmount, int currencyCode,
                       Integer cardEntryType, String authCode, String rrn, Date transactionDate,
                       Integer operationId, byte[] cryptogram) throws IOException {
        checkTerminalId(terminalId);
        // Fields go out in a fixed order: operation code, terminal id, sum and currency, then each
        // optional field only when it is non-null. Numbers are sent as decimal digit strings; for
        // example, amount 1500 and currency 643 become the bytes '1500' and '643'.
        List<byte[]> fields = new ArrayList<>();
        fields.add(buildField(FieldType.OPERATION_CODE, opCode.getCode()));
        fields.add(buildField(FieldType.TERMINAL_ID, terminalId.getBytes()));
        fields.add(buildField(FieldType.OPERATION_SUM, String.valueOf(amount).getBytes()));
        fields.add(buildField(FieldType.CURRENCY_CODE, String.valueOf(currencyCode).getBytes()));
        if(addAmount != null) {
            fields.add(buildField(FieldType.OPERATION_SUM_ADD, addAmount.toString().getBytes()));
        }
        if(authCode != null) {
            fields.add(buildField(FieldType.AUTH_CODE, authCode.getBytes(CP1251)));
        }
        if(rrn != null) {
            fields.add(buildField(FieldType.RRN, rrn.getBytes(CP1251)));
        }
        if(transactionDate != null) {
            // Formats the date as fourteen digits in the JVM's default time zone.
            fields.add(buildField(FieldType.OPERATION_DATE_TERMINAL, new SimpleDateFormat("yyyyMMddHHmmss").format(transactionDate).getBytes()));
        }
        if(cardEntryType != null) {
            fields.add(buildField(FieldType.CARD_ENTRY_TYPE, cardEntryType.toString().getBytes()));
        }
        if(operationId != null) {
            fields.add(buildField(FieldType.OPERATION_ID, operationId.toString().getBytes()));
        }
        if(cryptogram != null) {
            fields.add(buildField(FieldType.CRYPTOGRAM, cryptogram));
        }
        // protocol.request returns once the frame is acknowledged and one receive attempt has run,
        // giving either the parsed reply or an empty map; either result goes to the dispatcher.
        processor.dispatch(protocol.request(ByteUtil.concat(fields.toArray(new byte[0][]))));
    }

    public void sendCheckConnection() throws IOException {
        log.info("Check connection");
        List<byte[]> fields = new ArrayList<>();
        fields.add(buildField(FieldType.OPERATION_CODE, OperationCode.CHECK_CONN.getCode()));
        // Unlike the other requests, a missing terminal id is allowed here and sent as a
        // zero-length field. getState then takes the id from the reply.
        fields.add(buildField(FieldType.TERMINAL_ID, terminalId == null ? new byte[0] : terminalId.getBytes()));
        processor.dispatch(protocol.request(ByteUtil.concat(fields.toArray(new byte[0][]))));
    }

    public void sendCloseDay() throws IOException {
        checkTerminalId(terminalId);
        List<byte[]> fields = new ArrayList<>();
        fields.add(buildField(FieldType.OPERATION_CODE, OperationCode.CLOSE_DAY.getCode()));
        fields.add(buildField(FieldType.TERMINAL_ID, terminalId.getBytes()));
        processor.dispatch(protocol.request(ByteUtil.concat(fields.toArray(new byte[0][]))));
    }

    public void receiveResponse() throws IOException {
        processor.dispatch(protocol.receiveMessage());
    }

    /**
     * Turns a timeout into IOException for callers that handle only port errors. It does not call
     * createWaiter or reset itself.
     */
    void checkConnectionAndWait() throws IOException {
        sendCheckConnection();
        try {
            waitForResponse(Ticker.snapshot());
        } catch (TimeoutException e) {
            throw new IOException(e);
        }
    }

    public void resetTimeouts() {
        // Shortens the handshake and read timeouts from the defaults of 5000 and 10000 ms to 1000
        // ms each.
        protocol.setTimeout(1000);
        protocol.setReadTimeout(1000);
    }

    static byte[] buildField(FieldType field, byte[] data) {
        if(field == null)
            throw new IllegalArgumentException("Type is null");
        if(data == null)
            throw new IllegalArgumentException("Data is null");
        // Each field is a one-byte tag, a two-byte length and then the data. For example,
        // TERMINAL_ID (tag 27) with an 8-byte id becomes 11 bytes in total.
        return ByteUtil.concat(new byte[][]{{field.getType()},
                ByteUtil.LittleEndianUtil.toBigEndianBytes(data.length, 2),
                data});
    }

    static void checkTerminalId(String terminalId) {
        if(terminalId == null)
            throw new IllegalArgumentException("Terminal ID is null");
    }

}
