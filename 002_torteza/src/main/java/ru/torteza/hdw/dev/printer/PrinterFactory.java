/*
 * Builds PrintSpoolerDriver instances from printer configuration, dispatching on the class string
 * "ipp", "pos" or "kkm". IPP drivers are constructed directly. POS and KKM drivers are found by
 * reflection: a class name is built from the type string, loaded with Class.forName and created
 * through a public constructor with a fixed signature. The result is then wrapped in a
 * DefaultPrintSpoolerDriver with a DeviceId. Any Throwable raised inside these reflective blocks,
 * including failed casts and constructor exceptions, is rethrown as CreatingException. POS printer
 * descriptors are also built here, from parameter properties read through BaseFactory helpers.
 */
package ru.torteza.hdw.dev.printer;

import java.util.Properties;

import org.apache.log4j.Logger;

import ru.torteza.hdw.BaseFactory;
import ru.torteza.hdw.CreatingException;
import ru.ralriro.model.hardware.DeviceId;
import ru.torteza.hdw.dev.printer.ipp.IppPrintSpoolerDriver;
import ru.torteza.hdw.dev.printer.ipp.IppPrtConfiguration;
import ru.torteza.hdw.dev.printer.ipp.IppPrtOptions;
import ru.torteza.hdw.dev.printer.kkm.KkmPrinter;
import ru.torteza.hdw.dev.printer.kkm.KkmPrtConfiguration;
import ru.torteza.hdw.dev.printer.kkm.KkmPrtOptions;
import ru.torteza.hdw.dev.printer.pos.PosPrinter;
import ru.torteza.hdw.dev.printer.pos.PosPrinterApi;
import ru.torteza.hdw.dev.printer.pos.PosPrinterDescriptor;
import ru.torteza.hdw.dev.printer.pos.PosPrtConfiguration;
import ru.torteza.hdw.dev.printer.pos.PosPrtOptions;
import ru.torteza.hdw.dev.printer.pos.fonts.FontDescriptor;
import ru.torteza.hdw.dev.printer.spooler.DefaultPrintSpoolerDriver;
import ru.torteza.hdw.dev.printer.spooler.PrintSpoolerDriver;
import ru.torteza.io.Port;
import ru.torteza.io.PortType;
import ru.torteza.io.parallel.ParallelPort;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.usb.UsbPort;

public final class PrinterFactory extends BaseFactory {

    /**
     * creatDriver matches these values against PrtConfiguration.getPrtClass with case-sensitive
     * equals, so "IPP" is reported as an unknown type.
     */
    public static final String PRINTER_TYPE_IPP = "ipp";
    public static final String PRINTER_TYPE_POS = "pos";
    public static final String PRINTER_TYPE_KKM = "kkm";

    /**
     * Only static methods are used, and the private constructor prevents instances.
     */
    private PrinterFactory() {
    }

    /**
     * Only the sub-configuration matching prtClass is read, so the others may be null. A null
     * prtClass reaches the else branch, because the constants are the receivers of equals, and
     * gives CreatingException "Unknown printer type: null". A matching class whose
     * sub-configuration is null throws NullPointerException instead.
     */
    public static PrintSpoolerDriver creatDriver(PrtConfiguration conf, Logger log)
            throws CreatingException {
        PrintSpoolerDriver psd;
        String prtClass = conf.getPrtClass();
        if (PRINTER_TYPE_IPP.equals(prtClass)) {
            IppPrtConfiguration ic = conf.getIppPrtConfiguration();
            psd = createIppDriver(ic.getName(), ic.getOptions(), log);
        } else if (PRINTER_TYPE_POS.equals(prtClass)) {
            PosPrtConfiguration pc = conf.getPosPrtConfiguration();
            psd = createPosDriver(pc.getType(), pc.getPort(), pc.getOptions(), log);
        } else if (PRINTER_TYPE_KKM.equals(prtClass)) {
            KkmPrtConfiguration pc = conf.getKkmPrtConfiguration();
            psd = createKkmDriver(pc.getType(), pc.getPort(), pc.getOptions(), log);
        } else {
            throw new CreatingException("Unknown printer type: " + conf.getPrtClass());
        }
        return psd;
    }

