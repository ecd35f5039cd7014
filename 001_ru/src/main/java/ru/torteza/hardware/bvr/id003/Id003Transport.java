/*
 * Frames, sends and receives ID003 packets over a serial port. buildFrame lays out each request as
 * start byte 0xFC, total length, command, data and a CRC16 stored low byte first.
 * transactWithRetry sends the request, reads one reply and checks its CRC and first byte. It
 * acknowledges a good reply with a 0x50 frame and returns the bytes between the length and the
 * CRC. Retry count, timeout and delay are per-instance settings that callers may change before a
 * transaction, and transact wraps WrongCommandException into IOException.
 */
package ru.torteza.hardware.bvr.id003;

import java.io.IOException;

import org.slf4j.Logger;

import ru.torteza.hdw.WrongCommandException;
import ru.torteza.io.StartByteParser;
import ru.torteza.io.serial.Flow;
import ru.torteza.io.serial.Flush;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.util.HexUtils;

public class Id003Transport {
    /**
     * Defaults are five attempts, a 4000 ms read timeout and 300 ms between attempts.
     */
    private int retryCount = 5;
    private int timeoutMs = 4000;
    private int retryDelayMs = 300;
    private SerialPort port;
    private Logger logger;

    public Id003Transport(SerialPort port, Logger logger) {
        if (port == null) {
            throw new IllegalArgumentException("Port is null");
        }
        if (logger == null) {
            throw new IllegalArgumentException("Logger is null");
        }
        this.port = port;
        this.logger = logger;
    }

    public void setTimeout(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public void setRetryDelay(int retryDelayMs) {
        this.retryDelayMs = retryDelayMs;
    }

    public void open() throws IOException {
        port.open();
        port.setFlow(Flow.None);
    }

    public void close() {
        port.close();
    }

    /**
     * Устанавливает количество попыток послать пакет купюроприемнику.
     */
    public void setRetryCount(int count) {
        this.retryCount = count;
    }

    public final byte[] transact(byte command) throws IOException {
        return transact(command, null);
    }

    /**
     * Выполняет обмен верхнего уровня
     *
     * @param command Команда
     * @param data Данные команды или null
     * @return Ответ пристроя
     * @throws IOException Если транзакция не выполнена
     */
    public final byte[] transact(byte command, byte[] data) throws IOException {
        try {
            return transactWithRetry(command, data);
        } catch (WrongCommandException ex) {
            throw new IOException(ex);
        }
    }

    public final byte[] transactWithRetry(byte command, byte[] data) throws IOException, WrongCommandException {
        IOException writeErr = null;
        //собрать пакет
        byte[] request = buildFrame(command, data);
        for (int retry = 0; retry < retryCount; retry++) {
            try {
                logger.debug("--------------------------------------------");
                logger.debug(">> " + HexUtils.toHexSpaced(request));
                // Flushing both directions before writing keeps a late reply from an earlier
                // attempt from being read as this answer.
                port.flush(Flush.RxTx);
                port.setTimeout(timeoutMs);
                port.write(request);
                //поймать стартовый байт
                port.read(new StartByteParser((byte) 0xFC, 1));
                byte[] nbits = port.read(1);
                byte nbyte = nbits[0];
                logger.debug("<< длина ответа: "+HexUtils.toHexSpaced(nbits));
                // The length byte counts the whole reply, including 0xFC, itself and both CRC
                // bytes, so n - 2 bytes remain to read. For n = 6, four bytes are read and the
                // result holds two.
                int n = HexUtils.toUnsignedInt(nbyte);
                byte[] payload = port.read(n - 2);
                byte[] answer = new byte[n];
                answer[0] = (byte) 0xFC;
                answer[1] = nbyte;
                System.arraycopy(payload, 0, answer, 2, n - 2);
                logger.debug("<<: " + HexUtils.toHexSpaced(answer));
                
                if (!verifyChecksum(answer)) {
                    Thread.sleep(20);
                    throw new IOException("Контрольная сумма входящего пакета не совпала");
                }
                // 0x4A in the first payload byte becomes an IOException and is retried; 0x4B
                // becomes WrongCommandException, so callers can tell an unsupported command apart.
                if (answer[2] == 0x4A) {
                    throw new IOException("Контрольная сумма исходящего пакета не совпала");
                }
                if (answer[2] == 0x4B) {
                    throw new WrongCommandException("Wrong cmd, request: " + HexUtils.toHexSpaced(request));
                }
                // The 0x50 acknowledgement is written only for a reply that passed every check.
                port.write(buildFrame((byte) 0x50, null));
                // Strips 0xFC, the length byte and both CRC bytes, leaving answer.length - 4
                // bytes.
                byte[] result = new byte[answer.length - 4];
                System.arraycopy(answer, 2, result, 0, answer.length - 4);
                logger.debug("<|: " + HexUtils.toHexSpaced(result));
                return result;
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                port.close();
            } catch (IOException ex) {
                writeErr = ex;
                logger.error("Attemp " + retry + " error " + ex.getMessage());
                // Between attempts the port is closed and reopened after the delay; there is no
                // pause after the last attempt. A failed reopen is ignored, and the next attempt
                // fails or succeeds on its own.
                if (retry + 1 < retryCount) {
                    try {
                        Thread.sleep(retryDelayMs);
                        close();
                        open();
                    } catch (InterruptedException ex1) {
                        Thread.currentThread().interrupt();
                        break;
                    } catch (IOException ex1) {
                    }
                }
            }
        }
        // Reached when every attempt fails or a pause is interrupted; the last IOException, if
        // any, is the cause.
        throw new IOException("Невозможно послать пакет!", writeErr);
    }

    private byte[] buildFrame(byte cmd, byte[] data) {
        int dataLen = data != null ? data.length : 0;
        byte[] packet = new byte[5 + dataLen];
        packet[0] = (byte) 0xFC;
        // The length counts the whole frame, so a bare command is 5 bytes: FC 05 cmd crcLo crcHi.
        packet[1] = (byte) packet.length;
        packet[2] = cmd;
        if (data != null) {
            System.arraycopy(data, 0, packet, 3, data.length);
        }
        appendChecksum(packet);
        return packet;
    }

    /**
     * Добавляет CRC16 к пакету, проверяет наличие минимального обязательного
     * размера
     */
    private void appendChecksum(byte[] frame) {
        if (frame.length < 2) {
            return;
        }
        int crc = crc16(frame);
        frame[frame.length - 2] = (byte) (crc & 0xff);
        frame[frame.length - 1] = (byte) ((crc >> 8) & 0xff);
    }

    private boolean verifyChecksum(byte[] frame) {
        // A frame shorter than 5 bytes never passes.
        if (frame.length < 5) {
            return false;
        }

        int crc = crc16(frame);

        return frame[frame.length - 2] == (byte) (crc & 0xff)
                && frame[frame.length - 1] == (byte) ((crc >> 8) & 0xff);
    }

    /**
     * CRC16 (полином 0x8408) по всем байтам пакета, кроме двух последних.
     */
    private int crc16(byte[] frame) {
        // Reflected CRC16 with polynomial 0x8408 and initial value 0, fed least significant bit
        // first over the start byte, length, command and data.
        if (frame.length < 2) {
            return 0;
        }
        int crc = 0;
        for (int i = 0; i < frame.length - 2; i++) {
            byte data = frame[i];
            crc ^= (0xFF & data);
            for (int j = 0; j < 8; j++) {
                if ((crc & 1) != 0) {
                    crc = (crc >> 1) ^ 0x8408;
                } else {
                    crc = (crc >> 1);
                }
            }
        }
        return crc;

    }

}
