/*
 * Turns a printer configuration, given as a properties file or an in-memory Properties object,
 * into a PrinterAccess. The "class" key picks the branch. "ipp" builds an IppPrinterDriver
 * directly, and "stub" builds a fixed POS printer over NormalApi. "pos" and "kkm" also need a
 * "type" key, which names a factory in one of two maps loaded once when the class initialises. POS
 * drivers are created for a serial, USB or parallel port chosen by the port's type, and KKM
 * drivers are created for a serial port or a network host. Both kinds are then wrapped in a
 * ThreadedPrinter with a DeviceId. Configuration and creation failures are reported as
 * CreatingException.
 */
package ru.torteza.hdw.dev.printer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Properties;

import org.slf4j.Logger;

import ru.ralriro.model.hardware.DeviceId;
import ru.torteza.hardware.lookup.DeviceFactoryMap;
import ru.torteza.hardware.pos.stub.NormalApi;
import ru.torteza.hdw.ArgumentValidator;
import ru.torteza.hdw.CreatingException;
import ru.torteza.hdw.dev.printer.driver.PrinterAccess;
import ru.torteza.hdw.dev.printer.driver.ThreadedPrinter;
import ru.torteza.hdw.dev.printer.ipp.IppPrinterDriver;
import ru.torteza.hdw.dev.printer.ipp.PrintOptions;
import ru.torteza.hdw.dev.printer.kkm.AbstractKkmPrinter;
import ru.torteza.hdw.dev.printer.kkm.KkmFactory;
import ru.torteza.hdw.dev.printer.kkm.KkmPrtOptions;
import ru.torteza.hdw.dev.printer.pos.PosPrinterApi;
import ru.torteza.hdw.dev.printer.pos.PosPrinterDescriptor;
import ru.torteza.hdw.dev.printer.pos.PosPrinterDevice;
import ru.torteza.hdw.dev.printer.pos.PosPrinterEncoding;
import ru.torteza.hdw.dev.printer.pos.PosPrinterFactory;
import ru.torteza.hdw.dev.printer.pos.PosPrinterSettings;
import ru.torteza.io.Port;
import ru.torteza.io.PortFactory;
import ru.torteza.io.PortType;
import ru.torteza.io.WrongPortFormatException;
import ru.torteza.io.parallel.ParallelPort;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.usb.UsbPort;

/**
 * Builds printer access objects from configuration: each driver runs on its own ThreadedPrinter.
 */
public final class PrinterFactory extends ArgumentValidator {

    /**
     * POS factories keyed by alias, which is the "type" property value. The map is loaded once at
     * class initialisation and shared by findPosDescriptor and getPosFactory.
     */
    private static final DeviceFactoryMap<PosPrinterFactory> posFactories = DeviceFactoryMap.Loader.load(PosPrinterFactory.class);
    /**
     * KKM factories keyed by alias. They are looked up only in createKkmPrinterForPort.
     */
    private static final DeviceFactoryMap<KkmFactory> kkmFactories = DeviceFactoryMap.Loader.load(KkmFactory.class);

    /**
     * The stream is closed by try-with-resources whether or not loading succeeds. An IOException
     * from opening or reading the file is wrapped in a CreatingException.
     */
    public static PrinterAccess createFromFile(File file, Logger logger) throws CreatingException {
        try (InputStream inputStream = new FileInputStream(file)) {
            Properties properties = new Properties();
            properties.load(inputStream);
            return createFromProperties(properties, logger);
        } catch (IOException ex) {
            throw new CreatingException(ex);
        }
    }

