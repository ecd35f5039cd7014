/*
 * Drives the PIN pad over a serial port. Each operation first writes a command frame through
 * PinPadTransport, then polls incoming messages through a new ResponseDispatcher whose
 * PinPadBridge fills an Arcus2Result until the bridge stops running. Processing decides whether
 * custom class and type bytes replace the built-in CmdType codes, and which result codes count as
 * success. The static build methods assemble ESC-separated frames, while the send helpers write
 * the short replies (OK, ER, flags, codes, tags) that are exchanged during a poll. Operations must
 * run one at a time, because a single session field serves the poll in progress.
 */
package ru.torteza.pos.arcus2;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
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
import ru.torteza.pos.CurrencyCodes;
import ru.torteza.pos.PosResultListener;
import ru.torteza.pos.PosState;
import ru.torteza.pos.PosTerminal;
import ru.torteza.pos.TimeoutException;
import ru.torteza.pos.terminal.SerialTerminal;
import ru.torteza.pos.terminal.Terminal;
import ru.torteza.pos.terminal.TerminalApiException;

class Arcus2Terminal extends SerialTerminal {


    /**
     * These are the plain acknowledgement and the reply that sendEnd writes; neither carries a
     * separator.
     */
    static final byte[] OK_BYTES = new byte[]{'O', 'K'};
    static final byte[] ERR_BYTES = new byte[]{'E', 'R'};

    /**
     * Maps a result code to the error that execute reports. It holds only -1, and unmapped codes
     * also fall back to COMMON_ERROR, so every failed sale reports COMMON_ERROR.
     */
    private static final Map<Integer, PosResultListener.ErrorCause> ERROR_CAUSES = new HashMap<>();

    static {
        ERROR_CAUSES.put(-1, PosResultListener.ErrorCause.COMMON_ERROR);
    }

    private final Logger logger = LoggerFactory.getLogger(Arcus2Terminal.class);
    private final PinPadTransport transport;
    private final Processing processing;
    /**
     * Holds the dispatcher of the current poll and is replaced at the start of each
     * sendCommandWithTags. receive() uses whatever instance is stored, so it only fits inside a
     * poll.
     */
    private ResponseDispatcher session;

    Arcus2Terminal(SerialPort port, Processing processing) {
        super(port);
        this.transport = new PinPadTransport(port);
        this.processing = processing;
        logger.info("Use processing: {}", processing);
    }

    @Override
    public void init() throws ru.torteza.pos.terminal.TerminalApiException {
        try {
            open();
        } catch (DeviceNotOpenException e) {
            throw new TerminalApiException(e);
        }
    }

    @Override
    public DeviceState getState() throws ru.torteza.pos.terminal.TerminalApiException {
        // If Processing has no ping command, nothing is sent and the state is reported as 0.
        // Otherwise the ping reply is polled: a non-success result or a timeout yields -7, and an
        // I/O failure is rethrown wrapped.
        try {
            if (!sendPing())
                return new PosState(0);
            logger.debug("Start process ping command");
            Arcus2Result result = sendCommand(Ticker.snapshot());
            logger.debug("End process ping command with result: {}", result);
            if (result.isSuccess())
                return new PosState(0);
            return new PosState(-7);
        } catch (IOException e) {
            logger.error("Error on process payment", e);
            throw new TerminalApiException(e);
        } catch (TimeoutException e) {
            return new PosState(-7);
        }
    }

    @Override
    public DeviceInfo.DeviceInfoBuilder getDeviceInfo() {
        DeviceInfo.DeviceInfoBuilder builder = new DeviceInfo.DeviceInfoBuilder(50, "arcus2");
        builder.withPort(port.getName());
        builder.withDriver("2.0");

        return builder;
    }

    @Override
    public void execute(CashlessOperation cashlessOperation) throws TerminalApiException {
        try {
            // The currency is turned into its numeric code, and the minor-unit amount is formatted
            // into the frame by formatAmount.
            sendSale(CurrencyCodes.toNumericCode(cashlessOperation.getSum().getCurrency()), cashlessOperation.getSum().getValue());
            // Unlike sendCommand, the sale poll passes an empty, non-null tag map to the bridge.
            Arcus2Result result = sendCommandWithTags(Ticker.snapshot(), new HashMap<>());
            if (result.isSuccess()) {
                cashlessOperation.getResultListener().onPaymentResult(ResponseParser.toPaymentResult(cashlessOperation.getSum(), result));
            } else {
                PosResultListener.ErrorCause cause = ERROR_CAUSES.get(result.getResultCode());
                cashlessOperation.getResultListener().onError(cause != null ? cause : PosResultListener.ErrorCause.COMMON_ERROR);
            }
        } catch (IOException e) {
            // On an I/O failure the listener is told first and the exception then propagates,
            // whereas a timeout is only reported to the listener.
            cashlessOperation.getResultListener().onError(PosResultListener.ErrorCause.COMMON_ERROR);
            logger.error("Error on process payment", e);
            throw new TerminalApiException(e);
        } catch (TimeoutException e) {
            cashlessOperation.getResultListener().onError(PosResultListener.ErrorCause.TIMEOUT);
        }
    }

