package ru.torteza.hdw.dev.printer.pos;

import java.io.IOException;

import ru.torteza.hdw.dev.Lifecycle;

/**
 * This is the main common interface for all printers. It provides common api to access to printer components.
 */
public interface PosPrinterApi {

    /** Cut modes for {@link #cut(int)}: full cut and partial cut. */
    int CUT_FULL = 0;
    int CUT_PART = 1;

    /** Open device connection. */
    void open() throws IOException;

    /** Close device connection. */
    void close();

    /** Initialize printer. */
    void initialize() throws IOException;

    /** Reset printer. */
    void resetPrinter() throws IOException;

    /** Type string reported in device info */
    String getType();

    /** Gets device info api. Can be null */
    DeviceInfoApi getInfoApi();

    /** Gets device text printer api. Can be null */
    TextPrinterApi getTextApi();

    /** Gets device image api. Can be null */
    ImageApi getImageApi();

    /** Gets device statistics api. Can be null */
    PosPrinterStatistics getStatistics();

    /** Print text */
    void print(String text) throws IOException;

    /** Make scroll printer paper */
    void scroll(int characters) throws IOException;

    /** Make cut */
    void cut(int mode) throws IOException;

    /** Make eject */
    void eject(int length) throws IOException;

    /** Get device state */
    PosPrinterState getState() throws IOException;

    /**
     * PosPrinterDevice does not call this method.
     */
    CommandWriter getCommandApi();

    /**
     * May return null; PosPrinterDevice.print calls prepare only when it is not null.
     */
    PosPrinterSecurity getSecurityApi();

    /**
     * PosPrinterDevice.getDevice returns this handle as is.
     */
    Lifecycle getDeviceHandle();

}
