/*
 * Builds, sends and checks the 70-byte packets of the LEDSI serial protocol for boards 0..31.
 * transact frames a request with buildPacket, waits out the minimum pause since the last reply,
 * writes it, reads and pads the reply, then passes it to parseAnswer, which checks length, CRC and
 * addressing before building a RawAnswer. Failed exchanges are retried up to attempts times.
 */
package ru.torteza.locker2.ledsi.protocol;

import java.io.IOException;

import org.slf4j.Logger;

import ru.torteza.hdw.base.SerialConnector;
import ru.torteza.hdw.timer.Ticker;
import ru.torteza.hdw.timer.TickSnapshot;
import ru.torteza.io.ByteUtil;
import ru.torteza.io.StartByteParser;
import ru.torteza.io.serial.Flush;
import ru.torteza.io.serial.SerialPort;

class LedsiTransport extends SerialConnector {

    private int attempts = 3;
    private final long pauseMs;
    private TickSnapshot timer;

    public LedsiTransport(SerialPort port, int pauseMs, Logger log) {
        super(port, log);
        if (pauseMs < 50 || pauseMs > 750) {
            throw new IllegalArgumentException("Pause must be in range 50..750");
        }
        this.pauseMs = pauseMs;
        timer = Ticker.snapshot();
    }


