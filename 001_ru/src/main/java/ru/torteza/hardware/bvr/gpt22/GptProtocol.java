/*
 * Maps each device operation to one command code sent through a FrameTransport on the port, and
 * decodes the replies that carry data: status bytes, serial number and firmware text. Opening and
 * closing come from PortOpener. Every command goes through FrameTransport.exchange(), so each one
 * gets the same retries, checksum check and NAK handling.
 */
package ru.torteza.hardware.bvr.gpt22;

import java.io.IOException;
import java.util.ResourceBundle;

import org.slf4j.Logger;

import ru.torteza.hdw.base.PortOpener;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.util.HexUtils;

class GptProtocol extends PortOpener {

    /**
     * Reject descriptions come from a messages bundle in this package, under keys such as
     * reject.07 or, for code 18, reject.12.
     */
    private static final ResourceBundle messages = ResourceBundle.getBundle(GptProtocol.class.getPackage().getName() + ".messages");

    private final FrameTransport transport;
    private final Logger logger;

    public GptProtocol(SerialPort port, Logger logger) {
        super(port);
        this.transport = new FrameTransport(port, logger);
        this.logger = logger;
    }

    /**
     * One attempt with a 100 ms timeout, so probing a port that has no device fails fast.
     */
    public void quickMode() {
        transport.configure(1, 100);
    }

    public void reset() throws IOException {
        transport.exchange(0x36);
    }

    public void setEnabled(boolean value) throws IOException {
        transport.exchange(value ? 0xF0 : 0xF1);
    }

    public void setMode(int value) throws IOException {
        transport.exchange(0x40, new byte[]{HexUtils.toByte(value)});
    }

    public GptStatus readStatus() throws IOException {
        // A reply shorter than 3 bytes makes arraycopy throw. Any such failure is printed with the
        // raw bytes and rethrown as an IOException. A 5-byte reply gives 3 status bytes and 2
        // extra bytes.
        final byte[] dd = transport.exchange(0xCC);
        try {
            // the first 3 bytes are the status, anything after them is extra data
            if (dd.length == 3) {
                return new GptStatus(dd, null);
            } else {
                final byte[] data = new byte[3];
                System.arraycopy(dd, 0, data, 0, 3);
                final byte[] extra = new byte[dd.length - 3];
                System.arraycopy(dd, 3, extra, 0, extra.length);
                return new GptStatus(data, extra);
            }
        } catch (Throwable ex) {
            System.out.println("dd=" + HexUtils.toHex(dd));
            throw new IOException(ex);
        }
    }

    public void setStacking(boolean value) throws IOException {
        transport.exchange(value ? 0x46 : 0x45);
    }

    public void setHardwareEnabled(int mask) throws IOException {
        // The mask is sent low byte first: 0x1234 goes out as 34 12, while 0xFFFF and 0x0000 send
        // two equal bytes.
        transport.exchange(0x41, new byte[]{HexUtils.toByte(mask), HexUtils.toByte((mask >> 8))});
    }

    public void stackBill() throws IOException {
        transport.exchange(0x80);
    }

    public void returnBill() throws IOException {
        transport.exchange(0x81);
    }

    public String readSerial() throws IOException {
        return toHex(transport.exchange(0xD2));
    }

    public String readVersion() throws IOException {
        return HexUtils.toPrintableString(transport.exchange(0xD8)).trim();
    }

    public void logStatus(GptStatus status) {
        // Builds one line of flag markers, padded with blanks so that successive changes line up;
        // the exceptions are +inld and +wbil, which add width only when set. Bill type and reject
        // code are appended only when the status has them.
        logger.info((status.isStacked() ? "*stcd" : "     ") + " "
                + (status.isEscrow() ? "*escd" : "     ") + ""
                + (status.isLoaded() ? "+inld" : "") + " "
                + (status.isReturned() ? "*retd" : "     ") + " "
                + (status.isIdling() ? "*idl" : "    ") + " "
                + (status.isAccepting() ? "*accg" : "     ") + " "
                + (status.isStacking() ? "*stcg" : "     ") + " "
                + (status.isCheated() ? "*che" : "    ") + " "
                + (status.isReturning() ? "*retg" : "     ") + " "
                + (status.isRejected() ? "*rejg" : "     ") + " "
                + (status.isPowerOn() ? "*pon" : "    ") + ""
                + (status.isPowerOnWithBill() ? "+wbil" : "") + " "
                + (status.isInhibit() ? "*ihb" : "    ") + " "
                + (status.isDisabled() ? "*dis" : "    ") + " "
                + (status.isTimeout() ? "*to" : "   ") + " "
                + (status.isStackerFull() ? "*sful" : "     ") + " "
                + (status.isStackOut() ? "*soff" : "     ") + " "
                + (status.isJammed() ? "*sjam" : "     ") + " "
                + (status.isBillJam() ? "*bjam" : "     ")
                + (status.billType() != null
                        ? "|Bill type: " + status.billType() : "")
                + (status.rejectCode() != null
                        ? "|Reject code: " + HexUtils.formatHexByte(status.rejectCode()) + "," + describeReject(status.rejectCode())
                        : ""));
    }

    /**
     * Any lookup failure, such as a missing key, falls back to a text with the code in decimal.
     */
    public String describeReject(int code) {
        try {
            return messages.getString("reject." + String.format("%02X", code));
        } catch (Throwable ex) {
            return "Unknown state " + code;
        }
    }

    /**
     * Two lowercase hex digits per byte with no separator, so bytes 0A FF become 0aff; the serial
     * number is returned in this form.
     */
    private String toHex(byte[] array) {
        final StringBuilder b = new StringBuilder();
        for (final byte a : array) {
            b.append(String.format("%02x", a));
        }
        return b.toString();
    }
}
