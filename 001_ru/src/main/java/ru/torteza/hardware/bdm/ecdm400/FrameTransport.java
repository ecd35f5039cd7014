/*
 * Exchanges one command with the device over the serial port and returns the data part of its
 * reply. exchange builds the frame once, writes it and waits for ACK under the short timeout, then
 * reads the reply under the caller's timeout. It checks the command echo and the XOR checksum,
 * answers ACK or NAK, and reads a closing EOT. Failures inside an attempt are caught and retried
 * up to attempts times, after which the last error is wrapped and thrown.
 */
package ru.torteza.hardware.bdm.ecdm400;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;

import ru.torteza.io.ByteUtil;
import ru.torteza.io.serial.Flush;
import ru.torteza.io.serial.SerialPort;

public class FrameTransport {

    private final SerialPort port;
    private final Logger logger;
    private int attempts = 3;
    /**
     * Port timeout for writing the frame and waiting for its ACK; the reply is read under the
     * per-call value instead.
     */
    private int timeout = 550;

    public FrameTransport(SerialPort port, Logger logger) {
        this.port = port;
        this.logger = logger;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public byte[] exchange(int func, byte[] data, int itmeout) throws IOException {
        IOException lastError = null;
        byte[] frame = buildFrame(func, 0x30, data);

        for (int attempt = 0; attempt < attempts; attempt++) {
            try {
                logger.debug(">>{}", ByteUtil.toHex(frame));
                port.setTimeout(timeout);
                port.write(frame);

                // wait ACK
                int ack = port.readByte();
                port.setTimeout(itmeout); // increase timeout
                // ACK 0x06 goes on to read the reply; NAK 0x15 throws and is retried after a pause
                // and flush; any other byte is only logged, and the next attempt starts at once
                // with no pause or flush.
                if (ack == 0x06) {
                    logger.debug("<< ACK");

                    // read answer
                    List<Byte> msg = new LinkedList<>();
                    // read answer, up to 3 attempts
                    for (int i = 0; i < 3; i++) {
                        msg.clear();
                        byte[] nextByte;
                        while ((nextByte = port.read(1))[0] != 1) // spam
                        {
                            logger.error("Read spam: {}", ByteUtil.toHex(nextByte));
                        }
                        msg.add(nextByte[0]); // SOH
                        while ((nextByte = port.read(1))[0] != 3) // ETX
                        {
                            msg.add(nextByte[0]);
                        }
                        msg.add(nextByte[0]);
                        nextByte = port.read(1);
                        msg.add(nextByte[0]); // BCC
                        logger.debug("<<{}", ByteUtil.toHexFromList(msg));

                        byte[] msgArray = ByteUtil.toPrimitiveArray(msg);
                        // Byte 3 of the reply must equal the function code at byte 3 of the frame;
                        // otherwise the reply belongs to another command and the attempt fails.
                        if (frame[3] != msg.get(3)) // not matches check command echo
                        {
                            throw new IOException("Get answer from another command: " + ByteUtil.toHex(msgArray));
                        } else {
                            if (ByteUtil.toUnsignedInt(msgArray[msgArray.length - 1]) != ByteUtil.toUnsignedInt(checksum(msgArray))) // check BCC
                            {
                                logger.error("BCC is wrong");
                                logger.debug(">> NAK");
                                port.write((byte) 0x15);
                                lastError = new IOException("BCC is wrong: " + ByteUtil.toHex(msgArray));
                            } else {
                                logger.debug(">>ACK");
                                port.write((byte) 0x06);
                                int eot = port.readByte();
                                logger.debug("<<" + (eot == 4 ? "EOT" : "Expected EOT, get: " + ByteUtil.formatHexInts(eot)));
                                // strip the 4 header bytes and the trailing ETX and BCC
                                byte[] ans = new byte[msgArray.length - 6];
                                // For example, a reply of SOH, two bytes, the echo, data 0x20
                                // 0x41, ETX and BCC is 8 bytes long and yields the 2 data bytes.
                                System.arraycopy(msgArray, 4, ans, 0, msgArray.length - 6);
                                logger.debug("<|{}, len={}->({})", new Object[]{ByteUtil.toHex(ans), ans.length, new String(ans)});
                                return ans;
                            }
                        }
                    }
                    // Reached after three bad checksums; the outer loop moves to the next attempt
                    // with no pause, keeping the BCC error as lastError.
                    logger.error("Can' read answer");
                } else if (ack == 0x15) {
                    logger.error("<< NAK");
                    throw new IOException("NAK");
                } else {
                    logger.error("<< unknown byte: {}", ByteUtil.formatHexInts(ack));
                }
            } catch (IOException e) {
                logger.error("I/O error " + e.getMessage());
                lastError = e;
                if (attempt < attempts - 1) {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();// restore interrupt state after exception
                    }
                    port.flush(Flush.RxTx);
                }
            }
        }

        throw new IOException("Can't send command is " + attempts + " atttempts", lastError);
    }

    private byte[] buildFrame(int func, int data, byte[] payload) {
        byte[] ans = new byte[6 + (payload == null ? 0 : payload.length)];

        ans[0] = 4;
        ans[1] = ByteUtil.toByte(data);
        ans[2] = 2;
        ans[3] = ByteUtil.toByte(func);
        if (payload != null) {
            System.arraycopy(payload, 0, ans, 4, payload.length);
        }
        ans[ans.length - 2] = 3;
        // The frame is 0x04, the data byte, 0x02, func, payload, 0x03 and checksum, so six bytes
        // plus the payload; for func 0x50 with no payload the BCC is 04^30^02^50^03 = 0x65.
        ans[ans.length - 1] = checksum(ans);

        return ans;
    }

    private byte checksum(byte[] data) {
        int bcc = 0;
        // Every byte but the last is XORed, so the same method builds an outgoing BCC and
        // recomputes an incoming one whose BCC sits in the last byte.
        for (int i = 0; i < data.length - 1; i++) {
            bcc ^= ByteUtil.toUnsignedInt(data[i]);
        }
        return ByteUtil.toByte(bcc);
    }
}
