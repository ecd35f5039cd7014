/*
 * Builds and parses single-letter GRG commands on top of a GrgProtocol link owned by this class.
 * Each public call sends one command, except setCassetteParams which reads then writes, and wraps
 * the reply in GrgResponse with parsed data attached only when the reply allows it; the string
 * getters return null on failure instead. Dispense requests use a fixed 13-byte layout, and
 * replies are decoded into per-cassette BoxResult slots by cassette number. initDevice only
 * adjusts the link's retry count and timeout.
 */
package ru.torteza.hardware.bdm.grg6240;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;

import ru.ralriro.currency.Dimensions2;
import ru.torteza.hdw.base.PortOpener;
import ru.torteza.hdw.dev.cashdisp.boxed.BoxResult;
import ru.torteza.io.ByteUtil;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.util.HexUtils;

public class Grg6240Commander extends PortOpener {

    /**
     * Protocol link built on the same serial port passed to PortOpener.
     */
    private final GrgProtocol link;
    private final Logger log;


    public Grg6240Commander(SerialPort serial, Logger log) {
        super(serial);
        this.log = log;
        this.link = new GrgProtocol(serial, log);
    }


    /**
     * One retry and a 300 timeout on the link; the calls below that pass their own timeout (3000,
     * 5000, 30000) set it per command.
     */
    public void initDevice() {
        link.setRetries(1);
        link.setTimeout(300);
    }

    public GrgResponse<byte[]> readStatus() throws IOException {
        // Status takes no payload and a 3000 timeout; the reply bytes are returned undecoded, and
        // only on success.
        GrgResult res = link.sendCommand('S', null, 3000);
        if (res.isSuccess()) {
            return GrgResponse.fromResult(res, res.getData());
        } else {
            return GrgResponse.fromResult(res, null);
        }
    }

    public GrgResponse<List<CassetteParams>> getCassetteParams() throws IOException {
        log.info("Get cassette params");
        GrgResult res = link.sendCommand('R', new byte[]{});
        // Logged before the success check, so failed replies are logged too.
        log.info("<< {}", ByteUtil.toHex(res.getData()));
        if (res.isSuccess()) {
            return GrgResponse.fromResult(res, parseCassettes(res.getData(), log));
        } else {
            return GrgResponse.fromResult(res, null);
        }

    }

    /**
     * Slots 0..5 take 4 bytes each in a 24-byte block. Each entry is slot number i+1, then width,
     * length and thickness, e.g. index 1 fills bytes 4..7. Other slots are rewritten with their
     * current values, so the cassettes are read first. Slots the device did not report, other than
     * index, stay zero.
     */
    public GrgResponse setCassetteParams(int index, CassetteParams newParams) throws IOException {
        if (index < 0 || index > 5) {
            throw new IllegalArgumentException("Slot's number is wrong");
        }

        if (newParams == null) {
            throw new IllegalArgumentException("Params is wrong");
        }

        GrgResponse<List<CassetteParams>> read = getCassetteParams();
        List<CassetteParams> current = read.getData();
        if (current == null) {
            // A failed read is returned as is, so the caller sees the read error and no 'P'
            // command is sent.
            return read;
        }
        byte[] commandData = new byte[24];

        for (int i = 0; i < 6; i++) {
            if (i >= current.size() && i != index) {
                continue;
            }
            commandData[4 * i] = ByteUtil.toByte(i + 1);
            if (i == index) {
                commandData[4 * i + 1] = ByteUtil.toByte(newParams.getDimensions().getWidth());
                commandData[4 * i + 2] = ByteUtil.toByte(newParams.getDimensions().getLength());
                commandData[4 * i + 3] = ByteUtil.toByte(newParams.getDimensions().getThickness());
            } else if (i < current.size()) {
                CassetteParams params = current.get(i);
                commandData[4 * i + 1] = ByteUtil.toByte(params.getDimensions().getWidth());
                commandData[4 * i + 2] = ByteUtil.toByte(params.getDimensions().getLength());
                commandData[4 * i + 3] = ByteUtil.toByte(params.getDimensions().getThickness());
            }
        }
        // The whole 24-byte table goes out in one 'P' command with a 5000 timeout; the reply
        // carries no data.
        GrgResult res = link.sendCommand('P', commandData, 5000);

        return GrgResponse.fromResult(res, null);
    }

    public String getFirmwareVersion() throws IOException {
        GrgResult res = link.sendCommand('v', new byte[0]);
        // Decoded with the platform default charset, unlike getDeviceName which uses UTF-8.
        return !res.isSuccess() ? null : new String(res.getData());
    }

    public String getDeviceId() throws IOException {
        GrgResult res = link.sendCommand('U', new byte[0]);
        // The identifier is the reply bytes rendered as a hex string.
        return !res.isSuccess() ? null : HexUtils.toHex(res.getData());
    }

    public String getDeviceName() throws IOException {
        GrgResult res = link.sendCommand('Y', new byte[0]);
        if (res.isSuccess()) {
            return new String(res.getData(), StandardCharsets.UTF_8);
        } else {
            log.warn("{}", res);
            return null;
        }
    }

    public GrgResponse preDeliver() throws IOException {
        GrgResult res = link.sendCommand('A', new byte[0]);
        // Sends no payload and parses nothing, so callers read only the status carried in
        // GrgResponse.
        return GrgResponse.fromResult(res, null);
    }

