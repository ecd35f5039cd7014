/*
 * Turns reader operations into exchanges over a FrameTransport and decodes their payloads. These
 * are firmware version (0x72), setting power (0x76), getting power (0x77) and tag memory read
 * (0x81). A one-byte read reply is an error code looked up in the package's messages bundle; a
 * longer one is split into EPC and data.
 */
package ru.torteza.hardware.rfid.yr903;

import java.io.IOException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.slf4j.Logger;

import ru.torteza.hdw.base.ConnectorHolder;
import ru.torteza.io.ByteUtil;
import ru.torteza.io.serial.SerialPort;

class ReaderCommands extends ConnectorHolder<FrameTransport> {

    private final static ResourceBundle messages = ResourceBundle.getBundle(
            ReaderCommands.class.getPackage().getName() + ".messages");

    public ReaderCommands(SerialPort port, Logger log) {
        super(new FrameTransport(port, log), log);
    }

    public String getFirmwareVersion() throws IOException {
        byte[] response = connector.exchange(0x72);
        // The first two payload bytes form the version, so 0x01 and 0x03 give "1.3".
        return String.format("%d.%d", response[0], response[1]);
    }

    public int setPower(final int p) throws IOException {
        byte[] resonse = connector.exchange(0x76, ByteUtil.toBytes(p));
        return ByteUtil.toUnsignedInt(resonse[0]);
    }

    public int[] getPower() throws IOException {
        byte[] response = connector.exchange(0x77);
        return ByteUtil.toIntArray(response);
    }
    
    public ReadResult<CardData> readCard(CardDataRequest req) throws IOException {
        byte[] response = connector.exchange(0x81, ByteUtil.toBytes(req.getMemoryBank(), req.getAddress(), req.getWordCount()));
        // A one-byte payload carries only a status code, not tag data.
        if (response.length == 1 ) {
            int code = ByteUtil.toUnsignedInt(response[0]);
            return new ReadResult<>(code, describeError(code));
        } else {
            // Both slices are measured from the end of the payload. With 6 words dataLen is 12, so
            // a 35-byte payload gives an EPC of bytes 5 to 17 and data of bytes 20 to 31.
            int dataLen = req.getWordCount() * 2;
            byte[] epc = ByteUtil.copyRange(response, 5, response.length - dataLen - 10);
            byte[] data = ByteUtil.copyRange(response, response.length - dataLen - 3, dataLen);
            return new ReadResult<>(new CardData(epc, data));
        }
    }

    private static final String describeError(int code){
        try {
            // Code 31 becomes the key error.0x1f; a key absent from the bundle yields "?".
            return messages.getString(String.format("error.0x%02x", code));
        } catch(MissingResourceException e){
            return "?";
        }
    }
}
