/*
 * Turns a KerongCommand into a 6-byte framed packet and writes it to the PortChannel. When the
 * command has a reply code, it reads a frame starting with byte 2 via StartByteParser. It then
 * checks that reply's address, relay, command and checksum and returns the data from offset 4. Any
 * IOException, including a failed check, is retried after 100 ms. The last attempt's exception is
 * rethrown.
 */
package ru.torteza.locker2.kerong48.api;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.io.ByteUtil;
import ru.torteza.io.StartByteParser;
import ru.torteza.io2.PortChannel;

public class KerongTransport {
    private static final Logger logger = LoggerFactory.getLogger("ru.torteza.locker2.kerong48.api.Connector");

    private final PortChannel connection;
    /**
     * Attempts per send; 3 means up to three writes of the same packet.
     */
    private int retries = 3;

    public KerongTransport(PortChannel connection) {
        this.connection = connection;
    }

    public PortChannel getConnection() {
        return connection;
    }

    public byte[] send(KerongCommand request) throws IOException {
        byte[] send = buildRequest(request);
        for (int i = 0; i < retries; i++) {
            try {
                logger.debug(">> {}", ByteUtil.toHex(send));

                connection.flush();
                connection.write(send);

                // Write-only commands finish here, so their failures can only come from write,
                // never from a missing reply.
                if (request.getAnswerCode() == null) {
                    return null;
                } else {

                    byte[] response = connection.readFrame(new StartByteParser((byte) 2, 12));

                    // Validation failures are thrown as IOException and so are retried like I/O
                    // errors, resending the whole request.
                    return parseResponse(response, request);
                }
            } catch (IOException e) {
                logger.error("IOError", e);
                // On the final attempt the original exception propagates unchanged.
                if (i == retries - 1)
                    throw e;
                logger.error("Sleep a little");
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e1) {
                    // After restoring the interrupt flag the loop still continues to the next
                    // attempt.
                    Thread.currentThread().interrupt();
                }
            }
        }
        // Reached only when retries is zero or less, since every attempt otherwise returns or
        // throws.
        throw new IOException("Error on send request");
    }

    /**
     * The layout is [2, board, relay, command, 3, checksum]. For example, board 1, relay 5 and
     * command 0x51 give a checksum of 2+1+5+81+3 = 92, which is 0x5C.
     */
    static byte[] buildRequest(KerongCommand cmd) {
        byte[] packet = new byte[6];
        packet[0] = 2;
        packet[1] = ByteUtil.toByte(cmd.getControllerNum());
        packet[2] = ByteUtil.toByte(cmd.getRelayNum());
        packet[3] = ByteUtil.toByte(cmd.getCmd());
        packet[packet.length - 2] = 3;
        // The checksum is computed while byte 5 is still zero, though the sum excludes the last
        // byte anyway.
        packet[packet.length - 1] = checksum(packet);
        return packet;
    }

    static byte[] parseResponse(byte[] bytes, KerongCommand request) throws IOException {
        logger.debug("<< {}", ByteUtil.toHex(bytes));
        verifyResponse(bytes, request);
        // The caller receives the part of the frame starting at byte 4, after the start byte,
        // address, relay and reply code.
        return ByteUtil.copyRange(bytes, 4, bytes.length - 6);
    }

    /**
     * Adds every byte except the last as an unsigned value and reduces the total to one byte with
     * ByteUtil.toByte. The same routine serves outgoing packets and incoming frames.
     */
    private static byte checksum(byte[] bytes) {
        int cks = 0;
        for (int i = 0; i < bytes.length - 1; i++) {
            cks += ByteUtil.toUnsignedInt(bytes[i]);
        }
        return ByteUtil.toByte(cks);
    }

    /**
     * Checks run in order — address, relay, reply code, checksum — and the first mismatch throws.
     */
    private static void verifyResponse(byte[] bytes, KerongCommand request) throws IOException {
        if (bytes[1] != ByteUtil.toByte(request.getControllerNum())) {
            throw new IOException("Wrong address. Expected=" + ByteUtil.toHex(new byte[]{bytes[1]}) +
                    ", actual=" + ByteUtil.formatHexInts(new int[]{request.getControllerNum()}));
        }
        if (bytes[2] != ByteUtil.toByte(request.getRelayNum())) {
            throw new IOException("Wrong lock num. Expected=" + ByteUtil.toHex(new byte[]{bytes[2]}) +
                    ", actual=" + ByteUtil.formatHexInts(new int[]{request.getRelayNum()}));
        }
        // getAnswerCode is unboxed here, which only runs for commands with a reply code because
        // send returns earlier otherwise.
        if (bytes[3] != ByteUtil.toByte(request.getAnswerCode())) {
            throw new IOException("Wrong cmd num. Expected=" + ByteUtil.toHex(new byte[]{bytes[3]}) +
                    ", actual=" + ByteUtil.formatHexInts(new int[]{request.getAnswerCode()}));
        }
        if (bytes[bytes.length - 1] != checksum(bytes)) {
            throw new IOException("Wrong CRC: " + ByteUtil.toHex(bytes));
        }
    }
}
