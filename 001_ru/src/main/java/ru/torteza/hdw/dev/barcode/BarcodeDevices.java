/*
 * Builds barcode device hosts through three entry points: a configuration object, a properties
 * file or a Properties object. Each path resolves a factory by type name from a map loaded once at
 * class initialisation, builds BarcodeOptions and a converter, and asks the factory for a host. It
 * can then attach an IdentifierBarcodeListener so scans also reach IdentifierNotifier. The paths
 * differ in their checks: createDevice wraps every failure from the factory, while
 * createFromProperties wraps only port format errors and lets other runtime errors through.
 */
package ru.torteza.hdw.dev.barcode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;

import ru.torteza.hardware.lookup.DeviceFactoryMap;
import ru.torteza.hdw.ArgumentValidator;
import ru.torteza.hdw.CreatingException;
import ru.torteza.io.PortFactory;
import ru.torteza.io.WrongPortFormatException;

public final class BarcodeDevices extends ArgumentValidator {

    /**
     * Filled once when the class initialises; if loading throws, the class fails to initialise and
     * no method here can be used.
     */
    private static final DeviceFactoryMap<BarcodeDeviceFactory> factories;

    static {
        factories = DeviceFactoryMap.Loader.load(BarcodeDeviceFactory.class);
    }

    /**
     * Arguments are evaluated left to right, so a malformed port string is reported before an
     * unknown converter name. The converter's CreatingException propagates directly, not wrapped,
     * since only WrongPortFormatException is caught.
     */
    public static BarcodeDeviceHost createFromConfiguration(BarcodeConfiguration configuration, int number, final Logger log) throws CreatingException {

        try {
            return createDevice(configuration.getType(),
                    number,
                    PortFactory.createSerialPort(configuration.getPort()),
                    new BarcodeOptions(
                            configuration.getStop(),
                            configuration.getIgnoreDuplicates()),
                    BarcodeConverters.createConverter(configuration.getConverter()),
                    configuration.isAttachToCore(), log);
        } catch (WrongPortFormatException ex) {
            throw new CreatingException(ex);
        }
    }

    public static BarcodeDeviceHost createDevice(String type,
                                             int number,
                                             ru.torteza.io.serial.SerialPort port,
                                             final BarcodeOptions options,
                                             final BarcodeConverter converter,
                                             final boolean attachToCore,
                                             final Logger log) throws CreatingException {

        requireType(type);


        // Accepts 0 to 20 here; createFromProperties accepts 0 to 2.
        if (number < 0 || number > 20) {
            throw new CreatingException("Number must be in range [0..20]");
        }

        // Catching Throwable means a CreatingException from findFactory, and even an Error,
        // reaches the caller wrapped in a new CreatingException, with the original as its cause.
        try {

            BarcodeDeviceHost host = findFactory(type).create(port, number, options, converter, log);
            // The attached listener forwards every non-empty delivered barcode to
            // IdentifierNotifier, in addition to any listeners added later.
            if (attachToCore) {
                host.getSource().addListener(new IdentifierBarcodeListener());
            }

            return host;

        } catch (Throwable ex) {
            throw new CreatingException(ex);
        }
    }

    /**
     * try-with-resources closes the file whether loading succeeds or not; read failures become
     * CreatingException, and all key validation is left to createFromProperties.
     */
    public static BarcodeDeviceHost createFromFile(File configFile,
                                                   int number,
                                                   final Logger log) throws CreatingException {
        try(InputStream is = new FileInputStream(configFile)) {
            Properties properties = new Properties();
            properties.load(is);
            return createFromProperties(properties, number, log);
        } catch (IOException ex) {
            throw new CreatingException(ex);
        }
    }

