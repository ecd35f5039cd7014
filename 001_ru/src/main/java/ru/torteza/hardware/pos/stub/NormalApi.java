/*
 * Implements the printer, device-info and lifecycle interfaces without any hardware. Print,
 * scroll, cut, eject and the open, close, initialize and reset calls do nothing. The text, image,
 * statistics, command and security getters return null, while getInfoApi and getDeviceHandle
 * return the object itself. The only state is the online flag, which start and stop set and
 * getState reads.
 */
package ru.torteza.hardware.pos.stub;

import ru.torteza.hdw.dev.printer.pos.CommandWriter;
import ru.torteza.hdw.dev.printer.pos.DeviceInfoApi;
import ru.torteza.hdw.dev.printer.pos.ImageApi;
import ru.torteza.hdw.dev.printer.pos.PosPrinterApi;
import ru.torteza.hdw.dev.printer.pos.PosPrinterSecurity;
import ru.torteza.hdw.dev.printer.pos.PosPrinterState;
import ru.torteza.hdw.dev.printer.pos.PosPrinterStatistics;
import ru.torteza.hdw.dev.printer.pos.TextPrinterApi;
import ru.torteza.hdw.dev.Lifecycle;

public class NormalApi implements Lifecycle, DeviceInfoApi, PosPrinterApi {
    
    /**
     * Starts true, so a fresh instance reports state code 0 until start is called.
     */
    private boolean online = true;
    
    @Override
    public void open() { }
    
    @Override
    public void close() { }
    
    @Override
    public void initialize() { }
    
    @Override
    public void resetPrinter() { }
    
    @Override
    public TextPrinterApi getTextApi() {
        return null;
    }
    
    @Override
    public String getType() {
        return "n/a";
    }
    
    @Override
    public void print(String text) {
    }


    @Override
    public void scroll(int lines) {
    }

    @Override
    public void cut(int value) {
    }

    @Override
    public void eject(int value) {
    }

    @Override
    public PosPrinterState getState() {
        // The first constructor argument is 0 while online and 1 otherwise; the second is fixed at
        // 256.
        return online ? new PosPrinterState(0, 256)
                : new PosPrinterState(1, 256);
    }

    @Override
    public DeviceInfoApi getInfoApi() {
        return this;
    }
    
    @Override
    public ImageApi getImageApi() {
        return null;
    }

    @Override
    public PosPrinterStatistics getStatistics() {
        return null;
    }
    
    @Override
    public CommandWriter getCommandApi() {
        return null;
    }
    
    /**
     * Fixed identity values, so callers get the same id, vendor, model and firmware on every call.
     */
    @Override
    public int getDeviceId() {
        return 0;
    }
    
    @Override
    public String getVendor() {
        return "Acme Terminals";
    }
    
    @Override
    public String getModel() {
        return "STUB";
    }
    
    @Override
    public String getFirmware() {
        return "1.0.0";
    }

    @Override
    public PosPrinterSecurity getSecurityApi() {
        return null;
    }

    @Override
    public Lifecycle getDeviceHandle() {
        return this;
    }
    
    @Override
    public void start() {
        online = false;
    }

    @Override
    public void stop() {
        online = true;
    }    
    
}