    @Override
    public Terminal.ResultSource getResultSource() {
        return this;
    }

    @Override
    public PosTerminal.TerminalResult getResult() {
        try {
            // Closing the day maps success to status 0. Anything else, including an I/O failure or
            // a timeout, maps to status 1.
            sendCloseDay();
            Arcus2Result result = sendCommand(Ticker.snapshot());
            return new PosTerminal.TerminalResult(
                    result.isSuccess() ? 0 : 1, "", "-1", result.getReceipt(), ResponseParser.emptyParams(result.getReceipt()));
        } catch (IOException | TimeoutException e) {
            logger.error("Error on close business day", e);
            return new PosTerminal.TerminalResult(1, "", "", "", null);
        }
    }

    @Override
    public void addResultListener(PosTerminal.ResultCallback resultCallback) {

    }

    private Arcus2Result sendCommand(TickSnapshot tickSnapshot) throws IOException, TimeoutException {
        return sendCommandWithTags(tickSnapshot, null);
    }

    /**
     * Polls until the bridge reports that it has finished. Each round checks the 180 s overall
     * limit measured from tickSnapshot, then waits up to 70 s on the dispatcher, and treats a true
     * result from either check as a timeout; otherwise it reads and dispatches one message. The
     * duration is stored as the ticks elapsed since the snapshot.
     */
    private Arcus2Result sendCommandWithTags(TickSnapshot tickSnapshot, Map<String, String> tags) throws IOException, TimeoutException {
        Arcus2Result result = new Arcus2Result(processing.successCodes());
        // A fresh result and bridge for each call keep responses from an earlier operation out of
        // this one.
        PinPadBridge listener = new PinPadBridge(this, result, tags);
        session = new ResponseDispatcher(listener);

        logger.debug("Start poll");
        while (listener.isRunning()) {
            if (tickSnapshot.hasElapsed(180_000, TimeUnit.MILLISECONDS)
                    || session.await(70_000, TimeUnit.MILLISECONDS)) {
                throw new TimeoutException("Response timeout exceeded");
            }
            receive();
        }
        logger.debug("End poll");
        result.setDuration(Ticker.getTicks() - tickSnapshot.getStartTicks());
        return result;
    }

    void sendSale(Integer currencyCode, Long amount) throws IOException {
        sendSaleWithData(currencyCode, amount, null, null);
    }

    void sendSaleWithData(Integer currencyCode, Long amount, byte[] data, byte[] twoTrackData) throws IOException {
        // A non-null entry from Processing supplies custom class and type bytes, and null falls
        // back to the built-in SALE codes. Either way the frame carries the same currency, amount
        // and optional data fields.
        AbstractMap.SimpleEntry<byte[], byte[]> cmd = processing.buildCommand(Processing.Command.SALE);
        if (cmd != null) {
            transport.send(buildFrame(cmd.getKey(), cmd.getValue(), currencyCode, amount, data, twoTrackData));
        } else {
            transport.send(buildCommandWithData(Arcus2.CmdType.SALE, currencyCode, amount, data, twoTrackData));
        }
    }

    void sendCloseDay() throws IOException {
        AbstractMap.SimpleEntry<byte[], byte[]> cmd = processing.buildCommand(Processing.Command.CLOSE_DAY);
        if (cmd != null) {
            transport.send(buildCustomCommand(cmd.getKey(), cmd.getValue()));
        } else {
            transport.send(buildCommand(Arcus2.CmdType.CLOSE_DAY));
        }
    }

    /**
     * Returns false without sending anything when Processing defines no ping, which lets getState
     * skip the poll.
     */
    boolean sendPing() throws IOException {
        AbstractMap.SimpleEntry<byte[], byte[]> cmd = processing.pingCommand();
        if (cmd == null) {
            logger.debug("Has not ping command");
            return false;
        }
        logger.debug("Do ping command");
        transport.send(buildCustomCommand(cmd.getKey(), cmd.getValue()));
        return true;
    }

