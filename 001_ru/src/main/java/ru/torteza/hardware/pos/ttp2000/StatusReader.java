/*
 * Turns two port queries into a PosPrinterState. It first sends ESC 5 1 to get a status code, then
 * ESC 5 2 to get an online flag, and it reads each reply right after its write on the shared port.
 */
package ru.torteza.hardware.pos.ttp2000;

import java.io.IOException;

import org.slf4j.Logger;

import ru.torteza.hardware.pos.PosStatusProvider;
import ru.torteza.hdw.dev.printer.pos.PosPrinterState;
import ru.torteza.io.BidirectionPort;
import ru.torteza.io.ByteUtil;

class StatusReader implements PosStatusProvider {

    private final BidirectionPort port;
    private final Logger logger;

    public StatusReader(BidirectionPort port, Logger logger) {
        this.port = port;
        this.logger = logger;
    }

    @Override
    public PosPrinterState readState() throws IOException {
        int state;
        boolean online;
        int status = readStatusCode();
        // Status 0 maps to state 0 and status 3 to state 1; any other code is logged in hex and
        // becomes -7.
        switch (status) {
            case 0:
                state = 0;
                break;
            case 3:
                state = 1;
                break;
            default:
                logger.info("Another state: {}", ByteUtil.formatHexInts(new int[]{status}));
                state = -7;
                break;
        }

        online = readOnlineFlag();
        // The second value is 1 when the flag byte is non-zero, else 0.
        return new PosPrinterState(state, online ? 1 : 0);
    }

    private boolean readOnlineFlag() throws IOException {
        port.write((byte) 27, (byte)0x05, (byte)2);
        return port.readByte() != 0;
    }

    // a leading 6 means no error; otherwise the next byte holds the status code
    private int readStatusCode() throws IOException {
        port.write((byte) 27, (byte)0x05, (byte)1);
        if (port.readByte() == 6) return 0;
        else return port.readByte();
    }
}
