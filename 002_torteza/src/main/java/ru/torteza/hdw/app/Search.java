/*
 * Command-line probe that prints every registered device description, then searches serial ports
 * for connected devices and prints the devices found and the reported timeout. A local callback
 * echoes each search step to standard output as it happens, and the port search is shut down at
 * the end.
 */
package ru.torteza.hdw.app;

import java.util.Set;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.lookup.DeviceRegistry;
import ru.torteza.hardware.search.AcceptAllFilter;
import ru.torteza.hardware.search.ConnectedDevice;
import ru.torteza.hardware.search.PortSearch;
import ru.torteza.hardware.search.SearchCallback;
import ru.torteza.hardware.search.SearchResult;
import ru.torteza.hardware.search.UsbConnectedDevice;
import ru.torteza.hdw.CreatingException;
import ru.torteza.io.PortScanner;

public class Search {

    public static void main(String[] args) throws CreatingException {
        Set<DeviceDescription> dds = DeviceRegistry.getDescriptions();
        for (DeviceDescription dd : dds) {
            System.out.println(dd);
        }
        PortSearch ms = new PortSearch(10, 5, true);

        // Searches the serial ports listed by PortScanner against all known descriptions, passing
        // null as the third argument, a filter that accepts everything, and the printing callback.
        SearchResult sr = ms.search(
                PortScanner.scanSerial(),
                dds,
                null,
                new AcceptAllFilter(),
                new LocalSearchListener()
        );
        System.out.println(">>==================");
        for (ConnectedDevice cd : sr.getDevices()) {
            System.out.println(cd);
        }
        System.out.println("<<==================");
        System.out.println(sr.getTimeout());
        // Reached only if the search and printing finish without an exception; an exception before
        // this point skips shutdown.
        ms.shutdown();
    }

    private static class LocalSearchListener implements SearchCallback {

        @Override
        public void onPortStart(String port) {
            System.out.println(">>>>beg>>>>" + port);
        }

        @Override
        public void onProbeStep(String port, DeviceDescription dd, String params) {
            System.out.println(">>>>pro>>>>" + port + ", " + dd.getType() + ", " + params);
        }

        @Override
        public void onDeviceFound(String port, ConnectedDevice cd) {
            System.out.println(">>>>res>>>>" + port + ", " + cd);
        }

        @Override
        public void onUsbDeviceFound(String port, UsbConnectedDevice cd) {
        }
    }

}
