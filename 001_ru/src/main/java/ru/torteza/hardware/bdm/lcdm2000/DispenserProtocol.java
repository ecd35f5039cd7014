/*
 * Turns each dispenser operation into a command code and ASCII payload for FrameTransport at
 * address 0x50. Each reply is parsed by fixed byte positions: counts are two-digit decimal text
 * fields, and the error code is one raw byte.
 */
package ru.torteza.hardware.bdm.lcdm2000;

import java.io.IOException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.slf4j.Logger;

import ru.torteza.hdw.base.PortOpener;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.util.HexUtils;

public class DispenserProtocol extends PortOpener {
    private static final ResourceBundle messages = ResourceBundle.getBundle(DispenserProtocol.class.getPackage().getName() + ".messages");
    private final FrameTransport transport;

    public DispenserProtocol(SerialPort port, Logger logger) {
        super(port);
        this.port = port;
        this.transport = new FrameTransport(port, 0x50, logger);
    }

    public static String errorMessage(int errorCode) {
        // Builds keys such as "error.0x32" for the package bundle; an unknown code returns the key
        // itself.
        String key = "error." + String.format("0x%02X", errorCode);
        try {
            return messages.getString(key);
        } catch (MissingResourceException ex) {
            return key;
        }
    }

    public String readRomVersion() throws IOException {
        byte[] response = transport.send(0x47, null, 4000);
        return new String(response);
    }

    public Result<BoxCounts> dispenseUpper(int count) throws IOException {
        // A count of 7 goes out as "07". The reply gives counts from characters 0-1, 2-3 and 6-7,
        // the error code from byte 4 and the flag from byte 5.
        if (count > 60 || count < 0) {
            throw new IllegalArgumentException("Count must be in range 0..60");
        }
        byte[] response = transport.send(0x45, String.format("%02d", count).getBytes(), 60000);
        return new Result<BoxCounts>(HexUtils.toUnsignedInt(response[4]), new BoxCounts(
                Integer.parseInt(new String(response, 0, 2)),
                Integer.parseInt(new String(response, 2, 2)),
                Integer.parseInt(new String(response, 6, 2)),
                response[5] == 0x31
        ));
    }

    public Result<BoxesDispense> dispense(int upper, int lower) throws IOException {
        if (upper > 60 || upper < 0) {
            throw new IllegalArgumentException("Upper count must be in range 0..60");
        }
        if (lower > 60 || lower < 0) {
            throw new IllegalArgumentException("Lower count must be in range 0..60");
        }
        if ((upper + lower) < 0) {
            throw new IllegalArgumentException("Total count must be positive");
        }
        // Asking 12 upper and 0 lower sends "1200". Upper counts come from characters 0-1, 2-3 and
        // 11-12, and lower counts from 4-5, 6-7 and 13-14. The error code comes from byte 8 and
        // the two flags from bytes 9 and 10.
        byte[] response = transport.send(0x56, String.format("%02d%02d", upper, lower).getBytes(), 60000);
        return new Result<BoxesDispense>(HexUtils.toUnsignedInt(response[8]), new BoxesDispense(
                new BoxCounts(
                        Integer.parseInt(new String(response, 0, 2)),
                        Integer.parseInt(new String(response, 2, 2)),
                        Integer.parseInt(new String(response, 11, 2)),
                        response[9] == 0x31
                ),
                new BoxCounts(
                        Integer.parseInt(new String(response, 4, 2)),
                        Integer.parseInt(new String(response, 6, 2)),
                        Integer.parseInt(new String(response, 13, 2)),
                        response[10] == 0x31
                )
        ));
    }

    public Result<DeviceStatus> readStatus() throws IOException {
        byte[] response = transport.send(0x46, null, 2000);
        // Byte 1 is the error code; bytes 2 and 3 are passed, in that order, as the two status
        // values.
        return new Result<DeviceStatus>(HexUtils.toUnsignedInt(response[1]), new DeviceStatus(
                HexUtils.toUnsignedInt(response[2]),
                HexUtils.toUnsignedInt(response[3])
        ));
    }

    public void configureTransport() {
        // DeviceSearcher calls this before probing, giving two tries and an acknowledge timeout of
        // 200 instead of the defaults of three and 2000.
        transport.setRetries(2);
        transport.setTimeout(200);
    }
}
