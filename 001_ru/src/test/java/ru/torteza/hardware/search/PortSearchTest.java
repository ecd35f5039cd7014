/*
 * Runs PortSearch over one serial port path that has no device and checks that the port is still
 * visited and that no devices are returned. The callback records only onPortStart and ignores the
 * others. The search is shut down in finally, so its workers end even when an assertion fails.
 */
package ru.torteza.hardware.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.lookup.DeviceRegistry;

/**
 * The port search the console tools run, over the drivers registered for it, on a port that has
 * no device.
 */
class PortSearchTest {

    @Test
    void searchesEveryRegisteredDriverAndFindsNothingOnAMissingPort() {
        List<String> started = new CopyOnWriteArrayList<>();
        PortSearch search = new PortSearch(2, 1, true);
        try {
            // Every description in DeviceRegistry is offered for the one port, through an
            // AcceptAllFilter.
            SearchResult result = search.search(new String[]{"/dev/ttyS99"}, DeviceRegistry.getDescriptions(), null,
                    new AcceptAllFilter(), new SearchCallback() {
                        @Override
                        public void onPortStart(String port) {
                            started.add(port);
                        }

                        @Override
                        public void onProbeStep(String port, DeviceDescription dd, String params) {
                        }

                        @Override
                        public void onDeviceFound(String port, ConnectedDevice cd) {
                        }

                        @Override
                        public void onUsbDeviceFound(String port, UsbConnectedDevice cd) {
                        }
                    });
            // Keeps the test from passing with an empty or near-empty registry.
            assertTrue(DeviceRegistry.getDescriptions().size() > 10);
            // The port must be started exactly once; the list is a CopyOnWriteArrayList because
            // the callbacks may run on search threads.
            assertEquals(List.of("/dev/ttyS99"), started);
            assertTrue(result.getDevices().isEmpty());
        } finally {
            search.shutdown();
        }
    }
}
