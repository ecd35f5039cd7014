package ru.torteza.hardware.pos;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;

import ru.torteza.hdw.dev.printer.pos.PosPrinterState;
import ru.torteza.io.BidirectionPort;
import ru.torteza.io.ByteUtil;

/**
 * Derives printer state from the four real-time status bytes, requesting each one separately with
 * 0x10 0x04 n.
 */
public class StatusByteReader implements PosStatusProvider {

    private final BidirectionPort port;
    private final Logger logger;

    public StatusByteReader(BidirectionPort port, Logger logger) {
        if (port == null) throw new IllegalArgumentException("BidirectionPort is null");
        if (logger == null) throw new IllegalArgumentException("Logger is null");
        this.port = port;
        this.logger = logger;
    }

    /**
     * возвращает текущий статус принтера, определяемый по StatusBytes
     *
     * @return следущий статус принтера:
     * 0 - Printer Idle                    (ready to work)
     * 1 - Printer Out of paper            (нет бумаги)
     * 2 - Printer Top of the form active
     * 3 - Printer Drawer opened           (открыта крышка крышка)
     * 4 - Printer Busy                    (занят)
     * 5 - Printer application error       (ошибка)
     *
     * @throws IOException
     *
     */
    @Override
    public PosPrinterState readState() throws IOException {

        // Later checks overwrite earlier ones, so the last matching bit decides the state.
        int state = 0;
        int expand = 0;

        List<Byte> allStateBytes = new LinkedList<>();

// -------------------------------------------------------------
// байт №1
// -------------------------------------------------------------
        int statusByte = readStatusByte((byte) 1);
        allStateBytes.add((byte) statusByte);
        logger.debug("status 1={}", statusByte);
        // Mechanism device status:
// x0000xx0 – Mechanism device status is normal
// x0000xx1  -- Mechanism device status is error

// -------------------------------------------------------------
// байт №2
// -------------------------------------------------------------
        statusByte = readStatusByte((byte) 2);
        allStateBytes.add((byte) statusByte);
        logger.debug("status 2={}", statusByte);
        // The paper bit 0x40 is checked after 0x04, so it takes priority.
        if ((statusByte & 0x04) != 0) state = 2;
        if ((statusByte & 0x40) != 0) state = 1;
// x000x1x0 – Offline - принтер был оффлайн

// -------------------------------------------------------------
// байт №3
// -------------------------------------------------------------
        statusByte = readStatusByte((byte) 3);
        allStateBytes.add((byte) statusByte);
        logger.debug("status 3={}", statusByte);
        // Order matters: a set 0x40 bit overrides 0x20 and 0x08, and byte 4 can still override all
        // of them with out of paper.
        if ((statusByte & 0x08) != 0) state = 5;  // Work mode – plotter application error
        if ((statusByte & 0x20) != 0) state = -6;  // Work mode – busy (работает)
        if ((statusByte & 0x40) != 0) state = 3; //cover is open.

// -------------------------------------------------------------
// байт №4
// -------------------------------------------------------------
        statusByte = readStatusByte((byte) 4);
        allStateBytes.add((byte) statusByte);
        logger.debug("status 4={}", statusByte);
        // Marks the 0x0C error bits in expand bit 0 without touching state.
        if ((statusByte & 0x0C) != 0) expand |= 1;
        // Out of paper here overrides every earlier state.
        if ((statusByte & 0x20) != 0) state = 1;
// 00xx00xx - No error.
// 00xx11xx - Unrecoverable error.

        if (state > 0) {
            logger.error("status bytes: {}", ByteUtil.toHexFromList(allStateBytes));
        }
        return new PosPrinterState(state, expand);
    }

    /**
     * Sends the request up to three times and returns the first reply whose fixed bits match;
     * otherwise throws, reporting the last reply.
     */
    private int readStatusByte(byte byteNumber) throws IOException {

        int b = 0;

        for (int i = 0; i < 3; i++) {
            port.write((byte) 0x10, (byte) 4, byteNumber);     // до трёх попыток

            b = port.readByte();

            // в корректном ответе биты 1 и 4 установлены, биты 0 и 7 сброшены
            if ((b | 0b01101100) == 0b01111110) {
                return b;
            }
        }

        throw new IOException("Wrong format. Byte number " + byteNumber + ", Answer " + Integer.toHexString(b));

    }
}