    void receive() throws IOException {
        session.dispatch(transport.receive());
    }

    void sendOk() throws IOException {
        transport.send(OK_BYTES);
    }

    void sendEnd() throws IOException {
        transport.send(ERR_BYTES);
    }


    /**
     * Writes OK, a colon and the decimal code; for example, code 5 becomes the text OK:5.
     */
    void sendResponseCode(int code) throws IOException {
        transport.send(ByteUtil.concat(
                OK_BYTES, new byte[]{':'}, String.valueOf(code).getBytes(Arcus2.CHARSET)));
    }

    void sendFlag(boolean flag) throws IOException {
        transport.send(flag ? new byte[]{'1'} : new byte[]{'0'});
    }

    /**
     * Writes the code first, then a colon and the raw data; for example, code 12 with data D gives
     * 12:D.
     */
    void sendCodeWithData(int code, byte[] data) throws IOException {
        transport.send(ByteUtil.concat(
                String.valueOf(code).getBytes(Arcus2.CHARSET), new byte[]{':'}, data
        ));
    }

    /**
     * Sends 1, ESC and the data when the flag is true, or just 0 and ESC when it is false.
     */
    void sendFlagWithData(boolean flag, byte[] data) throws IOException {
        transport.send(flag ? ByteUtil.concat(new byte[]{'1', 0x1b}, data) : new byte[]{'0', 0x1b});
    }

    /**
     * Each entry becomes its hex-decoded key, a length field from ByteUtil.toBytes of the decoded
     * value's length, and then the value, in the map's iteration order. An empty map sends ER
     * instead of an empty frame.
     */
    void sendTags(Map<String, String> tags) throws IOException {
        byte[] out = null;
        for (Map.Entry<String, String> entry : tags.entrySet()) {
            byte[] key = ByteUtil.fromHex(entry.getKey());
            byte[] value = ByteUtil.fromHex(entry.getValue());
            byte[] size = ByteUtil.toBytes(value.length);

            out = out == null ? ByteUtil.concat(key, size, value) : ByteUtil.concat(out, key, size, value);
        }
        if (out == null) {
            sendEnd();
        } else {
            transport.send(out);
        }
    }

    static byte[] buildCommand(Arcus2.CmdType type) {
        return buildCommandWithData(type, null, null, null, null);
    }

    static byte[] buildCustomCommand(byte[] clazz, byte[] type) {
        return buildFrame(clazz, type, null, null, null, null);
    }

    static byte[] buildCommandWithData(Arcus2.CmdType type, Integer currencyCode, Long amount, byte[] data, byte[] twoTrackData) {
        if (type == null) {
            throw new IllegalArgumentException("Command is null");
        }
        return buildFrame(new byte[]{type.getClazz()}, type.getType(), currencyCode, amount, data, twoTrackData);
    }

    // Поля разделяются символом ESC (0x1b), после последнего поля разделителя нет
    static byte[] buildFrame(byte[] clazz, byte[] type, Integer currencyCode, Long amount, byte[] data, byte[] twoTrackData) {
        if (clazz == null || type == null) {
            throw new IllegalArgumentException("Command is null");
        }
        return ByteUtil.concat(
                withTerminator(clazz),
                withTerminator(type),
                withTerminator(currencyCode == null ? null : String.valueOf(currencyCode).getBytes(Arcus2.CHARSET)),
                withTerminator(formatAmount(amount)),
                withTerminator(data),
                withTerminatorOption(twoTrackData, true)
        );
    }

    static byte[] withTerminator(byte[] data) {
        return withTerminatorOption(data, false);
    }

    /**
     * end=true is passed only for the final field and drops the terminator. A null field yields
     * the bare terminator, or an empty array when end is true.
     */
    static byte[] withTerminatorOption(byte[] data, boolean end) {
        byte[] terminator = end ? new byte[0] : new byte[]{0x1b};
        return data == null ? terminator : ByteUtil.concat(data, terminator);
    }

    /**
     * Converts non-negative minor units to a two-decimal string; for example, 12345 becomes 123.45
     * and 5 becomes 0.05. Null gives an empty field.
     */
    static byte[] formatAmount(Long amount) {
        if (amount == null) {
            return new byte[0];
        }
        return String.format("%d.%02d", amount / 100, amount % 100)
                .getBytes(Arcus2.CHARSET);
    }

    void notImplemented() throws IOException {
        throw new IOException("Not implemented yet");
    }

    public void release() {

    }
}