    /**
     * Serial and USB ports are matched explicitly, and any other port type is cast to ParallelPort
     * and sent to the parallel variant. A null port throws NullPointerException on getType.
     */
    public static PrintSpoolerDriver createPosDriver(String type, Port port, PosPrtOptions opt, Logger log)
            throws CreatingException {
        if (port.getType() == PortType.SerialPort) {
            return createSerialPosDriver(type, (SerialPort) port, opt, log);
        } else if (port.getType() == PortType.UsbPort) {
            return createUsbPosDriver(type, (UsbPort) port, opt, log);
        } else {
            return createLptPosDriver(type, (ParallelPort) port, opt, log);
        }
    }

    /**
     * Builds a POS driver around a fixed stub Api class loaded by name through its no-argument
     * constructor. It uses hard-coded options and the name "failure-stub" for both the PosPrinter
     * and its DeviceId.
     */
    public static PrintSpoolerDriver createFailureDriver(Logger log)
            throws CreatingException {
        String pkg = "ru.torteza.hardware.pos.stub.failure.Api";
        try {
            Class cl = Class.forName(pkg);
            PosPrinterApi cr = (PosPrinterApi) cl.getConstructor().newInstance();
            PosPrtOptions opt = new PosPrtOptions(1, 80, 0, 0, 0, 0, false, "866", false);
            PosPrinter pp = new PosPrinter("failure-stub", cr, opt, log);
            return new DefaultPrintSpoolerDriver(pp, new DeviceId((short) 0, "failure-stub", (short) 0), log);
        } catch (ClassNotFoundException ex) {
            throw new CreatingException(ex);
        } catch (Throwable ex) {
            throw new CreatingException(ex);
        }
    }

    public static PrintSpoolerDriver createKkmDriver(String type, SerialPort port, KkmPrtOptions opt, Logger log)
            throws CreatingException {
        // check runs on type, port and log first. A null opt is then rejected with
        // NullPointerException rather than CreatingException, since both steps happen before the
        // try block.
        check(type, port, log);
        if (opt == null)
            throw new NullPointerException("KkmPrtOptions is null");
        // Type "Abc" gives "ru.torteza.hardware.kkm.abc.driver.Api"; the class needs a public
        // constructor taking exactly (SerialPort, KkmPrtOptions, DeviceId, Logger) and must be a
        // KkmPrinter.
        String pkg = "ru.torteza.hardware.kkm." + type.toLowerCase() + ".driver.Api";
        try {
            Class cl = Class.forName(pkg);
            // Printer mode selects device class 0, otherwise 2. The same DeviceId instance is
            // handed to the printer constructor and to the wrapping driver.
            short dc = opt.isPrinterMode() ? (short) 0 : (short) 2;
            DeviceId deviceId = new DeviceId(dc, type, (short) 0);
            KkmPrinter kp = (KkmPrinter) cl.getConstructor(SerialPort.class, KkmPrtOptions.class, DeviceId.class, Logger.class)
                    .newInstance(port, opt, deviceId, log);
            return new DefaultPrintSpoolerDriver(kp, deviceId, log);
        } catch (ClassNotFoundException ex) {
            throw new CreatingException(ex);
        } catch (Throwable ex) {
            throw new CreatingException(ex);
        }
    }

    public static PrintSpoolerDriver createSerialPosDriver(String type, SerialPort port, PosPrtOptions opt, Logger log)
            throws CreatingException {
        // Type "Abc" maps to "ru.torteza.hardware.pos.abc.Api"; a null type throws
        // NullPointerException here, outside the try block.
        String pkg = "ru.torteza.hardware.pos." + type.toLowerCase() + ".Api";
        try {
            Class cl = Class.forName(pkg);
            // The Api class must implement PosPrinterApi and have a public (SerialPort,
            // PosPrtOptions, Logger) constructor. A failed cast or a missing constructor surfaces
            // as CreatingException.
            PosPrinterApi cr = (PosPrinterApi) cl.getConstructor(SerialPort.class, PosPrtOptions.class, Logger.class)
                    .newInstance(port, opt, log);
            // The type string as given, not the lower-cased one, names the PosPrinter and the
            // DeviceId. Each POS variant uses device class 0.
            PosPrinter pp = new PosPrinter(type, cr, opt, log);
            return new DefaultPrintSpoolerDriver(pp, new DeviceId((short) 0, type, (short) 0), log);
        } catch (ClassNotFoundException ex) {
            throw new CreatingException(ex);
        } catch (Throwable ex) {
            throw new CreatingException(ex);
        }
    }

