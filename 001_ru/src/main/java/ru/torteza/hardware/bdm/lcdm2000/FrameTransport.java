/*
 * Carries one command exchange with the device. It builds a frame, writes it and reads a one-byte
 * acknowledge. It then reads reply frames, checks that each echoes the command and has a valid XOR
 * checksum, acknowledges the good one and returns its payload. A failure of the whole exchange is
 * retried up to retries times, after which an IOException carrying the last cause is thrown.
 */
package ru.torteza.hardware.bdm.lcdm2000;

import java.io.IOException;

import org.slf4j.Logger;

import ru.torteza.io.ByteUtil;
import ru.torteza.io.StartEndParser;
import ru.torteza.io.serial.Flush;
import ru.torteza.io.serial.SerialPort;

class FrameTransport {
    private final SerialPort port;
    private final int address;
    private final Logger logger;
    private int retries = 3;
    private int timeout = 2000;

    public FrameTransport(SerialPort port, int address, Logger logger) {
        this.port = port;
        this.address = address;
        this.logger = logger;
    }

    /**
     * XOR of every byte except the last, which holds the checksum itself, so the same method
     * serves frames being built and frames received.
     */
    private static byte checksum(byte[] frame) {
        int bcc = 0;
        for (int i = 0; i < frame.length-1; i++)  {
            bcc ^= ByteUtil.toUnsignedInt(frame[i]);
        }
        return ByteUtil.toByte(bcc);
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public byte[] send(int commandId, byte[] data, int responseTimeout) throws IOException {
        IOException last = null;
        byte[] frame = buildFrame(address, commandId, data);
        for (int attempt = 0; attempt < retries; attempt++) {
            try {
                logger.debug(">> {}", ByteUtil.toHex(frame));
                port.flush(Flush.RxTx);
                // The short timeout covers the write and the acknowledge byte; responseTimeout
                // then covers the slower reply frame.
                port.setTimeout(timeout);
                port.write(frame);

                int ack = port.readByte();
                port.setTimeout(responseTimeout);
                if (ack == 0x06) {
                    logger.debug("<< ACK");
                    /* get data + ack */
                    for (int i = 0; i<3; i++){
                        // Up to three reply frames are read. A bad checksum sends NAK and reads
                        // again, and three bad frames end this attempt without an exception or a
                        // pause.
                        byte[] response = port.read(new StartEndParser((byte)0x01, (byte)0x03, 1));
                        logger.debug("<< {}", ByteUtil.toHex(response));
                        // Byte 3 of both frames holds the command code. A mismatched reply is
                        // still acknowledged before the attempt fails.
                        if (frame[3] != response[3]) {
                            port.write((byte)0x06);
                            throw new IOException("Get answer from another command: "+ByteUtil.toHex(response));
                        }

                        int responseBcc = ByteUtil.toUnsignedInt(response[response.length - 1]);
                        int calculatedBcc = ByteUtil.toUnsignedInt(checksum(response));
                        if (responseBcc != calculatedBcc) {
                            logger.error("BCC is wrong");
                            logger.debug(">> NAK");
                            port.write((byte)0x15);
                            last = new IOException("BCC is wrong: "+ByteUtil.toHex(response));
                            continue;
                        }
                        logger.debug(">>ACK");
                        port.write((byte)0x06);
                        // The payload skips the four header bytes and the two trailing ones, the
                        // end marker and the checksum; a 10-byte reply gives bytes 4 to 7.
                        byte[] answer = new byte[response.length - 6];
                        System.arraycopy(response, 4, answer, 0, response.length-6);
                        logger.debug("<|{}, len={}->({})", ByteUtil.toHex(answer), answer.length, new String(answer));
                        return answer;
                    }
                    logger.error("Can' read answer");
                } else if (ack == 0x15) {
                    logger.error("<< NAK");
                    throw new IOException("NAK");
                } else {
                    // An unrecognized byte ends the attempt without an exception, so no pause and
                    // flush follow it.
                    logger.error("<< unknown byte: {}", ByteUtil.formatHexInts(new int[]{ack}));
                }
            } catch (IOException ex) {
                logger.error("I/O error "+ex.getMessage());
                last = ex;
                // The pause and flush are skipped after the final attempt.
                if (attempt < retries-1) {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    port.flush(Flush.RxTx);
                }
            }
        }
        throw new IOException("Can\'t send command is "+retries+" attempts", last);
    }

    static byte[] buildFrame(int address, int commandCode, byte[] data) {
        // For dispense(5, 3) the payload "0503" makes a 10-byte frame: 0x04, address, 0x02,
        // command, four payload bytes, 0x03, checksum.
        byte[] frame = new byte[6 + (data == null ? 0 : data.length)];
        frame[0] = 0x04;
        frame[1] = ByteUtil.truncateToByte(address);

        frame[2] = 0x02;
        frame[3] = ByteUtil.truncateToByte(commandCode);

        if (data != null) {
            System.arraycopy(data, 0, frame, 4, data.length);
        }
        frame[frame.length - 2] = 0x03;
        frame[frame.length - 1] = checksum(frame);
        return frame;
    }
}
