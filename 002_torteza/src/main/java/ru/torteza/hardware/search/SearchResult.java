/*
 * Collects the serial and USB devices found in one search, together with the search's duration.
 */
package ru.torteza.hardware.search;

import java.util.LinkedList;
import java.util.List;

public class SearchResult {
    /**
     * Returned directly by the getter; result objects append to it from the thread that called
     * DeviceSearcher.search.
     */
    private final java.util.List<ConnectedDevice> devices = new LinkedList<>();
    private final java.util.List<UsbConnectedDevice> usbDevices=new LinkedList<>();
    /**
     * Elapsed milliseconds of the whole search, set by DeviceSearcher.
     */
    private long timeout;

    public java.util.List<ConnectedDevice> getDevices() {
        return devices;
    }
    public java.util.List<UsbConnectedDevice> getUsbDevices() {
        return usbDevices;
    }
    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    @Override
    public String toString() {
        return "SearchResult{" + "devices=" + devices + ", usbDevices=" + usbDevices + ", timeout=" + timeout + '}';
    }

    
}