    /**
     * Checks run in this order: type present, driver active, number in range, factory found. For
     * example, active=false with a valid type fails with "Driver is not active" before the number
     * is looked at.
     */
    public static BarcodeDeviceHost createFromProperties(final Properties properties,
                                                         final int number, final Logger log) throws CreatingException {

        final String key = "type";
        String type = properties.getProperty(key);

        if (type == null || type.isEmpty()) {
            throw new CreatingException("Property '" + key + "' is not found or empty");
        }


        // A missing "active" key counts as active; any value other than "true", in any letter
        // case, disables the driver.
        if (!isActive(properties)) {
            throw new CreatingException("Driver is not active");
        }

        // Numbers 0 to 2, one per barcode*.properties file the daemon reads.
        if (number < 0 || number > 2) {
            throw new CreatingException("Number must be in range [0..2]");
        }

        // Trimming happens after the emptiness check, so a type of only spaces passes that check
        // and is looked up as the empty string.
        type = type.trim();
        BarcodeDeviceFactory factory = findFactory(type);

        BarcodeDeviceHost host = null;

        // Options and converter are parsed before any device is built, so a bad ignore-duplicates
        // value or converter name fails without opening a port.
        BarcodeOptions options = parseOptions(properties);
        BarcodeConverter converter = BarcodeConverters.createConverter(properties.getProperty("converter"));

        // Unlike "active", this flag is compared case-sensitively: "TRUE" or "yes" leave the
        // listener off, while a missing key turns it on.
        String attachToBarcodeCore = properties.getProperty("attach-to-reader-core", "true");

        try {
            String device = properties.getProperty("device");

            // A non-empty "device" value selects the HID path, and "port" is then not read at all.
            if (device != null && !device.isEmpty()) {
                // an unreadable HID device gets a stub that reports the failure
                if (new File(device).canRead()) {
                    host = factory.createHidScanner(device, number, options, converter, log);
                } else {
                    // The stub still gets the identifier listener below; its thread only logs and
                    // marks the device with a creation error when run.
                    host = new StubBarcodeDevice("failure-stub", number, options, converter, log);
                }
            } else {
                // Only WrongPortFormatException from here is converted; other runtime failures
                // from the factory propagate as they are.
                host = factory.create(PortFactory.createSerialPort(properties.getProperty("port")), number, options, converter, log);
            }

            if ("true".equals(attachToBarcodeCore)) {
                host.getSource().addListener(new IdentifierBarcodeListener());
            }

        } catch (WrongPortFormatException ex) {
            throw new CreatingException(ex);
        }

        return host;
    }

    /**
     * Used by both createDevice and createFromProperties; a type with no registered factory
     * becomes a CreatingException instead of a null.
     */
    private static BarcodeDeviceFactory findFactory(String type) throws CreatingException {
        BarcodeDeviceFactory factory = factories.getFactory(type);

        if (factory == null) {
            throw new CreatingException("Can't find device factory");
        }
        return factory;
    }

    private static boolean isActive(Properties properties) {
        return "true".equalsIgnoreCase(properties.getProperty("active", "true"));
    }

    /**
     * A missing or empty "stop" becomes a newline, and only the first character of the value is
     * kept, e.g. ";x" gives ';'. "ignore-duplicates" defaults to "0", is trimmed, and must lie in
     * -1..30000.
     */
    private static BarcodeOptions parseOptions(Properties properties) throws CreatingException {
        String sStop = properties.getProperty("stop");
        String sIgnoreDuplicates = properties.getProperty("ignore-duplicates", "0").trim();

        if (sStop == null || sStop.isEmpty()) {
            sStop = "\n";
        }

        try {
            int ignoreDuplicates = Integer.parseInt(sIgnoreDuplicates);

            // This CreatingException is thrown inside the try but is not a NumberFormatException,
            // so it passes through the catch below unchanged.
            if (ignoreDuplicates < -1 || ignoreDuplicates > 30000) {
                throw new CreatingException("Ignore-duplicates must be in range [-1,30000]");
            }

            return new BarcodeOptions(sStop.charAt(0),
                    ignoreDuplicates);

        } catch (NumberFormatException ex) {
            throw new CreatingException("Can't parse 'ignore-duplicates'", ex);
        }
    }
}
