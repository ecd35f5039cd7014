/*
 * Wraps one found USB device, which must not be null, and adds it to the USB device list of a
 * search result when asked.
 */
package ru.torteza.hardware.search;

/**
 * Реализация результата поиска на USB порту
 */
public class UsblConnectedDeviceResult implements ConnectedDeviceResult{

    private UsbConnectedDevice cd;

    public UsblConnectedDeviceResult(UsbConnectedDevice cd) {
        if (cd == null)
            throw new NullPointerException("Connected device is not set");
        this.cd = cd;
    }

    @Override
    public void addResult(SearchResult result) {
        result.getUsbDevices().add(cd);
    }

}
