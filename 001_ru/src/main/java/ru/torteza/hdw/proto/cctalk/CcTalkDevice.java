/*
 * Base for ccTalk peripherals on one serial port: it owns a CcTalkConnection and a DeviceInfo2
 * built on that connection, and sends the common requests whose replies are decoded as strings.
 * open opens the port and puts the configured address back on the connection, undoing the switch
 * to 0 that probe may make. It also maps coin result codes and state numbers to text from a
 * messages resource bundle, and parses three-character nominal values.
 */
package ru.torteza.hdw.proto.cctalk;

import java.io.IOException;
import java.util.ResourceBundle;

import org.slf4j.Logger;

import ru.torteza.hdw.proto.cctalk.credit.CreditEvent;
import ru.torteza.io.serial.SerialPort;

/**
 * Parent class of ccTalk devices.
 */
public class CcTalkDevice {

    protected final SerialPort port;
    protected final Logger logger;
    private final int address;

    protected final CcTalkConnection connection;
    private final DeviceInfo2 info;

    /**
     * Loaded once when the class initializes; if the bundle is missing, class initialization fails
     * instead of each lookup.
     */
    private final static ResourceBundle messages = ResourceBundle
            .getBundle(CcTalkDevice.class.getPackage().getName() + ".messages");

    public CcTalkDevice(final SerialPort port, final int address, final Logger logger) {

        if (port == null)
            throw new IllegalArgumentException("SerialPort");
        if (logger == null)
            throw new IllegalArgumentException("Logger");

        this.port = port;
        this.logger = logger;
        this.address = address;

        // The connection, the info object and any subclass share this one port and logger.
        connection = new CcTalkConnection(port, address, logger);

        info = new DeviceInfo2(connection, logger);
    }

    public void open() throws IOException {
        port.open();
        connection.setAddress(address);
    }

    /**
     * Returns false if the device answers at its configured address and true if it answers only at
     * address 0; if both tries fail, the second exception propagates.
     */
    public boolean probe() throws IOException {
        try {
            // One try with a short timeout keeps a missing device from taking three full-timeout
            // attempts.
            connection.configure(1, 350);
            resetDevice();
            return false;
        } catch (IOException ex) {
            // device is not responding in spite of its actual address, try
            // address 0
            connection.setAddress(0);
            resetDevice();
            return true;
        } finally {
            // Runs even when the fallback throws, so retries and timeout always return to their
            // defaults; the address stays 0 after the fallback until open sets it back.
            connection.resetDefaults();
        }
    }

    public void close() {
        port.close();
    }

    public void resetDevice() throws IOException {
        connection.send(0xfe);
    }

    public byte[] readBuffer() throws IOException {
        return connection.sendWithEcho(0xfd);
    }

    public String getProductCode() throws IOException {
        // new String(byte[]) decodes with the platform default charset.
        byte[] data = connection.send(0xf6);
        return new String(data);
    }

    public String getManufacturerId() throws IOException {
        byte[] data = connection.send(0xf5);
        return new String(data);
    }

    public String getBuildCode() throws IOException {
        byte[] data = connection.send(0xf4);
        return new String(data);
    }

    public String getEquipmentCategory() throws IOException {
        byte[] data = connection.send(0xc0);
        return new String(data);
    }

    public DeviceInfo2 getInfo() {
        return info;
    }

    public CcTalkConnection getConnection() {
        return connection;
    }

    public String describeCoinError(final CreditEvent status) {
        try {
            // Catching Throwable covers a missing key and also a null status, which returns
            // "Unknown status null".
            return messages.getString("coin.error." + status.getResultCode());
        } catch (Throwable ex) {
            return "Unknown status " + status;
        }
    }

    public String describeState(final int state) {
        try {
            return messages.getString("state." + state);
        } catch (Throwable ex) {
            return "Unknown state " + state;
        }
    }

    /**
     * Parses 3-digit nominal representation in ccTalk.
     */
    public int parseNominal(final String nominal) {
        if (nominal == null)
            throw new NullPointerException("Nominal is null");

        if (nominal.length() != 3)
            throw new IllegalArgumentException("Nominal must be 3 characters");

        // Plain digits are the value itself: "100" gives 100.
        if (nominal.matches("\\d{3}"))
            return Integer.parseInt(nominal);

        // K or M multiplier stands in place of the decimal point
        int multiplier = 0;
        // Without K or M the split yields one part, so parts[1] has no element to read.
        if (nominal.contains("K")) {
            multiplier = 1000;
        } else if (nominal.contains("M")) {
            multiplier = 1000000;
        }
        // The -1 limit keeps a trailing empty part, so "25K" splits into "25" and "" and parts[1]
        // exists.
        String[] parts = nominal.split("K|M", -1);
        int whole = 0;
        if (parts[0].length() > 0)
            whole = Integer.parseInt(parts[0]);
        int fraction = 0;
        if (parts[1].length() > 0)
            fraction = Integer.parseInt(parts[1]);
        // Multiplying before dividing keeps integer division from dropping the fraction. "1K5"
        // gives 1*1000 + 5*1000/10 = 1500, "K50" gives 0 + 50*1000/100 = 500, "25K" gives 25000 +
        // 0, and "1M5" gives 1500000.
        return whole * multiplier + fraction * multiplier / (int) Math.pow(10, parts[1].length());

    }

}
