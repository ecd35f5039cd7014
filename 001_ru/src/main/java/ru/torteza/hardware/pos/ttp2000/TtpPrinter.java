/*
 * Driver for the ttp2000 model built on AbstractPosPrinter. Printing and paper movement write
 * bytes directly on the kept port. State comes from a StatusReader and identity from a
 * DeviceIdReader, and both share that same port. Each info or state call is a fresh round trip to
 * the device.
 */
package ru.torteza.hardware.pos.ttp2000;

import java.io.IOException;

import org.slf4j.Logger;

import ru.torteza.hardware.pos.PosStatusProvider;
import ru.torteza.hardware.pos.generic.AbstractPosPrinter;
import ru.torteza.hdw.dev.printer.pos.DeviceInfoApi;
import ru.torteza.hdw.dev.printer.pos.PosPrinterSettings;
import ru.torteza.hdw.dev.printer.pos.PosPrinterState;
import ru.torteza.io.BidirectionPort;
import ru.torteza.io.ByteUtil;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.usb.UsbPort;

class TtpPrinter extends AbstractPosPrinter implements DeviceInfoApi {

    /**
     * Kept so the overrides can write raw commands; the superclass gets the same port.
     */
    private BidirectionPort port;
    private PosStatusProvider statusReader;
    private DeviceIdReader infoReader;

    public TtpPrinter(SerialPort port, PosPrinterSettings settings, Logger logger) {
        this(port, settings, "ttp2000", logger);
    }

    public TtpPrinter(UsbPort port, PosPrinterSettings settings, Logger logger) {
        this(port, settings, "ttp2000", logger);
    }

    /**
     * The serial and USB constructors lead here with the name "ttp2000", and the readers are
     * created once per printer.
     */
    public TtpPrinter(BidirectionPort port, PosPrinterSettings settings, String name, Logger logger) {
        super(port, settings, name, logger);
        this.port = port;
        statusReader = new StatusReader(port, logger);
        infoReader = new DeviceIdReader(port);
    }

    /**
     * The superclass prints the text first. The same ESC 0x70 pair is also sent after every
     * eject.
     */
    @Override
    public void print(String cp) throws IOException {
        super.print(cp);
        port.write((byte) 27, (byte)0x70);
    }

    @Override
    public void scroll(int lines) throws IOException {
        // Writes one newline per line, so a count of zero or less writes nothing.
        for (int i = 0; i < lines; i++) {
            port.write("\n".getBytes());
        }
    }

    @Override
    public void eject(int lines) throws IOException {
        // The line count is converted to a single byte by ByteUtil.toByte before sending.
        port.write((byte) 27, /* ff */(byte)12, ByteUtil.toByte(lines));
        port.write((byte) 27, (byte)0x70);
    }

    @Override
    public PosPrinterState getState() throws IOException {
        return statusReader.readState();
    }

    @Override
    public DeviceInfoApi getInfoApi() {
        return this;
    }

    @Override
    public int getDeviceId() {
        return 0;
    }

    /**
     * getVendor and getModel each send their own device-id query, so reading both costs two
     * exchanges.
     */
    @Override
    public String getVendor() throws IOException {
        return infoReader.readDeviceId().getManufacturer();
    }

    @Override
    public String getModel() throws IOException {
        return infoReader.readDeviceId().getModel();
    }

    @Override
    public String getFirmware() throws IOException {
        return infoReader.readFirmware();
    }
}