    /**
     * A missing key yields the default, but a present value is trimmed and must parse. For
     * example, " 42 " gives 42, while "" or "abc" throws a CreatingException naming the key rather
     * than falling back to the default.
     */
    private static int getIntProperty(Properties properties, String key, int defaultValue) throws CreatingException {
        String value = properties.getProperty(key);
        if (value == null)
            return defaultValue;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException ex) {
            throw new CreatingException("Not a number for key=" + key, ex);
        }
    }

    public static PrinterAccess createFromProperties(Properties properties, Logger logger) throws CreatingException {
        // A missing key becomes "" and surrounding whitespace is trimmed, so a blank value fails
        // the same way as an absent one.
        String printerClass = properties.getProperty("class", "").trim();
        if (printerClass.isEmpty()) {
            throw new CreatingException("Printer class is not set");
        }
        // Here "name" is used as the printer address. Font size defaults to 9 and scroll to 0.
        // font-name has no default and may be null.
        if ("ipp".equals(printerClass)) {
            String address = properties.getProperty("name", "").trim();
            int fontSize = getIntProperty(properties, "font-size", 9);
            String fontName = properties.getProperty("font-name");
            int lineScrolling = getIntProperty(properties, "scroll", 0);
            return PrinterFactory.createIppPrinter(address, new PrintOptions(fontSize, fontName, lineScrolling), logger);
        }
        // Every other key is ignored. The settings are fixed: width 80, code page string "866",
        // and DeviceId type 0 with alias "normal-stub".
        if ("stub".equals(printerClass)) {
            PosPrinterSettings posSettings = new PosPrinterSettings(1, 80, 0, 0, 0, 0, false, "866", false);
            PosPrinterDevice posPrinterDriver = new PosPrinterDevice("normal-stub", new NormalApi(), posSettings, logger);
            return new ThreadedPrinter(posPrinterDriver, new DeviceId(0, "normal-stub"), logger);
        }
        // This check runs before the pos and kkm tests. An unrecognised class with no "type" key
        // is therefore reported as "Printer type is not set", not as a wrong class.
        String printerType = properties.getProperty("type", "").trim();
        if (printerType.isEmpty()) {
            throw new CreatingException("Printer type is not set");
        }
        if ("pos".equals(printerClass)) {
            String port = properties.getProperty("port", "").trim();
            if (port.isEmpty()) {
                throw new CreatingException("Port is not set");
            }
            // The descriptor is looked up before the port is parsed. Its defaults fill
            // left_margin, width and scroll when those keys are absent.
            PosPrinterDescriptor posDescriptor = findPosDescriptor(printerType);
            if (posDescriptor == null) {
                throw new CreatingException("Pos printer descriptor is not found");
            }
            try {
                Port printerPort = PortFactory.createPort(port);
                // Boolean.parseBoolean is true only for "true" in any case. An absent
                // use_pne_sensor counts as true, while any other text, such as "yes", counts as
                // false. The "encode" value is not trimmed.
                PosPrinterSettings posSettings = new PosPrinterSettings(
                    getIntProperty(properties, "left_margin", posDescriptor.getDefLeftMargin()),
                    getIntProperty(properties, "width", posDescriptor.getDefWidth()),
                    getIntProperty(properties, "scroll", posDescriptor.getDefScroll()),
                    getIntProperty(properties, "font", 0),
                    getIntProperty(properties, "spacing", 0),
                    getIntProperty(properties, "eject", 0),
                    Boolean.parseBoolean(properties.getProperty("use_pne_sensor", "true").trim()),
                    properties.getProperty("encode", PosPrinterEncoding.getEncoding()),
                    false
                );
                // The port string is parsed by PortFactory. A malformed string raises
                // WrongPortFormatException, which is wrapped below.
                return PrinterFactory.createPosPrinterForPort(printerType, printerPort, posSettings, logger);
            } catch (WrongPortFormatException ex) {
                throw new CreatingException(ex);
            }
        }
        // "port" takes precedence over "url". When both are empty, control falls through to the
        // wrong-class exception at the end. Width defaults to 30.
        if ("kkm".equals(printerClass)) {
            String port = properties.getProperty("port", "").trim();
            String url = properties.getProperty("url", "").trim();
            int width = getIntProperty(properties, "width", 30);
            int lineScrolling = getIntProperty(properties, "scroll", 0);
            int pneAction = getIntProperty(properties, "pne_action", 0);
            KkmPrtOptions prtOptions = new KkmPrtOptions(false, width, lineScrolling, 0, pneAction);
            // -1 stands for "not set" and becomes null, so an explicit printer.type of -1 behaves
            // the same as leaving it out.
            int ptypeNo = getIntProperty(properties, "printer.type", -1);
            Integer ptype = (ptypeNo == -1) ? null : ptypeNo;
            try {
                if (!port.isEmpty()) {
                    // This is the serial path, so no host or host port is passed. Only this path
                    // forwards ptype.
                    return PrinterFactory.createKkmPrinterForPort(printerType, PortFactory.createSerialPort(port), null, null, prtOptions, ptype, logger);
                }
                if (!url.isEmpty()) {
                    try {
                        URI u = new URI(url);
                        // URI.getPort returns -1 when the URL has no port, and that becomes null.
                        // A URL ending in ":5555" passes 5555. The network path does not pass
                        // ptype on.
                        return PrinterFactory.createKkmPrinter(printerType, u.getHost(), u.getPort() >= 0 ? u.getPort() : null, prtOptions, logger);
                    } catch (URISyntaxException ex) {
                        throw new CreatingException(ex);
                    }
                }
            } catch (WrongPortFormatException ex) {
                throw new CreatingException(ex);
            }
        }
        // Reached for unknown classes that have a "type" key, and for kkm with neither port nor
        // url.
        throw new CreatingException("Wrong printer class: " + printerClass);
    }

    /**
     * Dispatches on the port's declared type. Serial and USB ports get their own creators, and
     * every other type is cast to ParallelPort.
     */
    public static PrinterAccess createPosPrinterForPort(String factoryAlias, Port port, PosPrinterSettings posSettings, Logger logger) throws CreatingException {
        if (port.getType() == PortType.SerialPort) {
            return createPosPrinter(factoryAlias, (SerialPort) port, posSettings, logger);
        }
        if (port.getType() == PortType.UsbPort) {
            return createPosPrinterUsb(factoryAlias, (UsbPort) port, posSettings, logger);
        }
        return createPosPrinterParallel(factoryAlias, (ParallelPort) port, posSettings, logger);
    }

    /**
     * Network entry point. It passes no serial port and no printer type, so the host branch of
     * createKkmPrinterForPort is taken when address is non-null.
     */
    public static PrinterAccess createKkmPrinter(String factoryAlias, String address, Integer port, KkmPrtOptions prtOptions, Logger logger) throws CreatingException {
        return createKkmPrinterForPort(factoryAlias, null , address, port, prtOptions, null, logger);
    }

    private static PrinterAccess createKkmPrinterForPort(String factoryAlias, SerialPort port, String address, Integer hostPort, KkmPrtOptions prtOptions, Integer printerType, Logger logger) throws CreatingException {
        requireAll(factoryAlias, port, address, logger);
        // Options are required because they feed both the DeviceId type and the driver.
        if (prtOptions == null)
            throw new CreatingException("KkmPrtOptions is null");
        // Everything below, including the CreatingExceptions thrown inside, is caught as Throwable
        // and wrapped again. Callers may therefore see a CreatingException whose cause is another
        // CreatingException.
        try {
            KkmFactory factory = kkmFactories.getFactory(factoryAlias);
            if (factory == null)
                throw new CreatingException("Factory for '" + factoryAlias + "' is not found");
            // The DeviceId type is 0 in printer mode and 2 otherwise. The POS creators always use
            // 0.
            int type = prtOptions.isPrinterMode() ? 0 : 2;
            DeviceId id = new DeviceId(type, factoryAlias);
            AbstractKkmPrinter kprinterDriver;
            // When both a serial port and an address are given, the serial port wins.
            if (port != null) {
                kprinterDriver = factory.create(port, prtOptions, printerType, logger);
            } else if (address != null) {
                kprinterDriver = factory.create(address, hostPort, prtOptions, printerType, logger);
            } else {
                throw new CreatingException("Please set serial port or host options");
            }
            return new ThreadedPrinter(kprinterDriver, id, logger);
        } catch (Throwable ex) {
            throw new CreatingException(ex);
        }
    }

    /**
     * The factory builds the API for a serial port, then the API is wrapped in a PosPrinterDevice
     * and a ThreadedPrinter. An unknown alias, a null API or any thrown error all end as a
     * CreatingException.
     */
    public static PrinterAccess createPosPrinter(String factoryAlias, SerialPort port, PosPrinterSettings posSettings, Logger logger) throws CreatingException {
        try {
            PosPrinterApi api = getPosFactory(factoryAlias).createApi(port, posSettings, logger);
            // A null API is taken to mean that this factory cannot drive a serial port.
            requireApi(api);
            PosPrinterDevice posPrinterDriver = new PosPrinterDevice(factoryAlias, api, posSettings, logger);
            return new ThreadedPrinter(posPrinterDriver, new DeviceId(0, factoryAlias), logger);
        } catch (Throwable ex) {
            throw new CreatingException(ex);
        }
    }

    /**
     * Same sequence as createPosPrinter, but the factory is asked for an API over a USB port.
     */
    public static PrinterAccess createPosPrinterUsb(String factoryAlias, UsbPort usbPort, PosPrinterSettings posSettings, Logger logger) throws CreatingException {
        try {
            PosPrinterApi api = getPosFactory(factoryAlias).createApi(usbPort, posSettings, logger);
            requireApi(api);
            PosPrinterDevice posPrinterDriver = new PosPrinterDevice(factoryAlias, api, posSettings, logger);
            return new ThreadedPrinter(posPrinterDriver, new DeviceId(0, factoryAlias), logger);
        } catch (Throwable ex) {
            throw new CreatingException(ex);
        }
    }

    /**
     * Same sequence as createPosPrinter, but the factory is asked for an API over a parallel port.
     */
    public static PrinterAccess createPosPrinterParallel(String factoryAlias, ParallelPort parallelPort, PosPrinterSettings posSettings, Logger logger) throws CreatingException {
        try {
            PosPrinterApi api = getPosFactory(factoryAlias).createApi(parallelPort, posSettings, logger);
            requireApi(api);
            PosPrinterDevice posPrinterDriver = new PosPrinterDevice(factoryAlias, api, posSettings, logger);
            return new ThreadedPrinter(posPrinterDriver, new DeviceId(0, factoryAlias), logger);
        } catch (Throwable ex) {
            throw new CreatingException(ex);
        }
    }

    /**
     * No validation and no ThreadedPrinter. The IPP driver is returned as the PrinterAccess
     * itself, and nothing here throws CreatingException.
     */
    public static PrinterAccess createIppPrinter(String printerAlias, PrintOptions options, Logger logger) {
        return new IppPrinterDriver(printerAlias, options, logger);
    }

    /**
     * Returns null for an unknown alias, unlike getPosFactory, which throws.
     */
    public static PosPrinterDescriptor findPosDescriptor(String alias) {
        PosPrinterFactory posPrinterFactory = posFactories.getFactory(alias);
        return (posPrinterFactory != null) ? posPrinterFactory.getDescriptor() : null;
    }

    /**
     * Throws instead of returning null, so the POS creators fail with a message naming the alias.
     */
    public static PosPrinterFactory getPosFactory(String alias) throws CreatingException {
        PosPrinterFactory posPrinterFactory = posFactories.getFactory(alias);
        if (posPrinterFactory == null) {
            throw new CreatingException("Factory for '" + alias + "' is not found");
        }
        return posPrinterFactory;
    }

    private static void requireApi(PosPrinterApi api) throws CreatingException {
        if (api == null) {
            throw new CreatingException("Pos printer api not available for this port type");
        }
    }
}
