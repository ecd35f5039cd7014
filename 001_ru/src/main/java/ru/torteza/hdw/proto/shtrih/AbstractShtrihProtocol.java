/*
 * Runs the request and answer exchange with a Shtrih-type device over a byte channel that
 * subclasses supply through write, readBytes, readFrame, delay and flush. sendRequest calls
 * sendWithRetries, which frames the command with buildPacket, does the ENQ handshake and passes
 * reading to readAnswer. readAnswer checks length, LRC and the echoed command code before it sends
 * ACK. The fast flag fixes the retry count and back-off ceiling at construction. sendRequest also
 * resends while the device answers with the busy or continue-printing codes.
 */
package ru.torteza.hdw.proto.shtrih;

import java.io.IOException;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.slf4j.Logger;

import ru.torteza.io.ByteUtil;
import ru.torteza.io.FrameParser;
import ru.torteza.io.StartByteParser;

abstract class AbstractShtrihProtocol implements ShtrihTransport{

    /**
     * One-byte replies accepted after ENQ: NAK (0x15) means a new packet may be sent, and ACK
     * (0x06) means an earlier answer is still waiting to be read.
     */
    private static final Set<Byte> ackNakCodes = new HashSet<Byte>();

    static {
        ackNakCodes.add((byte)0x15);
        ackNakCodes.add((byte)0x06);
    }
    protected final Logger logger;
    private final int maxRetries;
    private final int retryDelay;

    public AbstractShtrihProtocol(Logger logger, boolean fast) {
        this.logger = logger;
        // Fast mode gives 2 attempts with pauses under 100 ms; otherwise there are 5 attempts with
        // pauses under 3000 ms.
        this.maxRetries = fast ? 2 : 5;
        this.retryDelay = fast? 100 : 3000;
    }

    @Override
    public Response2 sendRequest(int code, byte[] password, byte[] data) throws IOException {
        // Default waits are 1000 ms before each ENQ and 2000 ms before reading the answer.
        return sendRequest(code, password, data, 1000, 2000);
    }
    @Override
    public Response2 sendRequest(int code, byte[] password, byte[] data, int enqDelay, int answerDelay) throws IOException {

        Response2 r = null;
        // Up to 20 rounds. Any code other than 0x50 or 0x58 is returned at once; if every round
        // gets one of those two, the 20th response is returned with that code.
        for (int k = 0; k < 20; k++) {
            final Response2 rr = sendWithRetries(code, password, data, enqDelay, answerDelay);
            switch (rr.getCode()) {
                case 0x50:
                    logger.info("Previous command is executed, waiting for the completion...");
                    try {
                        Thread.sleep(250);
                    } catch (InterruptedException x) {
                        Thread.currentThread().interrupt();
                    }
                    break;
                case 0x58:
                    logger.info("A command to continue printing is expected");
                    // Sends 0xB0 with the same password and no data and ignores its answer; the
                    // next round then resends the original command.
                    sendWithRetries(0xB0, password, null, enqDelay, answerDelay);
                    break;
                default:
                    return rr;

            }

            r = rr;

        }

        return r;
    }


