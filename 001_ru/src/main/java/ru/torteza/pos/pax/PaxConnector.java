/*
 * Frames PAX commands onto a port channel and reads framed replies. exchange first sends the frame
 * and waits for a one-byte ACK, retrying up to three times. It then optionally changes the
 * timeout, reads the reply frame and returns only its payload. Each received frame is checked with
 * an XOR LRC over all bytes but the last two.
 */
package ru.torteza.pos.pax;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.io.ByteUtil;
import ru.torteza.io.StartByteParser;
import ru.torteza.io2.PortChannel;

public class PaxConnector {

    public static final byte[] EMPTY_DATA = {};
    private static final Logger log = LoggerFactory.getLogger("ru.torteza.pos.pax.Connector");

    private final PortChannel port;

    public PaxConnector(PortChannel port) {
        this.port = port;
    }

    public PortChannel getPort() {
        return port;
    }

    public byte[] pollDevice() throws IOException {
        return exchange(new PaxCommand(1, 1, EMPTY_DATA, null));
    }

    /**
     * The reply is read with the 750 timeout from the ACK wait unless the command carries its own
     * timeout.
     */
    public byte[] exchange(PaxCommand command) throws IOException {
        sendWithAck(command);
        if (command.getTimeout() != null) {
            port.setTimeout(command.getTimeout()*1000);
        }
        byte[] answer = readFrame();
        log.debug("Result: {}", ByteUtil.toHex(answer));
        return answer;
    }

    private void sendWithAck(PaxCommand pc) throws IOException {
        byte[] frame = buildFrame(pc);
        IOException ioException = null;
        // A short timeout is used for the ACK round. Each of the three tries flushes the port and
        // rewrites the whole frame, and after three failures the last IOException is rethrown.
        port.setTimeout(750);
        for (int i = 0; i < 3; i++) {
            try {
                log.debug(">>{}", ByteUtil.toHex(frame));
                port.flush();
                port.write(frame);
                byte[] answer = readFrame();
                // The ACK arrives as a full frame whose payload is the single byte 0x06.
                if (answer.length != 1) {
                    throw new IOException("Wrong ACK/NAK answer len");
                }
                if (answer[0] != 0x06) {
                    throw new IOException("ACK requite but received: " + ByteUtil.toHex(answer));
                }
                return;
            } catch (IOException e) {
                log.error("Error on io", e);
                ioException = e;
            }
        }
        throw ioException;
    }

    /**
     * Reads the 8-byte header starting at 0x02 and takes the payload length from its last two
     * bytes, big-endian. It then reads len + 2 more bytes, the payload followed by the LRC and end
     * byte. Example: a header ending 00 05 leads to 7 more bytes being read, and the first 5 are
     * returned.
     */
    private byte[] readFrame() throws IOException {
        byte[] data = port.readFrame(new StartByteParser((byte) 0x02, 8));
        log.debug("<<{}", ByteUtil.toHex(data));
        int len = ByteUtil.BigEndianUtil.readBigEndianInt(data, data.length - 2, 2);
        log.debug("len={}", len);
        byte[] r = port.read(len + 2);
        byte[] frame = ByteUtil.concat(new byte[][]{data, r});
        log.debug("<|{}", ByteUtil.toHex(frame));

        if (!checkLrc(frame)) {
            throw new IOException("Wrong lrc: " + ByteUtil.toHex(frame));
        }

        return ByteUtil.copyRange(r, 0, r.length-2);
    }

    // frame: 0x02, 0x01, packId(2), frameId(2), length(2), data, LRC, 0x03
    static byte[] buildFrame(PaxCommand pc) {
        // Example: a 3-byte payload gives a 13-byte frame, with the data at indexes 8 to 10, the
        // LRC at index 11 and 0x03 at index 12.
        byte[] frame = new byte[10 + pc.getData().length];
        frame[0] = 0x02;
        frame[1] = 0x01;
        ByteUtil.BigEndianUtil.writeLittleEndian(pc.getPackId(), 2, frame,2);
        ByteUtil.BigEndianUtil.writeLittleEndian(pc.getFrameId(), 2, frame,4);
        ByteUtil.BigEndianUtil.writeLittleEndian( pc.getData().length, 2, frame,6);
        System.arraycopy(pc.getData(), 0, frame, 8, pc.getData().length);
        // The LRC must be computed after every other byte except the end byte is in place, because
        // it covers indexes 0 to length minus 3.
        frame[frame.length - 2] = computeLrc(frame);
        frame[frame.length - 1] = 0x03;
        return frame;
    }

    static boolean checkLrc(byte[] frame) {
        // Compares the recomputed value with the second-to-last byte; the trailing end byte is not
        // compared.
        return computeLrc(frame) == frame[frame.length - 2];
    }

    // XOR of all bytes except the trailing LRC and end byte
    static byte computeLrc(byte[] frame) {
        byte lrc = 0;
        for (int i = 0; i < (frame.length - 2); i++) {
            lrc ^= frame[i];
        }
        return lrc;
    }

}
