/*
 * Frames commands for the dispenser's serial link and runs the two-phase exchange for each one.
 * sendCommand writes a frame and checks that the five-byte reply header echoes the frame's
 * sequence number. It then sends an acknowledgement with a new sequence number, reads the data
 * frame, verifies its two-byte checksum and its echo of the acknowledgement's sequence, and parses
 * it into a GrgResult. Every frame shares one sequence counter and one Calendar, and sendCommand
 * is synchronized so exchanges do not interleave. A failed attempt pauses, flushes the port and
 * rebuilds the frame with a fresh sequence and timestamp.
 */
package ru.torteza.hardware.bdm.grg6240;

import static ru.torteza.io.ByteUtil.toByte;
import static ru.torteza.io.ByteUtil.toHex;
import static ru.torteza.io.ByteUtil.toUnsignedInt;

import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;

import org.slf4j.Logger;

import ru.torteza.io.ByteUtil;
import ru.torteza.io.serial.Flush;
import ru.torteza.io.serial.SerialPort;

public class GrgProtocol {
    /**
     * Nibble lookup tables for checksum: the top nibble of the running high value picks one entry
     * from each table.
     */
    private static final int highTable[] = new int[] {
            0x00, 0x10, 0x20, 0x30, 0x40, 0x50,
            0x60, 0x70, 0x81, 0x91, 0xA1, 0xB1,
            0xC1, 0xD1, 0xE1, 0xF1
    };
    private static final int lowTable[] = new int[] {
            0x00, 0x21, 0x42, 0x63, 0x84, 0xA5,
            0xC6, 0xE7, 0x08, 0x29, 0x4A, 0x6B,
            0x8C, 0xAD, 0xCE, 0xEF
    };

    private final Calendar calendar = Calendar.getInstance();
    private final SerialPort port;
    private final Logger log;
    /**
     * Next sequence number, shared by frames and acknowledgements. It starts at 1 and wraps back
     * to 1 after passing 2000.
     */
    private int sequence = 1;
    private int retries = 3;
    private int timeout = 3000;

