/*
 * Encodes the dispenser commands on top of FrameTransport and decodes their replies into Result
 * objects. Every reply starts with a result code stored as a byte offset by 0x20, and counts and
 * sizes use the same offset. readStatus and readRomVersion parse data only when that code is 0,
 * while dispense always parses its counts. The describe and errorMessage helpers turn codes and
 * flag bits into text from the package's messages bundle, falling back to the key itself.
 */
package ru.torteza.hardware.bdm.ecdm400;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

import org.slf4j.Logger;

import ru.torteza.hdw.base.PortOpener;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.util.HexUtils;

public class Protocol extends PortOpener {

    private final ResourceBundle bundle = ResourceBundle.getBundle(Protocol.class.getPackage().getName() + ".messages");
    private final FrameTransport transport;
    private final Logger logger;

    public Protocol(SerialPort port, Logger logger) {
        super(port);
        this.logger = logger;
        transport = new FrameTransport(port, logger);
    }

    /**
     * For probing: one attempt and a 200 timeout for the ACK, so a silent port fails fast.
     */
    public void quickMode() {
        transport.setAttempts(1);
        transport.setTimeout(200);
    }

    public Result<Status> readStatus() throws IOException {
        byte[] ans = transport.exchange(0x50, null, 1000);
        int errorCode = resultCode(ans);
        if (errorCode == 0) {
            List<CassetteStatus> cassettes = new LinkedList<>();
            for (int i = 0; i < 4; i++) {
                // Each cassette takes four bytes from offset 3: flags, a presence byte where only
                // '0' means absent, then thickness and length offset by 0x20; cassette 2 reads
                // bytes 11 to 14.
                cassettes.add(new CassetteStatus(ans[3 + i * 4], ans[4 + i * 4] != '0', ans[5 + i * 4] - 0x20, ans[6 + i * 4] - 0x20));
            }
            return new Result<>(errorCode, new Status(HexUtils.toUnsignedInt(ans[1]), HexUtils.toUnsignedInt(ans[2]), cassettes));
        } else
            return new Result<>(errorCode);
    }

    public Result<DispenseResult> dispense(int cnt0, int cnt1, int cnt2, int cnt3) throws IOException {
        // Counts are sent offset by 32, so 5 notes goes as 0x25; the last three payload bytes are
        // 32, which is zero under that offset.
        byte[] ans = transport.exchange(0x52, new byte[]{(byte) (cnt0 + 32), (byte) (cnt1 + 32), (byte) (cnt2 + 32), (byte) (cnt3 + 32), 32, 32, 32}, 60000);
        int errorCode = resultCode(ans);
        List<CassetteOut> selected = new LinkedList<>();
        for (int i = 0; i < 4; i++) {
            // Reply counts use a stride of three from byte 2, dispensed then rejected, each minus
            // 32; cassette 1 uses bytes 5 and 6.
            selected.add(new CassetteOut(HexUtils.toUnsignedInt(ans[2 + i * 3]) - 32, HexUtils.toUnsignedInt(ans[3 + i * 3]) - 32));
        }
        return new Result<>(errorCode, new DispenseResult(selected));
    }

    public Result<String> readRomVersion() throws IOException {
        byte[] ans = transport.exchange('q', "0".getBytes(), 4000);
        int errorCode = resultCode(ans);
        if (errorCode == 0)
            return new Result<>(errorCode, new String(ans, 2, ans.length - 2));
        return new Result<>(errorCode);
    }

    // check that the device is present
    public void ping() throws IOException {
        if (resultCode(transport.exchange(0x55, null, 1000)) == 0) {
            // do nothing
        }
    }

    private int resultCode(byte[] data) {
        // For example, a first byte of 0x20 gives 0 (success) and 0x30 gives 0x10.
        return HexUtils.toUnsignedInt(data[0]) - 0x20;
    }

    public String errorMessage(int errorCode) {
        String key = "error." + String.format("0x%02X", errorCode);
        try {
            return bundle.getString(key);
        } catch (Exception e) {
            return key;
        }
    }

    public String describeStatus(Status s) {
        return "S0: " + describeFlags("flag.disp0", 6, s.getFlags0()) + ", S1: " + describeFlags("flag.disp1", 2, s.getFlags1());
    }

    private String describeFlags(String preffix, int cnt, int flags) {
        // Only exactly 0x40 reads as OK; with any other bit also set, the value is decoded bit by
        // bit, and 0x40 itself lies beyond the cnt low bits that are checked.
        if (flags == 0x40) {
            return "OK";
        }
        String ans = "";
        for (int i = 0; i < cnt; i++) {
            int b = 1 << i;
            if ((flags & b) > 0) {
                ans += (ans.isEmpty() ? "" : ", ") + describeFlag(preffix, b);
            }
        }
        return ans;
    }

    public String describeBoxFlags(int flags) {
        String ans = "";
        for (int i = 0; i < 6; i++) {
            int b = 1 << i;
            if ((flags & b) > 0) {
                ans += (ans.isEmpty() ? "" : ", ") + describeFlag("flag.box", b);
            }
        }
        return ans;
    }

    private String describeFlag(String preffix, int counter) {
        String key = preffix + "." + String.format("0x%02x", counter);
        try {
            return bundle.getString(key);
        } catch (Exception e) {
            return key;
        }
    }
}
