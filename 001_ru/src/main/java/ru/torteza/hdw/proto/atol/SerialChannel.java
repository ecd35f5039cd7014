/*
 * Talks to a device over a serial port with a byte handshake. A session sends ENQ and waits for
 * ACK, writes an escaped STX..ETX frame with an XOR checksum, waits for its ACK and ends with EOT.
 * The reply runs the other way round: wait for the device's ENQ, ACK it, read up to an unescaped
 * ETX plus the checksum, verify it, ACK and read EOT. exchange wraps this in a retry loop that
 * flushes, sleeps between failures and reopens the port. connect must run first to open the port
 * and turn flow control off.
 */
package ru.torteza.hdw.proto.atol;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;

import ru.torteza.io.ByteUtil;
import ru.torteza.io.StartByteParser;
import ru.torteza.io.serial.Flow;
import ru.torteza.io.serial.Flush;
import ru.torteza.io.serial.SerialPort;

public class SerialChannel implements Connector {
    /**
     * ENQ, NAK and ACK: the reply bytes a StartByteParser waits for after the channel sends ENQ or
     * a frame.
     */
    private final static Set<Byte> CONTROL_BYTES = new HashSet<Byte>();

    static {
        CONTROL_BYTES.add((byte) 0x05);
        CONTROL_BYTES.add((byte) 0x15);
        CONTROL_BYTES.add((byte) 0x06);
    }

    private final SerialPort port;
    private final Logger logger;
    /**
     * Number of attempts and the pause in milliseconds between them; the short constructor uses 3
     * and 500.
     */
    private int retries;
    private int retryDelay;

    /**
     * @param port:   Uninitialized SerialPort
     * @param logger: Logger
     */
    public SerialChannel(SerialPort port, Logger logger) {
        this(port, logger, 3, 500);
    }

    public SerialChannel(SerialPort port, Logger logger, int retries, int retryDelay) {
        if (port == null) {
            throw new IllegalArgumentException("SerialPort is null");
        }
        if (logger == null) {
            throw new IllegalArgumentException("Logger is null");
        }
        this.port = port;
        this.logger = logger;
        this.retries = retries;
        this.retryDelay = retryDelay;
    }

    /**
     * The password must be 0 or 2 bytes. Example: password 00 00, code 0x10, no data gives 00 00
     * 10, which escapes to 00 00 10 10. The result is 02 00 00 10 10 03 03, since the checksum
     * 00^00^10^10^03 is 03.
     */
    private static byte[] buildFrame(byte code, byte[] password, byte[] data) {
        byte[] frame = new byte[1 + password.length + (data == null ? 0 : data.length)];
        // With an empty password the command code lands at index 0.
        if (password.length > 0) {
            frame[0] = password[0]; // младший байт
            frame[1] = password[1]; // старший байт
        }
        frame[password.length] = code; // код команды
        if (data != null) {
            System.arraycopy(data, 0, frame, password.length + 1, data.length);
        }
        // экранируем байты DLE и ETX префиксом DLE
        List<Byte> arr = new LinkedList<Byte>();
        for (byte b : frame) {
            if (b == 0x10 || b == 0x03) {
                arr.add((byte) 0x10);
                arr.add(b);
            } else {
                arr.add(b);
            }
        }

        // Three extra slots hold STX, ETX and the checksum.
        byte[] result = new byte[arr.size() + 3];
        result[0] = (byte) 0x02; // STX
        for (int i = 0; i < arr.size(); i++) {
            result[1 + i] = arr.get(i);
        }
        result[result.length - 2] = (byte) 0x03; // ETX
        // вычисляем контрольное слово
        result[result.length - 1] = calculateCrc(result);
        return result;
    }

