package ru.torteza.hdw.app;

import java.util.Set;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.lookup.HardwareLookup;
import ru.torteza.hardware.search.ConnectedDevice;
import ru.torteza.hardware.search.DeviceSearcher;
import ru.torteza.hardware.search.SearchListener;
import ru.torteza.hardware.search.SearchResult;
import ru.torteza.hardware.search.UsbConnectedDevice;
import ru.torteza.hardware.search.VoidSearchFilter;
import ru.torteza.hdw.CreatingException;
import ru.torteza.io.PortScanner;
import ru.torteza.io.serial.SerialParams;

public class Search {

    /**
     * Lists known device descriptions, probes every serial port for them and prints what was
     * found.
     */
    public static void main(String[] args) throws CreatingException {
        Set<DeviceDescription> dds = HardwareLookup.lookup();
        for (DeviceDescription dd : dds) {
            System.out.println(dd);
        }
        DeviceSearcher ms = new DeviceSearcher(10, 5, true);

        SearchResult sr = ms.search(
                PortScanner.scanSerial(),
                dds,
                null,
                new VoidSearchFilter(),
                new LocalSearchListener()
        );
        System.out.println(">>==================");
        for (ConnectedDevice cd : sr.getDevices()) {
            System.out.println(cd);
        }
        System.out.println("<<==================");
        System.out.println(sr.getTimeout());
        // Releases the searcher only after results are printed.
        ms.shutdown();
    }

    private static class LocalSearchListener implements SearchListener {

        @Override
        public void onBegin(String port) {
            System.out.println(">>>>beg>>>>" + port);
        }

        public void onProgress(String port, DeviceDescription dd, SerialParams params) {
            System.out.println(">>>>pro>>>>" + port + ", " + dd.getType() + ", " + params);
        }

        @Override
        public void onProgress(String port, DeviceDescription dd, String params) {
        }

        @Override
        public void onResult(String port, ConnectedDevice cd) {
            System.out.println(">>>>res>>>>" + port + ", " + cd);
        }

        /**
         * USB results are ignored; only serial ConnectedDevice results are printed.
         */
        @Override
        public void onResult(String port, UsbConnectedDevice cd) {
        }
    }

}
