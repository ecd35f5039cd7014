/*
 * Stub printer API that reuses NormalApi but always reports state (-7, 256) and exposes no
 * device-info API.
 */
package ru.torteza.hardware.pos.stub;

import ru.torteza.hdw.dev.printer.pos.DeviceInfoApi;
import ru.torteza.hdw.dev.printer.pos.PosPrinterState;

class MalfunctionApi extends NormalApi {
    
    @Override
    public PosPrinterState getState() {
        return new PosPrinterState(-7, 256);
    }
    
    @Override
    public DeviceInfoApi getInfoApi() {
        return null;
    }
}
