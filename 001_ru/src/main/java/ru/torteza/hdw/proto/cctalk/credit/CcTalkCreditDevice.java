package ru.torteza.hdw.proto.cctalk.credit;

import java.io.IOException;

import org.slf4j.Logger;

import ru.torteza.hdw.proto.cctalk.CcTalkDevice;
import ru.torteza.io.ByteUtil;
import ru.torteza.io.serial.SerialPort;

/**
 * Подключаемые к ккм устройства с cctalk протоколом.
 */
public class CcTalkCreditDevice extends CcTalkDevice {

    /**
     * Uses device address 2 when none is given.
     */
    public CcTalkCreditDevice(SerialPort port, Logger logger) {
        super(port, 2, logger);
    }

    public CcTalkCreditDevice(SerialPort port, int address, Logger logger) {
        super(port, address, logger);
    }

    /**
     * Прочитать значени счетчика.
     * @return значени счетчика.
     * @throws IOException ошибка выполнения операции.
     */
    public int readCounter() throws IOException {
        // Only the first reply byte is used, so the counter ranges 0..255.
        return ByteUtil.toUnsignedIntLegacy(connection.send(248)[0]);
    }

    /**
     * Задать маску разрешений.
     * @param mask битовая маска
     * @throws IOException ошибка выполнения операции.
     */
    public void setEnableMask(int mask) throws IOException {
        // The mask is sent as two bytes, low byte first, and bits above 15 are dropped. Example:
        // 0x0103 is sent as 0x03, 0x01.
        connection.sendData(231,
                new byte[]{(byte)(mask & 0x00ff),(byte)(mask >> 8 & 0x00ff)});
    }

    /**
     * Прочитать события.
     * @return события с количеством.
     * @throws IOException ошибка выполнения операции.
     */
    public BufferedCredit readBufferedCredit() throws IOException {
        // The reply must hold at least 11 bytes: the counter byte, then five two-byte events. A
        // shorter reply throws ArrayIndexOutOfBoundsException.
        final byte[] bytes = connection.send(229);
        final CreditEvent[] events = new CreditEvent[5];
        for (int i = 0; i < 5; ++i) {
            events[i] = new CreditEvent(bytes[i * 2 + 1] & 0xff, bytes[i * 2 + 2] & 0xff);
        }
        return new BufferedCredit(ByteUtil.toUnsignedIntLegacy(bytes[0]), events);
    }

    /**
     * Ограничить события.
     * @param inhibits битовая маска
     * @throws IOException ошибка выполнения операции.
     */
    public void setInhibit(int inhibits) throws IOException {
        connection.sendData(228,
                ByteUtil.toBytes(new int[]{inhibits}));
    }

    /**
     * Returns null when the reply reads "......" or cannot be decoded. Text is decoded with the
     * platform default charset.
     */
    public String readCoinId(int i) throws IOException {
        final byte[] bytes = connection.sendData(184,
                ByteUtil.toBytes(new int[]{i}));
        try {
            String s = new String(bytes);
            return "......".equals(s) ? null : s;
        } catch (Exception x) {
            return null;
        }

    }
}