    /**
     * Uses the same class-name rule as the serial variant, but the Api constructor must take a
     * UsbPort first. A class that offers only the serial signature fails with
     * NoSuchMethodException wrapped in CreatingException.
     */
    public static PrintSpoolerDriver createUsbPosDriver(String type, UsbPort port, PosPrtOptions opt, Logger log)
            throws CreatingException {
        String pkg = "ru.torteza.hardware.pos." + type.toLowerCase() + ".Api";
        try {
            Class cl = Class.forName(pkg);
            PosPrinterApi cr = (PosPrinterApi) cl.getConstructor(UsbPort.class, PosPrtOptions.class, Logger.class)
                    .newInstance(port, opt, log);
            PosPrinter pp = new PosPrinter(type, cr, opt, log);
            return new DefaultPrintSpoolerDriver(pp, new DeviceId((short) 0, type, (short) 0), log);
        } catch (ClassNotFoundException ex) {
            throw new CreatingException(ex);
        } catch (Throwable ex) {
            throw new CreatingException(ex);
        }
    }

    /**
     * Parallel-port variant of the same lookup, whose Api constructor must take a ParallelPort
     * first.
     */
    public static PrintSpoolerDriver createLptPosDriver(String type, ParallelPort port, PosPrtOptions opt, Logger log)
            throws CreatingException {
        String pkg = "ru.torteza.hardware.pos." + type.toLowerCase() + ".Api";
        try {
            Class cl = Class.forName(pkg);
            PosPrinterApi cr = (PosPrinterApi) cl.getConstructor(ParallelPort.class, PosPrtOptions.class, Logger.class)
                    .newInstance(port, opt, log);
            PosPrinter pp = new PosPrinter(type, cr, opt, log);
            return new DefaultPrintSpoolerDriver(pp, new DeviceId((short) 0, type, (short) 0), log);
        } catch (ClassNotFoundException ex) {
            throw new CreatingException(ex);
        } catch (Throwable ex) {
            throw new CreatingException(ex);
        }
    }

    /**
     * Uses no reflection or validation here: name and options go straight to
     * IppPrintSpoolerDriver.
     */
    public static PrintSpoolerDriver createIppDriver(String name, IppPrtOptions opt, Logger log)
            throws CreatingException {
        return new IppPrintSpoolerDriver(name, opt, log);
    }

    public static PosPrinterDescriptor createPosDescriptor(String type)
            throws CreatingException {
        // The "pos" parameter properties for this type supply every value of the descriptor.
        Properties prop = getParamProperties("pos", type);
        int feat = getFeatures(prop);
        int defWidth = getIntParam(prop, "defwidth");
        int minWidth = getIntParam(prop, "minwidth");
        int maxWidth = getIntParam(prop, "maxwidth");
        int defLeftMargin = getIntParam(prop, "defleftmargin");
        int defScroll = getIntParam(prop, "defscroll");
        // Properties.getProperty returns null for a missing key, and that null is passed on to
        // FontDescriptor.parse.
        final String propertyFontA = prop.getProperty("font.size.a");
        FontDescriptor fontA = FontDescriptor.parse(propertyFontA);
        final String propertyFontB = prop.getProperty("font.size.b");
        FontDescriptor fontB = FontDescriptor.parse(propertyFontB);
        // The constructor order differs from the read order, with minWidth and maxWidth placed
        // before defWidth.
        return new PosPrinterDescriptor(feat, minWidth, maxWidth, defWidth, defLeftMargin, defScroll, fontA, fontB);
    }
}