    private Response2 sendWithRetries(int code, byte[] password, byte[] data, int enqDelay, int answerDelay) throws IOException {
        IOException last = null;
        byte[] packet = buildPacket(code, password, data);
        for (int k = 0; k < maxRetries; k++) {
            try {
                flush();
                logger.debug("---- Check device state, try #{}", k );
                delay(enqDelay);
                logger.debug(">> ENQ");
                write(new byte[]{0x05});
                byte[] enqReply = readFrame(new StartByteParser(ackNakCodes, 1));
                switch(enqReply[0]) {
                    case 0x15: {
                        logger.debug("<< NAK");

                        if (logger.isDebugEnabled())
                            logger.debug(">>{}", ByteUtil.toHex(packet));
                        // The packet goes out only after NAK, and the device must confirm it with
                        // 0x06 before the answer is read; any other byte fails this attempt.
                        write(packet);
                        logger.debug("Read confirm byte");
                        final int bx = readByte();
                        logger.debug("<<{}", ByteUtil.formatHexInts(new int[]{bx}));
                        if (bx != 0x06) {
                            throw new IOException("ФР не смог правильно принять команду");
                        }

                        return readAnswer(code, answerDelay);
                    }
                    case 0x06: {
                        logger.debug("<< ACK (Read previous answer)");
                        // The pending answer is read and acknowledged without checking its command
                        // code. This pass still uses up one of maxRetries, so in fast mode two
                        // pending answers in a row exhaust both attempts.
                        readAnswer(null, answerDelay);
                        break;
                    }

                }

            } catch (IOException x) {
                last = x;
                logger.error("Error on exchange " + (k + 1), x);
                close();
                if (k + 1 < maxRetries)
                    try {
                        Random random = new Random();
                        logger.info("Sleep timeout={}", retryDelay);
                        // Pauses for a random time in [0, retryDelay) ms, e.g. at most 2999 ms in
                        // normal mode; there is no pause after the last attempt.
                        final int n = random.nextInt(retryDelay);
                        logger.info("Sleep {} msec", n);
                        Thread.sleep(n);
                    } catch (InterruptedException innerX) {
                        Thread.currentThread().interrupt();
                        throw  new IOException(innerX);
                    } catch (Exception ignore){

                    }
            }
        }
        // Reached when every attempt failed or ended on ACK; in the all-ACK case last is still
        // null, so there is no cause.
        throw new IOException("Не удается послать пакет за " + maxRetries + " попыток", last);
    }

    private Response2 readAnswer(Integer exceptedCode, int answerDelay) throws IOException {
        logger.debug("Read answer");
        delay(answerDelay);
        readFrame(new StartByteParser((byte) 2, 1, 100));
        logger.debug("<< STX");
        int len = readByte();
        logger.debug("<< LEN = {}" , len );
        // Frame layout is STX, LEN, LEN body bytes, LRC, so the array is LEN + 3 long.
        byte[] answer = new byte[len + 3];
        answer[0] = 2;
        answer[1] = ByteUtil.toByte(len);
        // Wait body transfer
        delay(len * 25 + 500);
        // Reads the body and LRC together. E.g. LEN 10 gives an 11-byte read after a 750 ms wait,
        // filling answer[2..12].
        byte [] body = readBytes(len + 1);
        if (logger.isDebugEnabled())
            logger.debug("<< {}", ByteUtil.toHex(body));

        System.arraycopy(body, 0,  answer, 2, body.length);

        if (logger.isDebugEnabled())
            logger.debug("<| {}", ByteUtil.toHex(answer));

        delay(200);

        // True only when LEN is 0, since the frame is then 3 bytes; the device gets NAK before the
        // exception.
        if (answer.length < 4) {
            logger.debug(">> NAK");
            write(new byte[]{0x15});
            throw new IOException("Длина ответа должна быть не менее 4-х байт");
        }
        byte lrc = lrc(answer);
        if (answer[answer.length - 1] != lrc) {
            logger.debug(">> NAK");
            write(new byte[]{0x15});
            throw new IOException("Wrong CRC");
        }

        if (exceptedCode != null) {
            // A two-byte command must be echoed as its high byte in answer[2] and its low byte in
            // answer[3], while a one-byte command is compared with answer[2] alone. A mismatch
            // gets NAK, and the IOException makes sendWithRetries retry.
            if (isWideCode(exceptedCode)) {
                final byte a = (byte) (exceptedCode >> 8 & 0xff);
                final byte b = (byte) (exceptedCode & 0xff);
                if (answer[2] != a || answer[3] != b) {
                    logger.debug(">> NAK");
                    write(new byte[]{0x15});
                    throw new IOException("Answer from another command, expected="+ByteUtil.toHex(new byte[]{a,b})+ ", obtained=" +ByteUtil.toHex(new byte[] {answer[2],answer[3]}));
                }
            } else {
                final int anew = ByteUtil.toUnsignedInt(answer[2]);
                if (anew != exceptedCode) {
                    logger.debug(">> NAK");
                    write(new byte[]{0x15});
                    throw new IOException("Answer from another command, expected="+ByteUtil.formatHexInts(new int[]{exceptedCode})+", obtained=" +ByteUtil.formatHexInts(new int[]{anew}));
                }
            }
        }

        logger.debug(">> ACK");
        write(new byte[]{0x06});

        // A first code byte of 0xFF shifts the error code and data one byte later. E.g. answer 02
        // 04 FF 01 00 AA LRC gives s = 1, error code 00 and data AA.
        final int s = ByteUtil.toUnsignedInt(answer[2]) == 255 ? 1 : 0;
        byte[] data = null;
        if (answer.length > 4 + s) {
            // Data is the answer.length - 5 - s bytes between the error code and the LRC; it stays
            // null when answer.length is at most 4 + s.
            data = new byte[answer.length - 5 - s];
            for (int k = 0; k < data.length; k++) {
                data[k] = answer[k + 4 + s];
            }
        }

        return new Response2(ByteUtil.toUnsignedInt(answer[3 + s]), data);
    }

