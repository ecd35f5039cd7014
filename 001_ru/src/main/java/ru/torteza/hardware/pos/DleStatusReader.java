/*
 * Reads a POS printer's status with a DLE EOT real-time request and maps the four reply bytes to
 * one PosPrinterState code plus an extension flag.
 */
package ru.torteza.hardware.pos;

import java.io.IOException;

import org.slf4j.Logger;

import ru.torteza.hdw.dev.printer.pos.PosPrinterState;
import ru.torteza.io.BidirectionPort;
import ru.torteza.io.util.HexUtils;

public class DleStatusReader implements PosStatusProvider {

    private final BidirectionPort port;
    private final Logger logger;

    public DleStatusReader(BidirectionPort port, Logger logger) {
        if (port == null) throw new IllegalArgumentException("Port is not set");
        if (logger == null) throw new IllegalArgumentException("Logger is not set");
        this.port = port;
        this.logger = logger;
    }

    /**
     * @return следущий статус принтера:
     * 0 - Printer Idle
     * 1 - Printer Out of paper (нет бумаги)
     * 2 - Printer Top of the form active
     * 3 - Drawer opened (открыта крышка)
     * 4 - Printer Busy (занят)
     * 5 - Printer application error (ошибка)
     * @throws IOException
     */
    @Override
    public PosPrinterState readState() throws IOException {

        // Sends 0x10 0x04 0x14, then expects a reply that starts 0x10 0x0F and is followed by four
        // status bytes.
        port.write((byte) 0x10, (byte) 4, (byte) 0x14);

        // Skips up to ten bytes that are not 0x10; once 0x10 arrives, the next byte must be 0x0F
        // or the read fails at once.
        for (int i = 0; i < 10; i++) {
            if (port.readByte() == (byte) 0x10) {
                int resp = port.readByte();
                if (resp == 0x0F) {
                    byte[] answer = port.read(4);
                    int status = 0;
                    int ext = 0;
                    // Checks run in priority order and each later one applies only while status is
                    // still 0, so bytes 01 00 01 00 give status 1 (out of paper), not 3.
                    if ((answer[0] & 0x01) > 0) status = 1;
                    // Bit 2 of the first byte sets the extension flag whatever the status.
                    if ((answer[0] & 0x04) > 0) ext |= 1;
                    if (status == 0 && ((answer[1] & 0x01) > 0 || (answer[1] & 0x02) > 0)) status = 2;

                    if (status == 0 && (answer[2] & 0x01) > 0) status = 3;
                    if (status == 0 && (answer[2] & 0x01) > 0) status = 3;
                    if (status == 0 && (answer[3] & 0x01) > 0) status = 5;

                    // Only non-idle states log the raw bytes as an error.
                    if (status > 0)
                        logger.error("status bytes: " + HexUtils.toHexSpaced(answer));

                    return new PosPrinterState(status, ext);
                } else throw new IOException("second byte 0x0f not found, value=" + String.format("0x%02x", resp));
            }
        }
        throw new IOException("start byte 0x10 not found");
    }
}