    public GrgResponse deliver() throws IOException {
        GrgResult res = link.sendCommand('B', new byte[0]);
        // Same shape as preDeliver, with 'B' instead of 'A'.
        return GrgResponse.fromResult(res, null);
    }

    private GrgResponse<DispenseResult> sendDispense(boolean verify, int... cdm) throws IOException {
        if (cdm == null) {
            throw new NullPointerException("Quantity is null");
        }

        // One to six counts are accepted, one per cassette slot; with fewer than six the remaining
        // cassettes keep count zero.
        if (cdm.length == 0 || cdm.length > 6) {
            throw new IllegalArgumentException("Quantity is wrong");
        }

        // first byte 0x55, then (cassette number, count) pairs
        byte[] request = new byte[]{
                0x55, 0x01,
                0x00, 0x02, 0x00, 0x03, 0x00, 0x04, 0x00, 0x05, 0x00, 0x06,
                0x00
        };

        for (int i = 0; i < cdm.length; i++) {
            if (cdm[i] > 0) {
                // The count for cassette i+1 goes right after its number byte, e.g. counts {3, 0,
                // 5} set bytes 2 and 6 to 3 and 5, leaving cassette 2 at zero; counts of zero or
                // below keep the default zero.
                request[(i + 1) * 2] = HexUtils.toByte(cdm[i]);
            }
        }

        log.info(">>" + HexUtils.toHexSpaced(request));
        // verify selects 'T' instead of 'D'; dispense always uses 'D'.
        GrgResult res = link.sendCommand(verify ? 'T' : 'D', request, 30000);
        log.info("<<" + res);
        byte[] payload = res.getData();
        log.info("<< data << " + HexUtils.toHexSpaced(payload));
        // Too short for the two header bytes, so only the protocol status is returned.
        if (payload == null || payload.length < 2) {
            return GrgResponse.fromResult(res, null);
        }

        // Indexed by cassette number minus one; cassettes missing from the reply stay null.
        BoxResult[] boxesStats = new BoxResult[6];

        // Four-byte records start at offset 3: cassette number, then three counts. An 11-byte
        // payload holds records at 3..6 and 7..10; a trailing partial record is ignored.
        for (int k = 3; k + 3 < payload.length; k += 4) {
            // Numbers outside 1..6 are skipped; payload[k] is a signed byte, so values above 127
            // read as negative and are skipped as well.
            if (payload[k] > 0 && payload[k] <= boxesStats.length) {
                boxesStats[payload[k] - 1] = new BoxResult(
                        HexUtils.toUnsignedInt(payload[k + 1]),
                        HexUtils.toUnsignedInt(payload[k + 2]),
                        HexUtils.toUnsignedInt(payload[k + 3]));
            }
        }
        // The first two bytes become the result header and byte 2 is not read; the data is
        // attached whether or not res reports success.
        DispenseResult ans = new DispenseResult(
                HexUtils.toUnsignedInt(payload[0]),
                HexUtils.toUnsignedInt(payload[1]),
                boxesStats);


        return GrgResponse.fromResult(res, ans);
    }

    public GrgResponse<DispenseResult> dispense(int... cDM) throws IOException {
        return sendDispense(false, cDM);
    }


    /**
     * Force purge
     */
    public GrgResponse<Integer> forcePurge() throws IOException {
        // Sends no payload with a 30000 timeout and returns the first reply byte as an unsigned
        // value.
        GrgResult res = link.sendCommand('F', null, 30000);
        if (res.isSuccess()) {
            return GrgResponse.fromResult(res, ByteUtil.toUnsignedInt(res.getData()[0]));
        } else {
            return GrgResponse.fromResult(res, null);
        }
    }

    /**
     * Reads 5-byte records: number, a second byte, width, length, thickness; parsing stops at the
     * first record whose number byte is zero.
     */
    static List<CassetteParams> parseCassettes(byte[] buf, Logger log) {
        List<CassetteParams> ans = new LinkedList<>();
        for (int i = 0; i < buf.length; i += 5) {
            if (buf[i] == 0) {
                break;
            }
            int len = ByteUtil.toUnsignedInt(buf[i + 3]);
            int width = ByteUtil.toUnsignedInt(buf[i + 2]);
            int thick = ByteUtil.toUnsignedInt(buf[i + 4]);

            Dimensions2 dimensions2 = Dimensions2.DEFAULT;

            // Only lengths 110..172, widths 55..85 and thicknesses 60..180 are accepted; anything
            // else is logged and replaced by Dimensions2.DEFAULT, but the entry is still added so
            // list positions keep matching the records.
            if (len >= 110 && len <= 172 && width >= 55 && width <= 85 && thick >= 60 && thick <= 180) {
                dimensions2 = new Dimensions2(len, width, thick);
            } else {
                log.error("Wrong cassette params, pos=" + i + ",len=" + len + ", width=" + width + ", thick=" + thick);
            }

            ans.add(new CassetteParams(
                    ByteUtil.toUnsignedInt(buf[i]),
                    ByteUtil.toUnsignedInt(buf[i + 1]),
                    dimensions2
            ));
        }
        return ans;
    }

}
