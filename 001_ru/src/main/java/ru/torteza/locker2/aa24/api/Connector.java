/*
 * Exchanges framed requests and replies over a PortChannel. A frame is the start byte 0xA5, the
 * address, the command code, a two-byte payload length, the payload and a final checksum byte.
 * sendCommand builds the frame and writes it, then reads a five-byte header beginning at 0xA5,
 * then the payload plus checksum, and checks the address, reply code and checksum. Any
 * IOException, including a failed check, triggers another attempt after 100 ms, up to maxRetries
 * attempts; the last failure is rethrown.
 */
package ru.torteza.locker2.aa24.api;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.io.ByteUtil;
import ru.torteza.io.StartByteParser;

public class Connector {

    private final static Logger log = LoggerFactory.getLogger("ru.torteza.locker2.aaa.api.Connector");
    private final ru.torteza.io2.PortChannel port;
    /**
     * Counts total attempts, not extra ones: 3 means the request is written at most three times.
     */
    private int maxRetries = 3;

    public Connector(ru.torteza.io2.PortChannel port) {
        this.port = port;
    }

    public ru.torteza.io2.PortChannel getPort() {
        return port;
    }

    public byte[] sendCommand(Command cmd) throws IOException {
        byte[] request = buildFrame(cmd);

        for (int retry = 0; retry < maxRetries; retry++) {
            try {
                log.debug(">> {}", ByteUtil.toHex(request));
                port.flush();
                port.write(request);

                byte[] head = port.readFrame(new StartByteParser((byte) 0xA5, 5));
                // The payload length is taken from header bytes 3 and 4.
                int dataLength = ByteUtil.BigEndianUtil.readBigEndianInt(head, 3, 2);
                // A negative length is raised as an IOException, so it goes through the same retry
                // path as a transport error.
                if (dataLength >= 0) {
                    // Reads the payload plus the checksum byte. A 3-byte payload gives a full
                    // reply of 5 + 3 + 1 = 9 bytes.
                    byte[] answer = ByteUtil.concat(new byte[][]{head, port.read(dataLength + 1)});
                    return parseAnswer(answer, cmd);
                } else {
                    throw new IOException("Wrong answer len=" + ByteUtil.toHex(head));
                }
            } catch (IOException e) {
                log.error("IOError", e);
                if (retry == maxRetries - 1) {
                    throw e;
                } else {
                    log.error("Sleep a little");
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException interruptedException) {
                        // Only the interrupt flag is restored; the loop goes on with the remaining
                        // attempts.
                        Thread.currentThread().interrupt();
                    }
                }

            }
        }
        // Reached only when maxRetries is 0 or less, because the last attempt either returns or
        // rethrows.
        throw new IOException("Error on send request");
    }

    static byte[] buildFrame(Command command) {
        // 6 is the five header bytes plus the checksum. openCell, with one data byte, produces a
        // 7-byte frame.
        byte[] data = new byte[6 + command.getDataLength()];

        data[0] = (byte) 0xA5;
        data[1] = ByteUtil.toByte(command.getControllerNum());
        data[2] = ByteUtil.toByte(command.getCmd());
        ByteUtil.BigEndianUtil.writeLittleEndian(command.getDataLength(), 2, data, 3);
        if (command.getDataLength() > 0) {
            System.arraycopy(command.getData(), 0, data, 5, command.getDataLength());
        }
        // The checksum covers every byte before the last one.
        data[data.length - 1] = checksum(data);
        return data;
    }

    static byte[] parseAnswer(byte[] answer, Command command) throws IOException {
        log.debug("<< {}", ByteUtil.toHex(answer));
        validateAnswer(answer, command);
        // Removes the five header bytes and the checksum, leaving only the payload; a 9-byte reply
        // yields 3 bytes.
        return ByteUtil.copyRange(answer, 5, answer.length - 6);
    }

    private static byte checksum(byte[] data) {
        int sum = 0;
        for (int i = 0; i < data.length - 1; i++) {
            sum += ByteUtil.toUnsignedInt(data[i]);
        }
        // Makes all bytes, the checksum included, sum to 0 modulo 256. For example, a byte sum of
        // 0x1A3 gives a checksum of 0x5D, and 0xA3 + 0x5D = 0x100.
        return ByteUtil.toByte((256 - sum) & 0xff);
    }

    private static void validateAnswer(byte[] answer, Command command) throws IOException {
        // The reply must carry the same address byte as the request, so a reply from another
        // controller is rejected and the exchange is retried.
        if (answer[1] != ByteUtil.toByte(command.getControllerNum())) {
            throw new IOException("Wrong address. Expected=" + ByteUtil.toHex(new byte[]{answer[1]}) + ", actual=" + ByteUtil.formatHexInts(new int[]{command.getControllerNum()}));
        }
        if (answer[2] != ByteUtil.toByte(command.getAnswerCode())) {
            throw new IOException("Wrong cmd num. Expected=" + ByteUtil.toHex(new byte[]{answer[2]}) + ", actual=" + ByteUtil.formatHexInts(new int[]{command.getAnswerCode()}));
        }
        // The checksum is recomputed over the reply without its last byte and compared with that
        // last byte.
        if (answer[answer.length - 1] != checksum(answer)) {
            throw new IOException("Wrong CRC: " + ByteUtil.toHex(answer));
        }
    }
}