    /**
     * Все запросы к контроллерам идут через этот метод.
     *
     * @param board номер платы (0..31)
     * @param cmd код команды
     * @param data данные команды, может быть null
     * @return разобранный ответ контроллера
     * @throws IOException при ошибке обмена после всех попыток
     */
    public RawAnswer transact(int board, int cmd, byte[] data) throws IOException {
        if (board < 0 || board > 31) {
            throw new IllegalArgumentException("Board destId must be in range 0..31");
        }
        byte[] req = buildPacket(board, cmd, data);
        port.setTimeout(1500);
        try {
            for (int i = 0; i < attempts; i++) {
                logger.debug("Attempt {}", i);
                try {
                    long time = timer.getElapsed();
                    // pauseMs is the minimum gap since the last successful reply; with pauseMs 100
                    // and 30 ms elapsed, this sleeps 70 ms.
                    if (time < pauseMs) {
                        logger.debug("Sleep {}ms", pauseMs - time);
                        Thread.sleep(pauseMs - time);
                    }
                    port.flush(Flush.RxTx);

                    logger.debug(">>{}/{}", ByteUtil.toHex(req), req.length);
                    port.write(req);
                    byte[] resp = port.read(new StartByteParser((byte) 0xAA, 46));
                    logger.debug("<<{}/{}", ByteUtil.toHex(resp), resp.length);
                    port.setTimeout(1000);
                    // This extra read with a 1000 ms timeout is only logged; the next line
                    // completes the packet with filler instead.
                    byte[] b2= port.tryRead(24);
                    logger.debug("<<{}/{}", ByteUtil.toHex(b2), b2.length);
                    // Twenty-four 0xAA bytes are appended; a 46-byte first read plus these gives
                    // the 70 bytes that parseAnswer requires.
                    resp = ByteUtil.concat(resp, filledBytes(24, (byte) 0xAA));
                    timer = Ticker.snapshot();

                    RawAnswer ra = parseAnswer(resp);
                    logger.debug("<|{}\n", ra);
                    // A reply from another board is handled like any I/O error and is retried.
                    if (ra.getSenderId() != board) {
                        throw new IOException("Answer from another controller");
                    }
                    return ra;
                } catch (IOException e) {
                    logger.error("Error on IO: " + e.getMessage());
                    // Waits 1 s before the next try; on the last try the error is rethrown after
                    // this wait.
                    java.lang.Thread.sleep(1000);
                    if (i == attempts - 1) {
                        throw e;
                    }
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
        throw new IOException("Error (");
    }

    static RawAnswer parseAnswer(byte[] resp) throws IOException {
        checkLength(resp);
        checkCrc(resp);

        // Byte 1 of a reply must be 0x20, the value buildPacket writes into byte 2 of requests as
        // the sender.
        if (resp[1] != 32) {  //0x20
            throw new IOException("Wrong destination: " + resp[1]);
        }
        int senderId = ByteUtil.toUnsignedInt(resp[2]);
        RawAnswer ra = null;
        if (0x30 != resp[6]) {
            ra = new RawAnswer(senderId, ByteUtil.toUnsignedInt(resp[5]), ByteUtil.toUnsignedInt(resp[6]), null);
        } else {
            int end = 7;
            // end becomes the index of the last non-0xAA byte, and the scan stops by index 6
            // because resp[6] is 0x30 here. Example: payload at indexes 7 and 8 followed by
            // padding gives end 8 and a length argument of 2.
            for (int i = resp.length - 1; i > 5; i--) {
                if (resp[i] != (byte) 0xAA) {
                    end = i;
                    break;
                }
            }
            ra = new RawAnswer(senderId, ByteUtil.toUnsignedInt(resp[5]), ByteUtil.toUnsignedInt(resp[6]), ByteUtil.copyRange(resp, 7, end - 6));
        }
        return ra;
    }

    /**
     * Request layout: byte 0 is 0x00, byte 1 the board, byte 2 sender 0x20, bytes 3-4 CRC, byte 5
     * command, data from byte 6. Replies carry a result code at byte 6, so their data starts at 7.
     * Data longer than 64 bytes makes arraycopy throw.
     */
    static byte[] buildPacket(int destId, int cmd, byte[] data) {
        byte[] req = filledBytes(70, (byte) 0xAA);
        req[0] = ByteUtil.toByte(00); //0x00
        req[1] = ByteUtil.toByte(destId);
        req[2] = ByteUtil.toByte(32); //0x20

        req[5] = ByteUtil.toByte(cmd);
        if ((data != null) && (data.length > 0)) {
            System.arraycopy(data, 0, req, 6, data.length);
        }
        byte[] crc = computeCrc(req);
        req[3] = crc[0];
        req[4] = crc[1];
        return req;
    }

    static void checkCrc(byte[] resp) throws IOException {
        checkLength(resp);
        byte[] crc = computeCrc(resp);
        if (! ((resp[3] == crc[0]) && (resp[4] == crc[1]))) {
            throw new IOException("Wrong packet crc: " + ByteUtil.toHex(resp));
        }
    }

    private static byte[] computeCrc(byte[] pack) {
        if (pack.length != 70) {
            throw new IllegalArgumentException("Wrong packet len: " + pack.length);
        }

        int crcL = 0;
        int crcH = 0;
        // Even indexes are XORed into the low byte and odd indexes into the high byte. For board
        // 2, command 56 and no data, the 32 even and 32 odd 0xAA filler bytes cancel out, giving
        // low 0x20 and high 0x02^0x38 = 0x3A.
        for (int i = 0; i < pack.length - 1; i = i + 2) {
            crcL = crcL ^ crcTerm(pack, i);
            crcH = crcH ^ crcTerm(pack, i + 1);
        }
        return new byte[]{ByteUtil.toByte(crcL), ByteUtil.toByte(crcH)};
    }

    private static int crcTerm(byte[] pack, int i) {
        return (i == 3) || (i == 4) ? 0 : ByteUtil.toUnsignedInt(pack[i]);
    }


    @Override
    protected void init() {
        // After init, transact tries each exchange once instead of three times.
        attempts = 1;
    }

    private static byte[] filledBytes(int len, byte b) {
        byte[] bytes = new byte[len];
        for (int i = 0; i < bytes.length; i++) {

            bytes[i] = b;
        }
        return bytes;
    }

    private static void checkLength(byte[] resp) throws IOException {
        if (resp.length != 70) {
            throw new IOException("Wrong packet len: " + resp.length);
        }
    }
}
