/*
 * Drives a card terminal over a serial port by request and reply. Each public operation installs a
 * fresh handler on the shared dispatcher, sends one packet, dispatches the immediate reply, and
 * then polls frames until the handler stops running. getState logs in with a fixed all-zero id and
 * caches the terminal id from the reply. Sale and day-close packets carry that cached id, so
 * getState has to run first. Every packet is the command bytes, a 10-character zero-padded
 * terminal id, a hex length prefix and the payload.
 */
package ru.torteza.pos.ucs;

import java.io.IOException;
import java.util.EnumMap;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.ralriro.model.hardware.DeviceInfo;
import ru.ralriro.model.hardware.DeviceState;
import ru.torteza.hdw.base.DeviceNotOpenException;
import ru.torteza.hdw.timer.Ticker;
import ru.torteza.hdw.timer.TickSnapshot;
import ru.torteza.io.ByteUtil;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.pos.CashlessOperation;
import ru.torteza.pos.PosResultListener;
import ru.torteza.pos.PosState;
import ru.torteza.pos.PosTerminal;
import ru.torteza.pos.TimeoutException;
import ru.torteza.pos.terminal.SerialTerminal;
import ru.torteza.pos.terminal.Terminal;
import ru.torteza.pos.terminal.TerminalApiException;

class UcsTerminal2 extends SerialTerminal {

    /**
     * Maps terminal error codes to listener causes. Any code missing from this map is reported by
     * execute as COMMON_ERROR.
     */
    private static final EnumMap<UCS.ErrorCode, PosResultListener.ErrorCause> ERROR_CAUSES = new EnumMap<>(UCS.ErrorCode.class);

    static {
        ERROR_CAUSES.put(UCS.ErrorCode.INVALID_AMOUNT, PosResultListener.ErrorCause.INSUFFICIENT_FUNDS);
        ERROR_CAUSES.put(UCS.ErrorCode.HOST_CONN_ERROR, PosResultListener.ErrorCause.SERVER_CONNECTION_ERROR);
        ERROR_CAUSES.put(UCS.ErrorCode.CARD_READING_CANCELLED, PosResultListener.ErrorCause.CANCELED_BY_USER);
        ERROR_CAUSES.put(UCS.ErrorCode.PIN_ENTERING_CANCELLED, PosResultListener.ErrorCause.CANCELED_BY_USER);
        ERROR_CAUSES.put(UCS.ErrorCode.READING_TIMEOUT, PosResultListener.ErrorCause.TIMEOUT);
        ERROR_CAUSES.put(UCS.ErrorCode.PIN_ENTERING_TIMEOUT, PosResultListener.ErrorCause.TIMEOUT);
        ERROR_CAUSES.put(UCS.ErrorCode.CHIP_CARD_ERROR, PosResultListener.ErrorCause.REJECT_BY_CARD);
    }

    private final UcsSerialProtocol api;
    /**
     * One dispatcher serves every operation. Each operation sets its own handler here before
     * sending, so replies reach the handler of the operation in progress.
     */
    private ResponseDispatcher channel;
    private final Logger log = LoggerFactory.getLogger(UcsTerminal2.class);
    /**
     * Stays null until getState has run. buildPacket rejects a null id with
     * IllegalArgumentException, so sale and day close fail before that.
     */
    private String terminalId;

    public UcsTerminal2(SerialPort port) {
        super(port);
        api = new UcsSerialProtocol(port);
        channel = new ResponseDispatcher();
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
            StateResponseHandler stateHandler = new StateResponseHandler();
            // The handler is set before login because login dispatches the reply returned by send
            // straight away.
            channel.setListener(stateHandler);

            login();

            waitForResponse(Ticker.snapshot(), stateHandler);

            // Stored whatever the state turns out to be, so a failed check can still replace a
            // previously cached id.
            terminalId = stateHandler.getTerminalId();
            UCS.State state = stateHandler.getState();
            if (UCS.State.OK.equals(state)) {
                return new PosState(0);
            }

            if (stateHandler.getResult() != null) {
                log.error("Error result on get state, reason: {}", stateHandler.getResult());
            }
            if (stateHandler.getError() != null) {
                log.error("Error result on get state", stateHandler.getError());
            }

        } catch (IOException e) {
            log.error("Error on get state", e);
            // I/O failures return -2 at once. Timeouts, a non-OK state and error results all fall
            // through to -7 below; only OK gives 0.
            return new PosState(-2);
        } catch (TimeoutException e) {
            log.error("Error on get state", e);
        }

