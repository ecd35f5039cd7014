/*
 * Frames two-letter commands and runs each exchange on the serial port. Each exchange sends the
 * frame, reads an ACK byte and sends ENQ. When a reply is expected, it then reads an STX..ETX
 * frame plus one checksum byte and checks it. Both public send methods go through buildFrame and
 * transact, which repeats the whole exchange after any IOException. The retry count and delay are
 * mutable fields that CrtSearcher lowers for probing.
 */
package ru.torteza.hardware.cvd.crt570;

import java.io.IOException;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.io.ByteUtil;
import ru.torteza.io.StartEndParser;
import ru.torteza.io.serial.Flush;
import ru.torteza.io.serial.SerialPort;

public class Connector {
    private static final byte STX = 2;
    private static final byte ETX = 3;
    private static final byte ENQ = 5;
    private static final byte ACK = 6;

    private final SerialPort port;
    private final Logger log = LoggerFactory.getLogger(Connector.class);
    /**
     * Two ASCII digits from "%02d", so address 7 becomes "07", or empty when no address is given.
     * Frame building and reply offsets both depend on its length.
     */
    private byte[] address;
    private int retries = 5;
    private int retryDelayMs = 500;

    public Connector(SerialPort port, Integer deviceAddress) {
        if (port == null)
            throw new IllegalArgumentException("SerialPort is null");
        this.port = port;

        if (deviceAddress != null) {
            if (deviceAddress < 0 || deviceAddress > 15)
                throw new IllegalArgumentException("Address must be in range 0..15");
            address = String.format("%02d", deviceAddress).getBytes();
        } else {
            address = new byte[0];
        }

    }

    public byte[] sendCommand(byte[] command, byte[] expectedData) throws IOException {
        byte[] packet = buildFrame(command, null);

        return transact(packet, expectedData, null);
    }

    public byte[] sendCommandWithData(byte[] command, byte[] data, byte[] expectedData) throws IOException {
        byte[] packet = buildFrame(command, data);

        return transact(packet, expectedData, null);
    }

    /**
     * The public methods always pass null for timeouts, so the port timeout is 300 ms. Without
     * expectedData no reply frame is read, and the caller gets the single byte ACK (6).
     */
    private byte[] transact(byte[] packet, byte[] expectedData, Integer timeouts) throws IOException {
        Exception lastError = null;

        for (int i = 0; i < retries; i++) {
            try {
                // Flushing both directions first keeps leftovers from a failed attempt from being
                // read as this reply.
                port.flush(Flush.RxTx);
                port.setTimeout(timeouts == null ? 300 : timeouts);
                log.debug(">>{}", ByteUtil.toHex(packet));
                port.write(packet);
                port.read(1, ACK);
                log.debug("<< ACK");

                log.debug(">> ENQ");
                port.write(ENQ);
                byte[] response;
                if (expectedData != null) {
                    response = port.read(new StartEndParser(STX, ETX, 1));
                    log.debug("<<{}", ByteUtil.toHex(response));

                    byte crc = calcCrc(response);
                    byte rcrc = response[response.length - 1];
                    if (crc != rcrc)
                        throw new IOException("CRC is wrong, calc=" + ByteUtil.toHex(new byte[] {crc}) + ", has=" + ByteUtil.toHex(new byte[] {rcrc}));

                    // The reply's command bytes must equal expectedData, such as "SF" for RF and
                    // AP; anything else is treated as a stale answer and retried.
                    if (response[1 + address.length] != expectedData[0] || response[1 + address.length + 1] != expectedData[1])
                        throw new IOException("Answer from another command " + ByteUtil.toHex(response));

                    // выкусываем только полезные данные
                    byte[] data = new byte[response.length - 5 - address.length];
                    // Drops STX, the address bytes if any and the command in front (5 bytes with an
                    // address, 3 without), and ETX plus the checksum behind (2 bytes); e.g. an
                    // 11-byte reply with an address leaves 4 data bytes.
                    System.arraycopy(response, 3 + address.length, data, 0, data.length);
                    response = data;
                } else {
                    response = new byte[] {ACK};
                }

                log.debug("<|{}", ByteUtil.toHex(response));
                return response;

            } catch (IOException eio) {
                lastError = eio;
                log.debug("Error on io", eio);
                // No pause follows the last attempt, so with a single try, as in probing, the
                // delay is never used. Otherwise the pause is random in [0, retryDelayMs).
                if (i + 1 < retries) {
                    try {
                        Thread.sleep(new Random().nextInt(retryDelayMs));
                        port.flush(Flush.RxTx);
                    } catch (InterruptedException e) {
                        // Interruption stops the retries at once, with the interrupt flag restored
                        // for the caller.
                        Thread.currentThread().interrupt();
                        throw new IOException(e);
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        log.debug(lastError.getMessage(), lastError);
        throw new IOException("Невозможно послать пакет!", lastError);
    }

    /**
     * With address 0, command RF and no data, the frame is 1 + 2 + 2 + 0 + 2 = 7 bytes.
     */
    public byte[] buildFrame(byte[] command, byte[] data) {
        // STX + address + command + data + ETX + CRC
        byte[] payload = new byte[1 + address.length + 2 + (data != null ? data.length : 0) + 2];

        payload[0] = STX;
        if (address.length > 0) {
            payload[1] = address[0];
            payload[2] = address[1];
        }
        payload[1 + address.length] = command[0];
        payload[1 + address.length + 1] = command[1];
        if (data != null) System.arraycopy(data, 0, payload, 1 + address.length + 2, data.length);
        payload[payload.length - 2] = ETX;
        // calcCrc skips the last element, so the still-empty checksum slot is left out of its own
        // sum.
        payload[payload.length - 1] = calcCrc(payload);

        return payload;
    }

    /**
     * XORs every byte except the last. Because the last slot holds the checksum in replies and is
     * empty in new frames, the same method both checks and fills.
     */
    private byte calcCrc(byte[] bytes) {
        if (bytes == null || bytes.length < 2)
            throw new IllegalArgumentException("Неверные данные для формирования CRC");

        byte crc = 0;
        for (int i = 0; i < bytes.length - 1; i++) {
            int b = ByteUtil.toUnsignedInt(bytes[i]);
            crc ^= b;
        }

        return crc;
    }

    public void open() throws IOException {
        port.open();
    }

    public void close() {
        if (port.isOpen()) port.close();
    }

    public void setRetryCount(int retries) {
        this.retries = retries;
    }

    public void setRetryDelay(int retryDelayMs) {
        this.retryDelayMs = retryDelayMs;
    }

}
