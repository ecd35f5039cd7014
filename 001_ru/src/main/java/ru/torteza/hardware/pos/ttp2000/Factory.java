/*
 * Driver factory for the "ttp2000" Zebra model. The serial and USB createApi overloads build a new
 * TtpPrinter over the given port, and createSearchable supplies a ZebraSearch probe so the printer
 * can also be detected on ports.
 */
package ru.torteza.hardware.pos.ttp2000;

import org.slf4j.Logger;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.Probe;
import ru.torteza.hdw.dev.printer.pos.AbstractPosPrinterFactory;
import ru.torteza.hdw.dev.printer.pos.PosPrinterApi;
import ru.torteza.hdw.dev.printer.pos.PosPrinterDescriptor;
import ru.torteza.hdw.dev.printer.pos.PosPrinterSettings;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.usb.UsbPort;

public class Factory extends AbstractPosPrinterFactory {

    /**
     * ZebraSearch.probeBidirectional returns loadDescription("pos", "ttp2000"), so this category
     * and id must stay in step with it.
     */
    public static final DeviceDescription DESCRIPTION = new DeviceDescription("pos",
            "ttp2000",
            "Zebra TTP 20x0");

    public static final PosPrinterDescriptor DESCRIPTOR =
            new PosPrinterDescriptor(3, 50, 80, 80, 1, 2);

    @Override
    public PosPrinterApi createApi(SerialPort port, PosPrinterSettings settings, Logger logger) {
        return new TtpPrinter(port, settings, logger);
    }
    
    @Override
    public PosPrinterApi createApi(UsbPort port, PosPrinterSettings settings, Logger logger) {
        return new TtpPrinter(port, settings, logger);
    }

    @Override
    public PosPrinterDescriptor getDescriptor() {
        return DESCRIPTOR;
    }
    
    @Override
    public DeviceDescription getDeviceDescription() {
        return DESCRIPTION;
    }

    /**
     * Returns a new probe on each call; ZebraSearch declares no fields of its own.
     */
    @Override
    public Probe createSearchable() {
        return new ZebraSearch();
    }
}