    /**
     * XORs every byte between the first and the last, so STX and the checksum slot are excluded
     * and ETX is included. The same routine checks received answers, whose last byte is the sent
     * checksum.
     */
    private static byte calculateCrc(byte[] buffer) {
        if (buffer == null || buffer.length < 2) {
            throw new IllegalArgumentException("Неверные данные для формирования CRC");
        }
        byte crc = 0;
        for (int i = 1; i < buffer.length - 1; i++) {
            crc ^= buffer[i];
        }
        return crc;
    }

    /**
     * DLE followed by DLE or ETX collapses to the second byte; a DLE before any other byte, or at
     * the end, is kept as is.
     */
    private static byte[] unescape(byte[] buffer) {
        List<Byte> arr = new LinkedList<>();
        for (int i = 0; i < buffer.length; i++) {
            if (buffer[i] == 0x10 && i < buffer.length - 1 && (buffer[i + 1] == 0x10 || buffer[i + 1] == 0x03)) {
                arr.add(buffer[i + 1]);
                i++;
            } else {
                arr.add(buffer[i]);
            }
        }
        byte[] result = new byte[arr.size()];
        for (int i = 0; i < arr.size(); i++) {
            result[i] = arr.get(i);
        }
        return result;
    }

    private static boolean isNotInterrupted() {
        return !Thread.currentThread().isInterrupted();
    }

    @Override
    public byte[] exchange(int cmd, byte[] password, byte[] data, Integer timeout) throws IOException {
        return sendAndReceive(cmd, password, data, timeout, true);
    }

    /**
     * A null password, or one whose length is not 0 or 2, is rejected. With autoClose false the
     * frame is only sent and null is returned; exchange always passes true.
     */
    private byte[] sendAndReceive(int cmd, byte[] password, byte[] data, Integer readTimeout, boolean autoClose) throws IOException {
        if (password == null || !(password.length == 2 || password.length == 0)) {
            throw new IllegalArgumentException("Password should consist of 2 characters");
        }
        IOException lastError = null;
        byte[] frame = buildFrame(ByteUtil.truncateToByte(cmd), password, data);
        // The loop also stops once the thread is interrupted. An interrupt during the sleep below
        // sets the flag, which ends the loop before the next attempt.
        for (int counter = 0; counter < this.retries && isNotInterrupted(); counter++) {
            this.port.flush(Flush.RxTx);
            try {
                logger.debug("Iteration: {}", counter);

                sendFrame(frame);
                byte[] result = null;
                if (autoClose) {
                    // A null read timeout means waiting up to 10000 for the device's ENQ.
                    byte[] arr = readAnswer(readTimeout == null ? 10000 : readTimeout);
                    // Drops STX at the front and ETX plus checksum at the end, then removes the
                    // escaping.
                    result = unescape(Arrays.copyOfRange(arr, 1, arr.length - 2));
                }
                return result;
            } catch (IOException e) {
                logger.error("IO error: {}", e.getMessage());
                lastError = e;

                //try to restore connection to KKM
                if (counter < this.retries - 1) {
                    try {
                        Thread.sleep(this.retryDelay);
                    } catch (InterruptedException ie) {
                        Thread.currentThread().interrupt();
                    }
                }
                this.port.reopen();
            }
        }
        // If no attempt ran, because retries is not positive or the thread was already
        // interrupted, lastError is null and the thrown exception has no cause.
        throw new IOException(lastError);
    }