        return new PosState(-7);
    }

    @Override
    public DeviceInfo.DeviceInfoBuilder getDeviceInfo() {
        DeviceInfo.DeviceInfoBuilder builder = new DeviceInfo.DeviceInfoBuilder(50, "ucs");
        builder.withPort(port.getName());
        builder.withDriver("1.0");
        return builder;
    }

    @Override
    public void execute(CashlessOperation operation) {
        try {
            AuthResponseHandler authHandler = new AuthResponseHandler();
            channel.setListener(authHandler);

            sale(operation.getSum().getValue(), null);
            // The clock starts after the sale request has gone out, and the elapsed ticks are
            // passed into the payment result.
            TickSnapshot start = Ticker.snapshot();

            waitForResponse(start, authHandler);

            AuthRespData authResponse = authHandler.getAuthResponse();
            if (authHandler.getResult() != null) {
                log.error("Error result on process payment, reason: {}", authHandler.getResult());
                // When the terminal demands an upload, the business day is closed. If that
                // succeeds, execute is called again from the start with a new handler. If the
                // close fails, the mapped error is reported.
                if (UCS.ErrorCode.MUST_DO_UPLOAD.equals(authHandler.getResult().getCode())) {
                    log.error("First close business day");
                    PosTerminal.TerminalResult dayResult = getResult();
                    if (dayResult.isSuccess()) {
                        execute(operation);
                        return;
                    }
                }
                PosResultListener.ErrorCause cause = ERROR_CAUSES.get(authHandler.getResult().getCode());
                operation.getResultListener().onError(cause != null ? cause : PosResultListener.ErrorCause.COMMON_ERROR);

            } else if (authHandler.getError() != null) {
                log.error("Error result on process payment", authHandler.getError());
                operation.getResultListener().onError(PosResultListener.ErrorCause.COMMON_ERROR);
            } else if (authResponse != null && "00".equals(authResponse.getResponseCode())) {
                long elapsed = Ticker.getTicks() - start.getStartTicks();
                operation.getResultListener().onPaymentResult(UcsParser.buildCardPaymentResult(operation.getSum(), authResponse, authHandler.getOutput(), elapsed, terminalId));
            } else {
                operation.getResultListener().onError(PosResultListener.ErrorCause.COMMON_ERROR);
            }
        } catch (IOException e) {
            operation.getResultListener().onError(PosResultListener.ErrorCause.DEVICE_ERROR);
            log.error("Error on process payment", e);
        } catch (Exception e) {
            log.error("Error on process payment", e);
            operation.getResultListener().onError(PosResultListener.ErrorCause.COMMON_ERROR);
        }
    }

    @Override
    public Terminal.ResultSource getResultSource() {
        return this;
    }

    @Override
    public PosTerminal.TerminalResult getResult() {
        // Success needs a finalize-day payload with no result and no error. It gives code 0 with
        // the cached terminal id and the handler's output; every other path gives code 1 with
        // empty strings.
        try {
            ReceiptResponseHandler receiptHandler = new ReceiptResponseHandler();
            channel.setListener(receiptHandler);
            finalizeDay();

            waitForResponse(Ticker.snapshot(), receiptHandler);

            if (receiptHandler.getResult() != null) {
                log.error("Error result on close business day, reason: {}", receiptHandler.getResult());
            } else if (receiptHandler.getError() != null) {
                log.error("Error result on close business day", receiptHandler.getError());
            } else if (receiptHandler.getFinalizeDay() != null) {
                return new PosTerminal.TerminalResult(0, "", terminalId, receiptHandler.getOutput(), null);
            }
        } catch (IOException | TimeoutException e) {
            log.error("Error on close business day", e);
        }

        return new PosTerminal.TerminalResult(1, "", "", "", null);
    }

    /**
     * Reads one frame per pass. Throws TimeoutException once 180 000 ms have passed since start or
     * when the channel reports its response timeout.
     */
    void waitForResponse(TickSnapshot start, ResponseHandlerBase listener) throws IOException, TimeoutException {
        // The loop ends only when the handler stops running as frames reach it. The timeout checks
        // run before each read, not during it.
        while (listener.isRunning()) {
            if (start.hasElapsed(180000L, TimeUnit.MILLISECONDS) || channel.isResponseTimedOut()) {
                throw new TimeoutException("Response timeout exceeded");
            }
            readResponse();
        }
    }

    public void login() throws IOException {
        // Login uses an all-zero id because the real terminal id is only learned from this reply.
        channel.dispatchResponse(api.send(buildPacket(UCS.CmdType.LOGIN, "0000000000", "1".getBytes()), true));
    }

    /**
     * @param type       Тип запроса
     * @param sum        Сумма операции, выравнивается нулями в начале до 12 символов.
     * @param authCode   Код авторизации, выравнивается пробелами в конце до 6 символов. Необязательное.
     * @param cardNumber Введенный номер карты, допустимы только цифры и '='. Необязательное.
     * @throws IOException при ошибке формирования или отправки запроса
     */
    void sendRequest(UCS.CmdType type, long sum, String authCode, String cardNumber) throws IOException {
        // The upper bound is twelve nines, the widest value that fits the 12-character sum field.
        // For example, 1500 becomes "000000001500".
        if (sum < 0 || sum > 999999999999l) {
            throw new IllegalArgumentException("Sum must be in range 0..999999999999");
        }

        String sSum = padField(String.valueOf(sum), 12, '0', true);

        if (sSum == null) {
            throw new IllegalArgumentException("Error on process sum");
        }

        StringBuilder dataBuilder = new StringBuilder(sSum);

        // A null auth code stays null and is left out. A shorter code is space-padded on the right
        // ("12A" becomes "12A   "), and one longer than 6 makes padField throw IOException.
        String sAuthCode = padField(authCode, 6, ' ', false);

        if (sAuthCode != null) {
            boolean valid = true;
            // The padded value is checked, so the added spaces must pass the printable test as
            // well.
            for (byte ch : sAuthCode.getBytes()) {
                if (!ByteUtil.AsciiUtil.isPrintableChar((char) ch)) {
                    valid = false;
                    break;
                }
            }

            if (!valid) {
                throw new IllegalArgumentException("Wrong authorization code value");
            }

            dataBuilder.append(sAuthCode);
        }

        if (cardNumber != null) {
            boolean valid = true;
            // The card number is neither padded nor length-checked. Any length made only of digits
            // and '=' is appended as given.
            for (byte ch : cardNumber.getBytes()) {
                //allowed chars - numeric and =
                if (!((ch >= '0' && ch <= '9') || ch == '=')) {
                    valid = false;
                    break;
                }
            }
            if (!valid) {
                throw new IllegalArgumentException("Wrong card info value");
            }
            dataBuilder.append(cardNumber);
        }

        // The payload is the sum, then the optional auth code, then the optional card number,
        // joined without separators.
        channel.dispatchResponse(api.send(buildPacket(type, terminalId, dataBuilder.toString().getBytes()), true));
    }

    private void sendSaleRequest(UCS.CmdType type, long sum, String cardNumber) throws IOException {
        sendRequest(type, sum, null, cardNumber);
    }

    public void sale(long sum, String cardNumber) throws IOException {
        sendSaleRequest(UCS.CmdType.SALE, sum, cardNumber);
    }

    public void finalizeDay() throws IOException {
        // There is no payload; buildPacket turns the null into an empty array with a zero length
        // prefix.
        channel.dispatchResponse(api.send(buildPacket(UCS.CmdType.FINALIZE_DAY_REQ, terminalId, null), true));
    }

    public void readResponse() throws IOException {
        // Reads one frame and hands it to whichever handler is currently set on the dispatcher.
        UcsResponse response = api.receive();
        channel.dispatchResponse(response);
    }

    static byte[] buildPacket(UCS.CmdType cmdType, String terminalId, byte[] data) throws IOException {
        if (cmdType == null) {
            throw new IllegalArgumentException("Command type is null");
        }

        if (terminalId == null) {
            throw new IllegalArgumentException("Terminal id is null");
        }

        // The length is checked before padding, so an id of 11 or more characters fails with
        // IllegalArgumentException rather than the IOException padField would raise.
        if (terminalId.length() > 10) {
            throw new IllegalArgumentException("Terminal id is too big");
        }

        if (data == null) {
            data = new byte[]{};
        }

        // A short id is padded with leading zeros, so "123" becomes "0000000123".
        String sTerminal = padField(terminalId, 10, '0', true);
        return ByteUtil.concat(
                cmdType.getValue(),
                sTerminal.getBytes(),
                lengthPrefix(data),
                data
        );
    }

    /**
     * Returns null for null input, and the input itself when it is already the right length.
     * Otherwise it pads to the length: rightAlign puts the fill before the data ("42" becomes
     * "000042"), and false puts it after.
     */
    static String padField(String data, int length, char padChar, boolean rightAlign) throws IOException {
        if (data != null && data.length() != length) {
            if (data.length() > length) {
                throw new IOException("Incorrect data length, expected " + length + ", but actual " + data.length());
            }

            StringBuilder padded = new StringBuilder();
            if (!rightAlign) {
                padded.append(data);
            }

            for (int i = 0; i < length - data.length(); i++) {
                padded.append(padChar);
            }
            if (rightAlign) {
                padded.append(data);
            }
            data = padded.toString();
        }
        return data;
    }


    static byte[] lengthPrefix(byte[] data) {
        // The prefix is the payload's byte count, formatted as hex text by ByteUtil.formatHexInts
        // and then encoded to bytes.
        return ByteUtil.formatHexInts(data.length).getBytes();
    }
}
