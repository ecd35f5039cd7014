/*
 * Sends three-byte queries over a bidirectional port, 27 and 5 followed by 99, 7 or 9, and parses
 * the replies: a length-prefixed KEY:VALUE list, two firmware bytes and a six-byte serial.
 */
package ru.torteza.hardware.pos.ttp2000;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import ru.torteza.io.BidirectionPort;
import ru.torteza.io.ByteUtil;

class DeviceIdReader {

    private BidirectionPort port;

    public DeviceIdReader(BidirectionPort port) {
        this.port = port;
    }

    public ZebraDeviceId readDeviceId() throws IOException {
        port.write((byte) 27, (byte)5, (byte) 99);
        // The second header byte counts the whole reply, so a len of 20 means 18 more bytes to
        // read; replies under 10 are rejected.
        int len = ByteUtil.toUnsignedInt(port.read(2)[1]);

        if (len < 10) throw new IOException("Wrong answer len: " + len);
        String string = new String(port.read(len - 2));
        Map<String, String> props = new HashMap<String, String>();
        String[] entries = string.split(";");
        for (String entry : entries) {
            // Pieces that do not split into exactly two parts are skipped. A repeated key keeps
            // its last value, and a missing key yields null.
            String[] key_value = entry.split(":");
            
            if (key_value.length == 2) {
                props.put(key_value[0].trim(), key_value[1].trim());
            }
        }
        return new ZebraDeviceId(
                props.get("MANUFACTURER"),
                props.get("MODEL"));
    }

    public String readFirmware() throws IOException {
        port.write((byte) 27, (byte)5, (byte) 7);
        byte[] buf = port.read(2);
        return ByteUtil.toUnsignedInt(buf[0]) + "." + ByteUtil.toUnsignedInt(buf[1]);
    }

    public long readSerial() throws IOException {
        port.write((byte) 27, (byte)5, (byte) 9);
        return ByteUtil.BigEndianUtil.readBigEndianLong(port.read(6), 0, 6);
    }
}