    /**
     * A command counts as two bytes wide when any bit in 0xFF00 is set, e.g. 0xFF01; 0x10 is one
     * byte.
     */
    private static boolean isWideCode(int code) {
        return (code & 0xff00) != 0;
    }

    private static byte lrc(byte[] answer) {
        byte b = 0;
        if (answer == null || answer.length < 2) {
            throw new IllegalArgumentException("Неверные данные для формирования LRC");
        }

        // Skips the first byte (STX) and the last byte (LRC slot), so bytes 02 01 10 xx give 0x01
        // ^ 0x10 = 0x11.
        for (int i = 1; i < answer.length - 1; i++) {

            b ^= answer[i];

        }

        return b;
    }

    private static byte[] buildPacket(int code, byte[] password, byte[] data) {
        if (password != null) {
            if (password.length != 4)
                throw new IllegalArgumentException("Пароль ФР указан неверно");
        }
        int codeLen = isWideCode(code) ? 2 : 1;
        int passwordLen = password == null ? 0 : password.length;
        int dataLen = data == null ? 0 : data.length;

        // Size is STX, LEN and LRC plus code, password and data. E.g. one-byte code 0x10 with a
        // 4-byte password and no data gives 8 bytes with LEN 5.
        byte[] packet = new byte[3 + codeLen + passwordLen + dataLen];
        packet[0] = (byte) 0x02;
        packet[1] = ByteUtil.toByte(packet.length - 3);
        if (codeLen == 1) {
            packet[2] = ByteUtil.toByte(code);
        } else {
            ByteUtil.BigEndianUtil.writeLittleEndian(code, 2, packet, 2);
        }
        if (passwordLen > 0) {
            System.arraycopy(password, 0, packet, 2 + codeLen, passwordLen);
        }
        if (dataLen > 0) {
            System.arraycopy(data, 0, packet, 2 + codeLen + passwordLen, dataLen);
        }

        // The LRC slot is still 0 here, but lrc leaves out the last byte, so the value covers LEN
        // through data.
        packet[packet.length - 1] = lrc(packet);

        return packet;
    }

    protected int readByte() throws IOException {
        // Masks to 0..255, so an 0xFF byte compares as 255 and not -1.
        return readBytes(1)[0] & 0xff;
    }

    protected abstract void write(byte... data) throws IOException;
    protected abstract byte[] readBytes(int len) throws IOException;
    protected abstract byte[] readFrame(FrameParser parser) throws IOException;
    protected abstract void delay(int ms) throws IOException;
    protected abstract void flush() throws IOException;

}
