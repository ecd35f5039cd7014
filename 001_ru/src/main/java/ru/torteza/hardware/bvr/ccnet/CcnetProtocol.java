/*
 * Implements the CCNET command set on top of FrameTransport: each method sends one command byte,
 * optionally with a payload, and decodes the returned payload. Port settings come from configure,
 * and the retry policy lives in the transport that all methods share. The 0x50 methods send
 * without answering ACK or NAK. isDownloadMode alone calls transact directly, so that a
 * wrong-command reply can be told apart from other failures.
 */
package ru.torteza.hardware.bvr.ccnet;

import java.io.IOException;
import java.util.LinkedList;

import org.slf4j.Logger;

import ru.torteza.hdw.WrongCommandException;
import ru.torteza.hdw.base.PortOpener;
import ru.torteza.io.ByteUtil;
import ru.torteza.io.serial.Flow;
import ru.torteza.io.serial.SerialPort;

/**
 * Команды CCNET поверх последовательного порта.
 */
final class CcnetProtocol extends PortOpener {

    private final FrameTransport transport;

    /**
     * The logger is checked here so that a null one fails before the transport is built;
     * FrameTransport itself also rejects a null port.
     */
    public CcnetProtocol(SerialPort port, Logger log) {
        super(port);
        
        if (log == null) {
            throw new NullPointerException("Logger is null");
        }

        transport = new FrameTransport(port, log);
    }

    @Override
    protected void configure(SerialPort port) throws IOException {
        port.setFlow(Flow.None);
        port.setRTS(false);
        port.setDTR(false);
    }

    /**
     * Leaves each later command a single attempt, so the transport never pauses between retries.
     */
    public void disableRetries() {
        transport.setMaxAttempts(1);
        transport.setMaxBackoffMs(0);
    }

    public void reset() throws IOException {
        transport.send((byte) 0x30);
    }

    public BillType[] getBillTable() throws IOException {
        byte[] table = transport.send((byte) 0x41);

        if (table.length != 120) {
            throw new IOException("Data size must have 120 byte length");
        }

        // 24 записи по 5 байт: мантисса, код валюты (3 символа), степень десяти
        final LinkedList<BillType> ret = new LinkedList();
        for (int i = 0; i < 24; i++) {
            // Bytes are read as signed values, so a zero or negative product marks an unusable
            // slot and is skipped. Each kept BillType keeps its table index as slot. Example:
            // mantissa 5 with exponent 2 gives 5 * 100 = 500.
            int nominal = table[i * 5] * (int) Math.pow(10, table[i * 5 + 4]);
            if (nominal <= 0) {
                continue;
            }

            String currency = "" + (char) table[i * 5 + 1]
                    + (char) table[i * 5 + 2] + (char) table[i * 5 + 3];

            // Entries whose three-character code is "bar", in any letter case, are left out as
            // well.
            if (!currency.equalsIgnoreCase("bar")) {
                ret.add(new BillType(i, currency, nominal));
            }
        }

        return ret.toArray(new BillType[ret.size()]);
    }

    /**
     * Passes the first payload byte, and the second or 0 when the reply has only one, to
     * CcnetStatus, each converted by ByteUtil.toUnsignedInt.
     */
    public CcnetStatus getStatus() throws IOException {
        byte[] status = transport.send((byte) 0x33);

        if (status.length < 1) {
            throw new IOException("Empty answer");
        }

        return new CcnetStatus(ByteUtil.toUnsignedInt(status[0]),
                status.length >= 2 ? ByteUtil.toUnsignedInt(status[1]) : 0);
    }

    /**
     * For this overload the 120 is the reply-header timeout in milliseconds, not the table size;
     * the returned payload is discarded.
     */
    public void requestBillTable() throws IOException {
        transport.send((byte) 0x41, 120);
    }

    /**
     * Command 0x34 with six bytes of all set bits; the first reply byte is always present after a
     * successful transaction.
     */
    public final int enableAllBills() throws IOException {
        byte[] bills = new byte[]{-1, -1, -1, -1, -1, -1};
        byte status = transport.send((byte) 0x34, bills)[0];

        return ByteUtil.toUnsignedInt(status);
    }

    /**
     * Same command with all six mask bytes cleared.
     */
    public final int disableAllBills() throws IOException {
        byte[] bills = new byte[]{0, 0, 0, 0, 0, 0};
        byte status = transport.send((byte) 0x34, bills)[0];

        return ByteUtil.toUnsignedInt(status);
    }

    public final void stack() throws IOException {
        transport.send((byte) 0x35);
    }

    public final void returnBill() throws IOException {
        transport.send((byte) 0x36);
    }

    /**
     * Scans every payload byte except the last seven. Indexes 0 to 14 form the part number and the
     * rest the serial number, and non-printable bytes become spaces before trimming.
     */
    public final CcnetInfo getIdentification() throws IOException {
        byte[] info = transport.send((byte) 0x37);

        StringBuilder partNumberBuilder = new StringBuilder();
        StringBuilder serialNumberBuilder = new StringBuilder();

        for (int i = 0; i < info.length - 7; i++) {
            char c = (char) info[i];
            if (i < 15) {
                partNumberBuilder.append(ByteUtil.AsciiUtil.isPrintableChar(c) ? c : ' ');
            } else {
                serialNumberBuilder.append(ByteUtil.AsciiUtil.isPrintableChar(c) ? c : ' ');
            }
        }

        String partNumber = partNumberBuilder.toString().trim();
        String model, firmware;

        // The part number splits at the first hyphen: for "AB-12" the model is "AB" and the
        // firmware "12".
        if (partNumber.contains("-")) {
            int idx = partNumber.indexOf('-');
            model = partNumber.substring(0, idx);
            firmware = partNumber.substring(idx + 1);
        } else {
            model = firmware = partNumber;
        }
        
        return new CcnetInfo(model, firmware, partNumber, serialNumberBuilder.toString().trim());
    }

    /**
     * Command 0x50 with no payload and a 3000 ms header timeout, sent without ACK or NAK; the
     * device counts as ready only when the first reply byte is 0.
     */
    public boolean isReady() throws IOException {
        final byte[] ack = transport.send((byte) 0x50, null, false, 3000);

        return ack != null && ack.length != 0 && ack[0] == 0;
    }

    /**
     * The first payload byte picks the 0x50 action: 0 here, 1 in getSubState and 3 in
     * exitUpdateMode, while sendRaw passes the caller's bytes unchanged.
     */
    public int readUpdateStatus() throws IOException {
        final byte[] status = transport.send((byte) 0x50, new byte[]{0}, false);
        return ByteUtil.toUnsignedInt(status[0]);
    }

    public byte getSubState() throws IOException {
        final byte[] subState = transport.send((byte) 0x50, new byte[]{1}, false);

        return subState[0];
    }

    public int sendRaw(final byte[] data) throws IOException {
        final byte[] status = transport.send((byte) 0x50, data, false, 3000);
        return ByteUtil.toUnsignedInt(status[0]);
    }

    public int exitUpdateMode() throws IOException {
        final byte[] status = transport.send((byte) 0x50, new byte[]{3}, false);
        return ByteUtil.toUnsignedInt(status[0]);
    }

    /**
     * Any normal reply to 0x31 means not in download mode. A wrong-command reply leads to a
     * sub-state query, and a nonzero sub-state means download mode; other IOExceptions propagate.
     */
    public boolean isDownloadMode() throws IOException {
        try {
            transport.transact((byte) 0x31, null, true, null);
            return false;
        } catch (WrongCommandException ex) {
            return getSubState() != 0x00;
        }
    }
}
