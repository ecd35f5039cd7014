/*
 * Frames requests with address, function code, payload and CRC-16, writes them to the serial port,
 * then reads back and checks the reply. sendRequest owns retries and port recovery. readResponse
 * reads a 5-byte header, then the rest of the frame sized from the request. buildFrame and
 * checkCrc share crc16. The retryCount field is shared by all calls and drops to 1 once init runs.
 */
package ru.torteza.locker2.avangard.modbus;

import java.io.IOException;
import java.io.InterruptedIOException;

import org.slf4j.Logger;

import ru.torteza.hdw.base.SerialConnector;
import ru.torteza.io.ByteUtil;
import ru.torteza.io.StartByteParser;
import ru.torteza.io.serial.Flush;
import ru.torteza.io.serial.SerialPort;

class ModbusTransport extends SerialConnector {

    /**
     * Attempts per request; init lowers it to 1.
     */
    private int retryCount = 5;

    public ModbusTransport(SerialPort port, Logger log) {
        super(port, log);
    }

    public ModbusResponse sendRequest(final ModbusRequest request) throws IOException {
        final byte[] request_frame = buildFrame(request);
        IOException lastError = null;
        // The same timeout is set before every request and holds for all of its attempts.
        port.setTimeout(1000);
        try {
            for (int i = 0; i < retryCount; i++) {
                try {
                    logger.debug(">>{}", ByteUtil.toHex(request_frame));
                    // A 250 ms pause precedes every write, the first attempt included.
                    Thread.sleep(250);
                    port.write(request_frame);
                    return readResponse(request);
                } catch (IOException ex) {
                    logger.error(ex.getMessage());
                    lastError = ex;
                    // On the last attempt the error propagates unchanged. Otherwise, after 500 ms,
                    // the port is closed, reopened and flushed with Flush.RxTx before retrying.
                    if (i == retryCount - 1) {
                        throw ex;
                    }
                    Thread.sleep(500);
                    port.close();
                    port.open();
                    port.flush(Flush.RxTx);
                }
            }
        } catch (InterruptedException ex) {
            // The interrupt flag is restored. The caller then gets the last I/O error if one
            // happened, or else an InterruptedIOException.
            Thread.currentThread().interrupt();
            if (lastError == null) {
                lastError = new InterruptedIOException("Interrupted while sending request");
            }
        }
        throw lastError;
    }

    private ModbusResponse readResponse(final ModbusRequest request) throws IOException {
        //read with frame start
        final byte[] header_frame = port.read(new StartByteParser(request.getDeviceAddress(), 5));
        this.logger.debug("<<{}", ByteUtil.toHex(header_frame));
        // Stays null when the function byte has a non-zero high nibble; no further bytes are read
        // then, and the error code comes from that nibble.
        byte[] data_frame = null;
        //headers
        if ((header_frame[1] & 0xf0) > 0) {
            //error
        } else {
            //check function code
            if (header_frame[1] != request.getFunction()) {
                // With no error flag, the function byte must equal the request's exactly.
                throw new IOException("Wrong header: " + ByteUtil.toHex(header_frame));
            } else {
                //read additional bytes
                int add_len = 0;
                if (request.getAddAnswerLenPosition() != null) {
                    // For readRegisters (base 5, position 2), a header byte of 3 gives len = 5 + 3
                    // - 5 = 3. For writeRegisters (base 8, no position), len = 8 + 0 - 5 = 3.
                    add_len = ByteUtil.toUnsignedInt(header_frame[request.getAddAnswerLenPosition()]);
                    logger.debug("Add len: {}", add_len);
                    // Lengths above 250 are rejected before any further read.
                    if (add_len > 250) {
                        throw new IOException("Wrong add len: " + add_len);
                    }
                }
                int len = request.getBaseAnswerLen() + add_len - 5;
                data_frame = port.read(len);
            }
        }
        //log
        this.logger.debug("<<{}", ByteUtil.toHex(data_frame));
        //concat frames
        byte[] frame = ByteUtil.concat(new byte[][]{header_frame, data_frame});
        //log
        this.logger.debug("<|{}", ByteUtil.toHex(frame));
        //check crc
        if (!checkCrc(frame)) {
            // The CRC is checked over the whole assembled frame, header included.
            throw new IOException("Wrong crc: " + ByteUtil.toHex(frame));
        }
        if (request.getDeviceAddress() != frame[0]) {
            throw new IOException("Wrong address. Expected='" + ByteUtil.toHex(new byte[]{request.getDeviceAddress()}) + "', actual='" + ByteUtil.toHex(new byte[]{frame[0]}) + "'");
        }
        // Only the low nibble is compared, because the high nibble holds the error code.
        if (request.getFunction() != (frame[1] & 0x0f)) {
            throw new IOException("Wrong command. Expected='" + ByteUtil.toHex(new byte[]{request.getFunction()}) + "', actual='" + ByteUtil.toHex(new byte[]{frame[1]}) + "'");
        }
        // The error code is the high nibble shifted down, so a function byte of 0x32 gives code 3;
        // the data is copied from index 2 with ByteUtil.copyRange.
        return new ModbusResponse((frame[1] & 0xf0) >> 4, ByteUtil.copyRange(frame, 2, frame.length - 4));
    }

    private static byte[] buildFrame(final ModbusRequest request) {
        // Two header bytes, the payload and two CRC bytes: a 4-byte payload gives an 8-byte frame.
        byte[] frame = new byte[4 + request.getData().length];
        //system bytes
        frame[0] = request.getDeviceAddress();
        frame[1] = request.getFunction();
        //copy data to buffer
        if (request.getData().length > 0) {
            System.arraycopy(request.getData(), 0, frame, 2, request.getData().length);
        }
        //add crc
        int crc = crc16(frame);
        frame[frame.length - 2] = ByteUtil.toByte(crc);
        frame[frame.length - 1] = ByteUtil.toByte(crc >> 8);
        return frame;
    }

    @Override
    protected void init() {
        // Drops to one attempt, so a failure surfaces without reopening the port.
        this.retryCount = 1;
    }

    private static boolean checkCrc(byte[] frame) {
        // Recomputes over all but the last two bytes and compares them, low byte first.
        int crc = crc16(frame);
        byte b1 = ByteUtil.toByte(crc);
        byte b2 = ByteUtil.toByte(crc >> 8);
        return frame[frame.length - 2] == b1 && frame[frame.length - 1] == b2;
    }

    /**
     * Modbus CRC-16: start 0xFFFF, reflected polynomial 0xA001, eight shifts per byte. The final
     * two bytes are excluded because they hold the CRC, and input shorter than 2 bytes returns
     * 0xFFFF.
     */
    private static int crc16(byte[] data) {
        int crc = 0xffff;
        if (data.length < 2) {
            return crc;
        }
        for (int i = 0; i < data.length - 2; i++) {
            crc ^= 0xff & data[i];
            for (int j = 0; j < 8; j++) {
                if ((crc & 0x0001) > 0) {
                    crc = (crc >> 1) ^ 0xA001;
                } else {
                    crc >>= 1;
                }
            }
        }
        return crc;
    }
}
