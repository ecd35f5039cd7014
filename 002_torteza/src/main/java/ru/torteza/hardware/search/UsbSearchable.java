package ru.torteza.hardware.search;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.io.usb.UsbPort;

/**
 * Интерфейс, проверяющий наличие оборудования на USB по средствам USB2LP
 */
public interface UsbSearchable {
    /**
     * Null means the probed description matched. Otherwise the result names a different device
     * that answered.
     */
    public DeviceDescription search(UsbPort port) throws NotFoundException;
    public String identity(UsbPort port);   
}
