/*
 * Identifies the printer with 0x1D 0x49 queries: readModelCode settles on a numeric code and
 * readModelName maps it to a name, so each name lookup repeats the port exchange.
 */
package ru.torteza.hardware.pos;

import java.io.IOException;

import ru.torteza.io.BidirectionPort;
import ru.torteza.io.ByteUtil;

public class PrinterIdentityReader implements PrinterIdentity {

    private final BidirectionPort port;

    public PrinterIdentityReader(BidirectionPort port) {
        this.port = port;
    }

    @Override
    public int readModelCode() throws IOException {

        port.write((byte) 29, (byte) 73, (byte) 1);

        int code = port.readByte();
        // A first answer of 0x5D triggers a query with parameter 5; a reply 02 19 means 0x0219,
        // otherwise 0x5D stands.
        if (code == 0x5D) {
            port.write((byte) 29, (byte) 73, (byte) 5);
            byte[] at = port.tryRead(2);
            if (at != null && at.length == 2 && at[0] == 0x02 && at[1] == 0x19) return 0x0219;
        }
        // Any first byte other than 0xFF is the model code; 0xFF means a two-byte code is
        // requested with parameter 0xFF.
        if ((code & 0xFF) != 0xFF) return code;

        port.write((byte) 29, (byte) 73, (byte) -1);

        byte[] at = port.read(2);
        // Joins the high and low bytes, so 02 05 gives 0x0205.
        return (at[0] << 8) | ByteUtil.toUnsignedInt(at[1]);
    }

    @Override
    public String readModelName() throws IOException {
        int code = readModelCode();

        switch (code) {
            case 0x93:
                return "TG2480";
            case 0x5D:
                return "VKP80";
            case 0x0095:
                return "VKP80II-EE";
            case 0x00A7:
                return "TG2460";
            case 0x00A8:
                return "TG2480H";
            case 0x00AC:
                return "TL80";
            case 0x00AD:
                return "TL60";
            case 0x0205:
                return "VKP80II";
            case 0x0219:
                return "VKP80II-SX";
            default:
                // Unknown codes come back as "UNK" followed by the code in hex.
                return "UNK " + ByteUtil.formatHexInts(new int[]{code});
        }
    }

    @Override
    public String readVersion() throws IOException {
        port.write((byte) 29, (byte) 73, (byte) 3);
        // Returns the four reply bytes as text in the default charset.
        return new String(port.read(4));
    }
}