    private byte[] readAnswer(int readTimeout) throws IOException {
        logger.debug("Wait for ENQ");
        byte[] answer;
        port.setTimeout(readTimeout);
        // Only this first wait uses the caller's timeout; the rest of the reply gets 2000.
        port.read(new StartByteParser((byte) 0x05, 1));
        port.write((byte) 0x06); // ACK
        port.setTimeout(2000);
        port.read(new StartByteParser((byte) 0x02, 1)); //wait STX
        List<Byte> ret = new LinkedList<>();
        ret.add((byte) 0x02); // STX
        // pred is true right after an unescaped DLE, so in 10 03 the 03 is data and only a lone 03
        // ends the frame.
        boolean pred = false;
        // At most 100 bytes follow STX; if no ETX shows up, reading still goes on to take the next
        // byte as the checksum.
        for (int i = 0; i < 100; i++) {
            byte[] b = port.read(1);
            ret.add(b[0]);
            if (b[0] == 0x03 && !pred) { //ETX
                break;
            } else if (!pred) {
                if (b[0] == 0x10) { //DLE
                    pred = true;
                }
            } else {
                pred = false;
            }
        }
        // The byte after ETX is the device's checksum.
        byte[] read = port.read(1);
        ret.add(read[0]);
        if (logger.isDebugEnabled()) {
            logger.debug("<<{}", ByteUtil.toHexFromList(ret));
        }

        answer = ByteUtil.toPrimitiveArray(ret);
        if (answer.length < 3) {
            port.write((byte) 0x15);
            throw new IOException("Answer is too short: " + answer.length);
        } else {
            // On a short answer or a bad checksum, NAK is sent before throwing, so the retry loop
            // starts over.
            byte check = calculateCrc(answer);
            if (answer[answer.length - 1] != check) {
                port.write((byte) 0x15); // NAK
                throw new IOException("Crc is wrong");
            }
        }
        port.write((byte) 0x06); // ACK
        logger.debug("Get EOT(0x04)");
        // An EOT is only logged as success; any other byte is logged and the answer is returned
        // anyway.
        byte[] b = port.read(1);
        if (b[0] == 0x04) {
            logger.debug("<<EOT, Success");
        } else {
            logger.debug("<<{}", ByteUtil.toHex(b));
        }
        return answer;
    }

    private void sendFrame(byte[] frame) throws IOException {
        try {
            port.flush(Flush.RxTx);
            port.setTimeout(1500);
            logger.debug("Begin session. Write ENQ");
            byte code = (byte) 0x15; // NAK
            // Up to 5 ENQs are sent while the device answers ENQ or NAK; any other reply ends the
            // loop early.
            for (int i = 0; i < 5; i++) {
                port.write((byte) 0x05); // ENQ
                logger.debug(">>ENQ");
                byte[] buf = port.read(new StartByteParser(CONTROL_BYTES, 1));
                code = buf[0];
                if (code == (byte) 0x05) { // ENQ
                    logger.debug("<< ENQ");
                } else if (code == (byte) 0x15) { // NAK
                    logger.debug("<< NAK");
                } else {
                    break;
                }
            }
            // If the last reply was still ENQ or NAK, this throws, and the attempt fails before
            // the frame is written.
            checkAck(code, "ENQ");
            port.setTimeout(1500);
            if (logger.isDebugEnabled()) {
                logger.debug(">>{}", ByteUtil.toHex(frame));
            }
            port.write(frame);
            // The frame's acknowledgment has to arrive within 500.
            port.setTimeout(500);
            byte[] buf = port.read(new StartByteParser(CONTROL_BYTES, 1));
            checkAck(buf[0], "Write");
        } finally {
            logger.debug(">>EOT");
            // EOT is written even when the handshake failed; a write error here is only logged, so
            // it does not replace the exception already in flight.
            try {
                port.write((byte) 0x04); // EOT
            } catch (IOException e) {
                logger.error("Ошибка при записи команды EOT", e);
            }
        }
    }

    /**
     * Anything other than ENQ or NAK is accepted as ACK.
     */
    private void checkAck(byte ack, String method) throws IOException {
        if (ack == (byte) 0x05) { // ENQ
            throw new IOException(method + ": expected ACK, obtained ENQ");
        } else if (ack == (byte) 0x15) { // NAK
            throw new IOException(method + ": expected ACK, obtained NAK");
        } else { // ACK
            logger.debug("<<ACK");
        }
    }

    @Override
    public void connect() throws IOException {
        port.open();
        port.setFlow(Flow.None);
    }

    @Override
    public void disconnect() {
        port.close();
    }

}
