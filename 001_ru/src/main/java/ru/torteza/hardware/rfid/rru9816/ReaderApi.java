/*
 * Typed command layer over Transport with the reader address fixed at 0. Each method sends one
 * command code through transact and wraps the answer in a Response2 that carries either parsed
 * data or the device result code. I/O and framing errors propagate as IOException.
 */
package ru.torteza.hardware.rfid.rru9816;

import java.io.IOException;
import java.util.ResourceBundle;

import org.slf4j.Logger;

import ru.torteza.hdw.base.ConnectorHolder;
import ru.torteza.io.ByteUtil;
import ru.torteza.io.serial.SerialPort;

class ReaderApi extends ConnectorHolder<Transport> {
    private static final ResourceBundle MESSAGES;

    static {
        // Loaded once at class initialisation from the package's "messages" bundle. If the bundle
        // is missing, getBundle throws MissingResourceException and the class fails to initialise.
        MESSAGES = ResourceBundle.getBundle(ReaderApi.class.getPackage().getName() + ".messages");
    }

    public ReaderApi(SerialPort port, Logger logger) {
        super(new Transport(port, 0, logger), logger);
    }

    /**
     * Sends command 0x21. The version is the first two data bytes joined by a dot as signed
     * values, e.g. 0x02 and 0x05 give "2.5". Bytes 2 and 6 are read as unsigned, so a successful
     * reply needs at least 7 data bytes.
     */
    public Response2<ReaderInfo> getReaderInfo() throws IOException {
        final TransportAnswer answer = connector.transact(0x21, null);
        if (!answer.isSuccess()) {
            return new Response2<ReaderInfo>("getReaderInfo", answer.getResultCode());
        } else {
            final byte[] data = answer.getData();
            return new Response2<ReaderInfo>("getReaderInfo",
                    new ReaderInfo(data[0] + "." + data[1], ByteUtil.toUnsignedInt(data[2]), ByteUtil.toUnsignedInt(data[6])));
        }
    }

    /**
     * The range is checked before any I/O. The power is sent as one data byte, e.g. 15 becomes
     * 0x0F.
     */
    public Response2<Void> setRfPower(int power) throws IOException {
        if (power < 0 || power > 30) {
            throw new IllegalArgumentException("Power must be in range [0..30]");
        }

        final TransportAnswer answer = connector.transact(0x2F, ByteUtil.toBytes(new int[]{power}));
        return new Response2<Void>("setRfPower", answer.getResultCode());
    }

    /**
     * Sends command 0x0F and logs the raw answer at debug level.
     */
    public Response2<TagData> singleTagInventory() throws IOException {
        final TransportAnswer answer = connector.transact(0x0F, null);
        logger.debug("{}", answer);
        // Only a failure with no data returns just the result code. A non-zero result code that
        // comes with data is still parsed below.
        if (!answer.isSuccess() && answer.getData().length == 0) {
            return new Response2<TagData>("singleTagInventory", answer.getResultCode());
        }

        final byte[] data = answer.getData();

        // data[1] == 0 means no tag and gives code 0 with no data. Otherwise data[2] is the tag
        // length and the tag starts at data[3], e.g. data {x, 1, 4, a, b, c, d} yields the four
        // bytes a, b, c, d.
        if (data[1] == 0) {
            //Not found
            return new Response2<TagData>("singleTagInventory", 0);
        } else {
            final byte length = data[2];
            return new Response2<TagData>("singleTagInventory", new TagData(ByteUtil.copyRange(data, 3, length)));
        }
    }
}
