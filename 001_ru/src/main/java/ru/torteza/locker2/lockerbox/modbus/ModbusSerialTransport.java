/*
 * Sends Modbus RTU frames over a serial port and reads the replies. sendRequest builds the frame
 * with its CRC, writes it and calls readResponse, closing and reopening the port and retrying on
 * IOException. readResponse reads a 5-byte head and uses the request's expected lengths to read
 * the rest. It then checks the CRC, address and function before building a ModbusResponse. The
 * retry count starts at 5 and init drops it to 1, so the number of attempts depends on whether
 * init has run.
 */
package ru.torteza.locker2.lockerbox.modbus;

import java.io.IOException;
import java.io.InterruptedIOException;

import org.slf4j.Logger;

import ru.torteza.hdw.base.SerialConnector;
import ru.torteza.io.ByteUtil;
import ru.torteza.io.StartByteParser;
import ru.torteza.io.serial.Flush;
import ru.torteza.io.serial.SerialPort;

/**
 * Транспорт для ModBus RTU
 */
class ModbusSerialTransport extends SerialConnector {

    private int retryCount = 5;

    public ModbusSerialTransport(SerialPort port, Logger logger) {
        super(port, logger);
    }

    public ModbusResponse sendRequest(ModbusRequest request) throws IOException {

        byte[] frame = buildFrame(request);

        IOException ex = null;

        // The port timeout is set to 1000 once, for all attempts of this request.
        port.setTimeout(1000);
        try {

            for (int i = 0; i < retryCount; i++) {

                try {

                    logger.debug(">>{}", ByteUtil.toHex(frame));
                    // Every attempt, the first included, waits 250 ms before writing.
                    Thread.sleep(250);
                    port.write(frame);

                    return readResponse(request);

                } catch (IOException e) {

                    logger.error(e.getMessage());
                    ex = e;

                    // On the last attempt the IOException is rethrown as is. With 5 tries, tries 1
                    // to 4 lead to a port reopen and try 5 throws.
                    if (i == retryCount - 1) {
                        throw e;
                    }

                    Thread.sleep(500);

                    // Between attempts the port is closed, reopened and both buffers are flushed,
                    // so leftover bytes from a failed reply do not start the next read.
                    port.close();
                    port.open();

                    port.flush(Flush.RxTx);
                }
            }

        } catch (InterruptedException e) {

            // An interrupt ends the retries. The interrupt flag is restored, and the last
            // IOException is thrown if there was one, else an InterruptedIOException.
            Thread.currentThread().interrupt();
            if (ex == null) {
                ex = new InterruptedIOException("Interrupted");
            }
        }

        // Reached after an interrupt; otherwise the loop has already returned or rethrown.
        throw ex;
    }

    private ModbusResponse readResponse(ModbusRequest request) throws IOException {

        // The head is read with a StartByteParser built from the request's address byte and 5;
        // five bytes is the full size of a Modbus exception reply.
        byte[] head = port.read(new StartByteParser(request.getAddress(), 5));
        logger.debug("<<{}", ByteUtil.toHex(head));

        byte[] tail = null;

        // Any bit in the high nibble of the function byte sends the reply down this branch. An
        // exception reply (function plus 0x80) already fits in the 5-byte head, so no tail is
        // read.
        if ((head[1] & 0xF0) > 0) {
            // ошибка

        } else {
            // достаем из сообщения длину сообщения
            if (head[1] != request.getFunction()) {
                throw new IOException("Wrong header: " + ByteUtil.toHex(head));
            }

            int addLengthByte = 0;

            if (request.getAddAnswerLenPosition() != null) {
                // The count byte is read unsigned, and values above 250 are rejected before they
                // can size a read.
                addLengthByte = ByteUtil.toUnsignedInt(head[request.getAddAnswerLenPosition()]);
                logger.debug("Add len: {}", addLengthByte);

                if (addLengthByte > 250) {
                    throw new IOException("Wrong add len: " + addLengthByte);
                }
            }

            // Only the part not already in the head is read. For a 40-input read that is 5 + 5 - 5
            // = 5 bytes; for a coil write it is 8 + 0 - 5 = 3 bytes.
            tail = port.read(request.getBaseAnswerLength() + addLengthByte - 5);

        }

        logger.debug("<<{}", ByteUtil.toHex(tail));
        byte[] payload = ByteUtil.concat(head, tail);
        logger.debug("<|{}", ByteUtil.toHex(payload));

        // The CRC covers head and tail joined, so a frame split at the wrong place also fails
        // here.
        if (!checkCrc(payload)) {
            throw new IOException("Wrong crc: " + ByteUtil.toHex(payload));
        }

        if (request.getAddress() != payload[0]) {
            throw new IOException("Wrong address. Expected='" + ByteUtil.toHex(new byte[]{request.getAddress()}) + "', actual='" + ByteUtil.toHex(new byte[]{payload[0]}) + "'");
        }

        // Masking with 0x7F lets an exception reply, whose function byte has 0x80 added, still
        // match the request.
        if (request.getFunction() != (payload[1] & 0x7F)) {
            throw new IOException("Wrong command. Expected='" + ByteUtil.toHex(new byte[]{request.getFunction()}) + "', actual='" + ByteUtil.toHex(new byte[]{payload[1]}) + "'");
        }

        // The error code is the high nibble of the function byte, which is 0 for a normal reply.
        // The data is cut from index 2 with payload.length - 4, the size left after the two head
        // bytes and the two CRC bytes.
        return new ModbusResponse((payload[1] & 0xF0) >> 4, ByteUtil.copyRange(payload, 2, payload.length - 4));
    }

    private static byte[] buildFrame(ModbusRequest request) {

        // The frame layout is address, function, data, then two CRC bytes, so a 4-byte data part
        // gives an 8-byte frame.
        byte[] result = new byte[4 + request.getData().length];

        result[0] = request.getAddress();
        result[1] = request.getFunction();

        if (request.getData().length > 0) {
            System.arraycopy(request.getData(), 0, result, 2, request.getData().length);
        }

        // crc16 skips the last two bytes, which are still zero here, so the same routine serves
        // both building and checking frames.
        int crc = crc16(result);

        // The CRC is placed low byte first, as Modbus RTU sends it.
        result[result.length - 2] = ByteUtil.toByte(crc);
        result[result.length - 1] = ByteUtil.toByte((crc >> 8));

        return result;
    }

    @Override
    protected void init() {
        // After init, each request gets one attempt instead of five.
        this.retryCount = 1;
    }

    private static boolean checkCrc(byte[] frame) {
        int crc = crc16(frame);
        byte crc1 = ByteUtil.toByte(crc);
        byte crc2 = ByteUtil.toByte((crc >> 8));
        // The frame's last two bytes must equal the CRC of everything before them, low byte then
        // high byte.
        return frame[frame.length - 2] == crc1 && frame[frame.length - 1] == crc2;
    }

    // CRC-16/MODBUS по всем байтам, кроме двух последних
    private static int crc16(byte[] frame) {
        int crc = 0xFFFF;

        // A frame shorter than 2 bytes has nothing to hash and gets the start value 0xFFFF.
        if (frame.length < 2) {
            return crc;
        }

        for (int pos = 0; pos < frame.length - 2; pos++) {
            // Masking with 0xFF stops the byte's sign extension from setting the upper CRC bits.
            crc ^= 0xFF & frame[pos];
            for (int i = 0; i < 8; i++) {
                if ((crc & 1) > 0) {
                    crc = (crc >> 1) ^ 0xA001;
                } else {
                    crc = crc >> 1;
                }
            }
        }
        return crc;
    }

}
