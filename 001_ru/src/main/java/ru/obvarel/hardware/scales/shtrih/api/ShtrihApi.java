/*
 * Typed command layer over ShtrihProtocol. Each method sends one command code; if the reply status
 * is nonzero it returns a ShtrihResult holding that error code, otherwise it decodes the payload
 * bytes into a value. open and close act directly on the serial port that the protocol also uses,
 * and ShtrihDriver calls open before sending any command.
 */
package ru.obvarel.hardware.scales.shtrih.api;

import java.io.IOException;

import org.slf4j.Logger;

import ru.torteza.io.ByteUtil;
import ru.torteza.io.serial.SerialPort;

public class ShtrihApi {

    private final SerialPort port;
    private final Logger log;
    private final ShtrihProtocol  protocol;

    public ShtrihApi(SerialPort sp, Logger log) {
        this.port = sp;
        this.log  = log;
        this.protocol = new ShtrihProtocol(port, log);
    }

    public void open() throws IOException {
        port.open();
    }

    public void close() {
        port.close();
    }

    public ShtrihResult<ScalesCharacteristics> readCharacteristics() throws IOException {
        RawAnswer ra = protocol.send(0xE8);
        if (ra.hasError()) {
            return new ShtrihResult<>("getScalesCharacteristics", ra.getErrorCode());
        }
        log.info("getScalesCharacteristics Raw={}", ra);
        // Byte 3 is sign-extended when widened to int, so values above 127 come out negative.
        return new ShtrihResult<>("getScalesCharacteristics", new ScalesCharacteristics(ra.getData().getBytes()[3]));
    }

    public ShtrihResult<ShtrihSlim.Mode> readMode() throws IOException {
        RawAnswer pa = this.protocol.send(0x12);
        if (pa.hasError()) {
            return new ShtrihResult<ShtrihSlim.Mode>("getMode", pa.getErrorCode());
        }
        // Any nonzero first byte is read as Graduation.
        return new ShtrihResult<>("getMode", (pa.getData().getBytes()[0] == 0) ? ShtrihSlim.Mode.Normal : ShtrihSlim.Mode.Graduation);
    }

    public ShtrihResult<Integer> readChannelCount() throws IOException {
        RawAnswer pa = this.protocol.send(0xE5);
        if (pa.hasError()) {
            return new ShtrihResult<Integer>("getChannelCount", pa.getErrorCode());
        }
        // Read as unsigned, so a byte of 0xFF counts as 255 channels rather than -1; the error
        // code is set explicitly to 0.
        return new ShtrihResult<>("getChannelCount", 0, ByteUtil.toUnsignedInt(pa.getData().getBytes()[0]));
    }

    public ShtrihResult<ShtrihSlim.KeyboardState> readKeyboardState() throws IOException {
        RawAnswer pa = this.protocol.send(0x90);
        if (pa.hasError()) {
            return new ShtrihResult<ShtrihSlim.KeyboardState>("getKeyboardState", pa.getErrorCode());
        }
        // Zero maps to Unblocked and any other byte to Blocked, which matches the 1 or 0 that
        // setKeyboardState writes.
        return new ShtrihResult<>("getKeyboardState", (pa.getData().getBytes()[0] == 0) ? ShtrihSlim.KeyboardState.Unblocked : ShtrihSlim.KeyboardState.Blocked);
    }

    public ShtrihResult<Void> setKeyboardState(ShtrihSlim.KeyboardState state) throws IOException {
        if (state == null) {
            throw new IllegalArgumentException("KeyboardState is null");
        }
        RawAnswer pa = this.protocol.send(0x9, new byte[]{(byte) (state == ShtrihSlim.KeyboardState.Blocked ? 1 : 0)});
        // The status code is returned even on success, with no data.
        return new ShtrihResult<>("setKeyboardState", pa.getErrorCode());
    }

    public ShtrihResult<ShtrihScaleState> readState() throws IOException {
        RawAnswer pa = this.protocol.send(0x3A);
        if (pa.hasError()) {
            return new ShtrihResult<>("getState", pa.getErrorCode());
        }
        return new ShtrihResult<>("getState", parseState(pa.getData().getBytes()));
    }

    public ShtrihResult<ShtrihScaleState> setZero() throws IOException {
        RawAnswer pa = this.protocol.send(0x30);
        // Typed like readState but never carries a state; only the error code matters.
        return new ShtrihResult<>("setZero", pa.getErrorCode());
    }

    public ShtrihResult<ScalesInfo> readScalesInfo() throws IOException {
        RawAnswer pa = this.protocol.send(0xFC);
        if (pa.hasError()) {
            return new ShtrihResult<>("getScalesInfo", pa.getErrorCode());
        }
        log.info("getScalesInfo Raw={}", pa);
        // Needs at least five payload bytes. Bytes 2 and 3 form the version, so 1 and 5 give
        // '1.5', and the name is always empty.
        return new ShtrihResult<>("getScalesInfo",
                new ScalesInfo(ByteUtil.toUnsignedInt(pa.getData().getBytes()[0]),
                        ByteUtil.toUnsignedInt(pa.getData().getBytes()[1]),
                        ByteUtil.toUnsignedInt(pa.getData().getBytes()[2]) + "." + ByteUtil.toUnsignedInt(pa.getData().getBytes()[3]),
                        ByteUtil.toUnsignedInt(pa.getData().getBytes()[4]),
                        ""));
    }

    // Bytes 0..1 hold the state flags, bytes 2..5 the weight
    static ShtrihScaleState parseState(byte[] data) {
        // For example, {1, 0, 0x39, 0x30, 0, 0} yields flags 1 and weight 0x3039, which is 12345.
        return new ShtrihScaleState(new ShtrihFlags(ByteUtil.LittleEndianUtil.readLittleEndianInt(data, 0, 2)),
                ByteUtil.LittleEndianUtil.readLittleEndianInt(data, 2, 4));
    }
}