    public GrgProtocol(SerialPort port, Logger log) {
        this.port = port;
        this.log = log;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public GrgResult sendCommand(int command, byte...data) throws IOException {
        return sendCommand(command, data, timeout);
    }

    public synchronized GrgResult sendCommand(int command, byte[] data, int timeout) throws IOException {
        IOException lastError = null;
        port.setTimeout(timeout);
        // With retries at 0 the loop never runs, and the final IOException is thrown with no
        // cause.
        for (int i = 0; i < retries; i++) {
            try {
                // phase 1, sending data
                byte[] req = buildFrame(command, data);
                log.debug(">> {}", toHex(req));
                port.write(req);
                // Byte 1 of the header decides the path. 0x06 continues to phase 2, and 0x15
                // throws NAK, which is retried. Anything else is only logged, and the loop moves
                // on without the pause or flush.
                byte[] headerBytes = port.read(0x5, (byte) DLE);
                log.debug("<< {}", toHex(headerBytes));
                if (headerBytes[1] == 0x06) {
                    // phase 2 reading data package
                    byte[] reqIntro = sliceHeader(req, req.length - 7);
                    byte[] answerIntro = sliceHeader(headerBytes, 2);
                    if (!Arrays.equals(reqIntro, answerIntro)) {
                        log.error("Phase 1, wrong ID. Request: " + toHex(req) + ", response: " + toHex(headerBytes));
                        throw new IOException("Phase 1, wrong ID, sent: " + toHex(reqIntro) + ", recd: " + toHex(answerIntro));
                    }
                    // The acknowledgement is DLE, 0x05 and a new sequence number in bytes 2..4,
                    // which the data frame must later echo.
                    byte[] ack = new byte[] {DLE, 0x05, 0, 0, 0};
                    writeSequence(ack, 2);
                    log.debug(">> {}", toHex(ack));
                    port.write(ack);
                    byte[] answerHeader = port.read(4, (byte) DLE);
                    // The length is read high byte first from bytes 2 and 3, and byte 1 must be 7,
                    // the STX value.
                    int len = (toUnsignedInt(answerHeader[2]) << 8) | toUnsignedInt(answerHeader[3]);
                    if (answerHeader[1] == 7) {
                        if (len < 0 || len > 2000) { // strange len
                            throw new IOException("Wrong answer header:" + toHex(answerHeader) + ", len=" + len);
                        }
                        else {
                            // After the 4 header bytes come 12 fixed bytes, the len data bytes and
                            // a 7-byte tail (sequence, DLE, ETX, checksum). Example: len 10 reads
                            // 29 bytes into a 33-byte answer.
                            byte[] body = port.read(len + 16 + 3);
                            byte[] answer = new byte[4 + len + 16 + 3];
                            System.arraycopy(answerHeader, 0, answer, 0, answerHeader.length);
                            System.arraycopy(body, 0, answer, 4, body.length);
                            log.debug("<< {}", ByteUtil.toHex(answer));
                            byte[] expectedBcc = checksum(answer);
                            // The reply is checked with its checksum bytes in the opposite order
                            // from buildFrame: expectedBcc[0] must be the last byte and
                            // expectedBcc[1] the one before it.
                            if (answer[answer.length - 1] == expectedBcc[0] && answer[answer.length - 2] == expectedBcc[1]) {
                                // phase 2
                                byte[] addintro2 = sliceHeader(ack, 2);
                                // The reply's sequence sits at answer.length - 7 and must equal
                                // the acknowledgement's sequence.
                                byte[] answerintro2 = sliceHeader(answer, answer.length - 7);
                                if (!Arrays.equals(answerintro2, addintro2)) {
                                    log.error("Phase 2, wrong ID. Request: " + toHex(addintro2) + ", response: " + toHex(answerintro2));
                                    throw new IOException("Phase 2, wrong ID, sent: " + toHex(addintro2) + ", recd: " + toHex(answerintro2));
                                }
                                return parseResponse(answer);
                            }
                            else {
                                log.error("BCC is wrong " + toHex(expectedBcc));
                                throw new IOException("BCC is wrong: " + toHex(answer));
                            }
                        }
                    }
                    else {
                        throw new IOException("Wrong answer header:" + toHex(answerHeader) + ", STX is not found");
                    }
                }
                else if (headerBytes[1] == 0x15) {
                    throw new IOException("NAK");
                }
                else {
                    // wrong header
                    log.error("<< Wrong header: {}", toHex(headerBytes));
                }
            } catch (IOException ex) {
                log.error("I/O error ", ex);
                lastError = ex;
                // There is no pause after the last attempt. Between attempts, wait releases this
                // object's monitor for 500 ms, and then both port buffers are flushed. An
                // interrupt restores the flag and the retry still proceeds.
                if (i < retries - 1) {
                    try {
                        wait(500);
                    } catch (InterruptedException ex1) {
                        Thread.currentThread().interrupt();
                    }
                    port.flush(Flush.RxTx);
                }
            }
        }
        throw new IOException("Can't send command is " + retries + " attempts", lastError);
    }

    private byte[] buildFrame(int command, byte...data) {
        // MAC commands reserve four extra bytes at the end of the data area, and the frame adds 17
        // bytes of framing. Example: a command with 2 data bytes and no MAC gives dataLen 2, a
        // length field of 8 and a 19-byte frame.
        int dataLen = (data == null ? 0 : data.length) + (needsMac(command) ? 4 : 0);
        byte[] req = new byte[dataLen + 5 + 6 + 6];
        req[0] = DLE; // DLE
        req[1] = STX; // STX
        // The length field is dataLen + 6, written low byte first.
        req[2] = toByte(dataLen + 6);
        req[3] = toByte(((dataLen + 6) >> 8));
        req[4] = toByte(command);
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Bytes 5..9 carry the local month (1-based), day, hour, minute and second at build time.
        req[5] = toByte(calendar.get(Calendar.MONTH) + 1);
        req[6] = toByte(calendar.get(Calendar.DAY_OF_MONTH));
        req[7] = toByte(calendar.get(Calendar.HOUR_OF_DAY));
        req[8] = toByte(calendar.get(Calendar.MINUTE));
        req[9] = toByte(calendar.get(Calendar.SECOND));
        if (data != null) {
            System.arraycopy(data, 0, req, 10, data.length);
        }
        if (needsMac(command)) {
            // The MAC source runs from the command byte up to its own four-byte slot, and the MAC
            // is the first four bytes of Mac.generateMac's output.
            byte[] mac = macSlice(req, 4, 10 + dataLen - 4);
            System.arraycopy(mac, 0, req, 10 + dataLen - 4, mac.length);
        }
        // The sequence, DLE and ETX are written before the checksum is taken, so the checksum
        // covers them.
        writeSequence(req, req.length - 7); // sequence
        req[req.length - 4] = DLE;
        req[req.length - 3] = ETX;
        byte[] bcc = checksum(req);
        req[req.length - 2] = bcc[0];
        req[req.length - 1] = bcc[1];
        return req;
    }

    /**
     * Writes the three-byte sequence low byte first and advances the shared counter, so each frame
     * and each acknowledgement uses one number.
     */
    private void writeSequence(byte[] header, int offset) {
        header[offset] = toByte(sequence);
        header[offset + 1] = toByte((sequence >> 8));
        header[offset + 2] = toByte((sequence >> 16));
        // Example: 2000 becomes 2001, and 2001 wraps to 1.
        sequence = sequence > 2000 ? 1 : sequence + 1;
    }

    private byte[] sliceHeader(byte[] array, int end) {
        byte[] reqIntro = new byte[3];
        // sequence
        reqIntro[0] = array[end];
        reqIntro[1] = array[end + 1];
        reqIntro[2] = array[end + 2];
        return reqIntro;
    }

    private static final int DLE = 0x10;
    private static final int STX = 0x7;
    private static final int ETX = 0x8;

    private boolean needsMac(int command) {
        return command == 0x44 || command == 0x54;
    }

    private byte[] macSlice(byte[] req, int from, int to) {
        byte[] macSource = Arrays.copyOfRange(req, from, to);
        byte[] mac = Mac.generateMac(macSource);
        return Arrays.copyOf(mac, 4);
    }

    /**
     * An input of one or two bytes is returned as its own checksum, with a single byte padded by a
     * zero.
     */
    public byte[] checksum(byte[] request) {
        if (request.length == 1) {
            return new byte[] {request[0], 0};
        } else if (request.length == 2) {
            return new byte[] {request[0], request[1]};
        }
        // The last two bytes, the checksum slot, are zeroed for the computation and restored
        // afterwards. The caller's array comes back unchanged, and the result does not depend on
        // any checksum already written there.
        byte hold = request[request.length - 2];
        byte sequence = request[request.length - 1];
        request[request.length - 2] = 0;
        request[request.length - 1] = 0;
        // The first two bytes seed the running pair. Each later byte is fed in as two nibbles,
        // high first; each step shifts the pair left four bits and folds in table entries chosen
        // by the outgoing nibble.
        int sch = request[0];
        int scl = request[1];
        for (int i = 2; i < request.length; i++) {
            int a = ((sch >> 4) & 0xF);
            sch = ((sch << 4) | ((scl >> 4) & 0xF)) ^ highTable[a];
            scl = ((scl << 4) | (request[i] >> 4) & 0xF) ^ lowTable[a];
            a = ((sch >> 4) & 0xF);
            sch = ((sch << 4) | ((scl >> 4) & 0xF)) ^ highTable[a];
            scl = ((scl << 4) | (request[i] & 0xF)) ^ lowTable[a];
        }
        request[request.length - 2] = hold;
        request[request.length - 1] = sequence;
        return new byte[] {toByte(sch), toByte(scl)};

    }

    private GrgResult parseResponse(byte[] answer) {
        try {
            byte[] sensorStates = new byte[8];
            // Eight sensor bytes start at offset 5. Byte 13 is the result letter: 's' is success,
            // 'w' is warning and anything else is error.
            System.arraycopy(answer, 5, sensorStates, 0, sensorStates.length);
            Consts.ResultCode resultCode;
            if (answer[13] == 's') {
                resultCode = Consts.ResultCode.SUCCESS;
            } else if (answer[13] == 'w') {
                resultCode = Consts.ResultCode.WARNING;
            }else {
                resultCode = Consts.ResultCode.ERROR;
            }
            int errorCode;
            if (resultCode == Consts.ResultCode.SUCCESS) {
                errorCode = 0;
            }
            else {
                // Success forces code 0. Otherwise byte 15 is the high byte and byte 14 the low
                // byte; byte 15 is taken signed, so a high byte of 0x80 or more gives a negative
                // code.
                errorCode = (answer[15] << 8) | toUnsignedInt(answer[14]);
            }
            // The data length comes from the big-endian length field at bytes 2..3, less four when
            // the command byte at offset 4 is a MAC command.
            int dataLen = (((answer[2] << 8) | toUnsignedInt(answer[3])) - (needsMac(answer[4]) ? 4 : 0));
            byte[] recvData = new byte[dataLen];
            System.arraycopy(answer, 16, recvData, 0, recvData.length);
            return new GrgResult(resultCode, errorCode, recvData, sensorStates);
        } catch (Exception ex) {
            throw new IllegalArgumentException(ex);
        }
    }
}
