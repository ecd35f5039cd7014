/*
 * Sends framed requests to a board over a PortChannel and returns the payload of a validated
 * reply. sendRequest appends an XOR checksum, keeps at least 75 ms between the last received frame
 * and the next write, writes the request, and reads the reply with readAnswer, trying up to three
 * times. readAnswer finds the header, reads the rest of the frame by its length byte, resets the
 * shared clock, and checks the checksum, board byte and command byte against the request.
 */
package ru.torteza.locker2.ay.api;

import java.io.IOException;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.hdw.timer.TickSnapshot;
import ru.torteza.hdw.timer.Ticker;
import ru.torteza.io.ByteUtil;
import ru.torteza.io.StartSequenceParser;
import ru.torteza.io2.PortChannel;

class Connector {

    private static final Logger LOG = LoggerFactory.getLogger(Connector.class.getName());
    /**
     * Connection port.
     */
    private final PortChannel port;
    /**
     * Request interval.
     */
    private final long minIntervalMs = 75L;
    /**
     * Interval timer.
     */
    private TickSnapshot clock;

//
//======================================================================================================
//    Constructor

    public Connector(PortChannel port) {
        this.port = port;
        // The clock starts at construction, so even the first request can wait up to 75 ms.
        this.clock = Ticker.snapshot();
    }

//
//======================================================================================================
//    Properties

    public PortChannel getPort() {
        return port;
    }

//
//======================================================================================================
//    Session

    /**
     * Executes commands and returns answer without magick header/len/crc.
     */
    public byte[] sendRequest(DeviceCmd cmd) throws IOException {
        // A closed port fails at once, without any retry.
        if (!port.isOpen()) throw new IOException("Port is not open");
        // The request bytes are built once and resent unchanged on every attempt.
        byte[] request = appendCrc(cmd.toBytes());
        IOException lastError = null;
        for (int attempt = 0; attempt < 3; ++attempt) {
            try {
                // compute min delay between requests
                long elapsed = clock.getElapsed();
                // The clock is reset in readAnswer on every received frame, so the gap counts from
                // the last answer; with 30 ms elapsed the thread sleeps 45 ms.
                if (elapsed < minIntervalMs) {
                    LOG.debug("Sleep {}ms", minIntervalMs - elapsed);
                    Thread.sleep(minIntervalMs - elapsed);
                }
                // read/write
                port.flush();
                // Writes get a 1 s timeout, and reads of the answer get 2 s.
                port.setTimeout(1000);
                LOG.debug(">> {}", ByteUtil.toHex(request));
                port.write(request);
                port.setTimeout(2000);
                byte[] full = readAnswer(request);
                // An echoed request passes every readAnswer check, since its checksum, board and
                // command bytes all match, so a byte-for-byte match means the real answer is still
                // to come.
                if (Arrays.equals(full, request)) {
                    LOG.debug("Echo detected, read again");
                    full = readAnswer(request);
                }
                // The payload starts at offset 7, after the 4 header bytes and the length, board
                // and command bytes; full.length - 8 leaves off those seven bytes and the trailing
                // checksum.
                byte[] data = ByteUtil.copyRange(full, 7, full.length - 8);
                // A null expected length skips this check.
                if ((cmd.getAnswerLength() != null) && (data.length != cmd.getAnswerLength())) {
                    throw new IOException("Illegal answer len: " + ByteUtil.toHex(data) +
                            ", expected len=" + cmd.getAnswerLength());
                }
                LOG.debug("<< {}", ByteUtil.toHex(data));
                return data;
            } catch (IOException ex) {
                LOG.error("Error on process request on board " + cmd.getBoardNumber(), ex);
                // The 500 ms pause is skipped after the third attempt; if it is interrupted, only
                // the flag is restored and the loop goes on.
                if (attempt < 2) {
                    // pause before next attempt
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException iex) {
                        Thread.currentThread().interrupt();
                    }
                }
                lastError = ex;
            } catch (InterruptedException ex) {
                // An interrupt during the spacing sleep ends all retries at once, wrapped as
                // IOException with the flag set again.
                Thread.currentThread().interrupt();
                throw new IOException(ex);
            }
        }
        // Reached only after all three attempts caught an IOException, so lastError is set.
        throw lastError;
    }

    /**
     * Receive and validate answer.
     */
    private byte[] readAnswer(byte[] request) throws IOException {
        // read
        byte[] heading = port.readFrame(new StartSequenceParser(DeviceCmd.HEADER, 5));
        // The fifth byte is the total frame length, and 8 is a frame with no payload.
        int len = ByteUtil.toUnsignedInt(heading[4]);
        if (len < 8 || len > 255) throw new IOException("Wrong len: " + ByteUtil.toHex(heading));
        LOG.debug("<| {}", ByteUtil.toHex(heading));
        // Five bytes are already read, so len - 5 remain; with len 11 that is six more bytes,
        // three of which are payload.
        byte[] full = ByteUtil.concat(heading, port.read(len - 5));
        // Reset before validation, so even a rejected or echoed frame restarts the 75 ms spacing.
        clock = Ticker.snapshot();
        LOG.debug("<< {}", ByteUtil.toHex(full));
        // validate
        if (!checkCrc(full)) throw new IOException("Wrong crc: " + ByteUtil.toHex(full));
        // Bytes 5 and 6 hold the board number and command in both request and reply.
        if (full[5] != request[5]) throw new IOException("Wrong boardId: " + ByteUtil.toHex(full));
        if (full[6] != request[6]) throw new IOException("Wrong cmd id: " + ByteUtil.toHex(full));
        return full;
    }

    /**
     * Validate XOR checksum at end of data. Checksum byte ignored.
     */
    private boolean checkCrc(byte[] data) {
        // computeCrc leaves out the last byte, so the XOR of the rest is compared with the stored
        // checksum byte.
        return computeCrc(data) == data[data.length - 1];
    }

    /**
     * Adds XOR checksum at end of data.
     */
    private byte[] appendCrc(byte[] data) {
        byte[] res = new byte[data.length + 1];
        System.arraycopy(data, 0, res, 0, data.length);
        // The last slot of res is still zero here, and computeCrc skips it; for example, {0x01,
        // 0x03} gets checksum 0x02.
        res[res.length - 1] = computeCrc(res);
        return res;
    }

    /**
     * Compute XOR checksum of all bytes except the last one. Starting value 0 (empty data XOR sum)
     */
    private byte computeCrc(byte[] data) {
        int crc = 0;
        // An array of zero or one byte yields 0.
        for (int i = 0; i < data.length - 1; i++) {
            crc ^= ByteUtil.toUnsignedInt(data[i]);
        }
        return ByteUtil.toByte(crc);
    }

}
