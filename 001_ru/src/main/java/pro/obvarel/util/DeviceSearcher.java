/*
 * Console diagnostic that finds which registered device drivers answer on the machine's serial and
 * USB ports, and logs a sample config block for each hit. createController supplies ScanTask,
 * whose start() runs the whole scan once: list drivers, collect port names, run one PortSearch,
 * then report. Each stage throws StartupException when it comes up empty, so the run stops at the
 * first stage that finds nothing.
 */
package pro.obvarel.util;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.daemon.app.Application;
import ru.torteza.daemon.app.AppControl;
import ru.torteza.daemon.app.StartupException;
import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.lookup.DeviceRegistry;
import ru.torteza.hardware.search.AcceptAllFilter;
import ru.torteza.hardware.search.ConnectedDevice;
import ru.torteza.hardware.search.PortSearch;
import ru.torteza.hardware.search.SearchResult;
import ru.torteza.hardware.search.UsbConnectedDevice;
import ru.torteza.hdw.dev.printer.PrinterFactory;
import ru.torteza.hdw.dev.printer.pos.PosPrinterDescriptor;
import ru.torteza.io.PortDescriptor;
import ru.torteza.io.PortScanner;
import ru.torteza.io.PortType;

class DeviceSearcher extends Application {

    private static final Logger log = LoggerFactory.getLogger(DeviceSearcher.class);

    public static void main(String[] args) {
        DeviceSearcher app = new DeviceSearcher();
        app.startApplication();
    }

    @Override
    protected AppControl createController() {
        return new ScanTask();
    }

    /**
     * Has no fields, so every call to start() repeats the full scan from scratch.
     */
    private class ScanTask implements AppControl {

        @Override
        public void start() throws StartupException {
            // Check drivers
            Set<DeviceDescription> drivers = DeviceRegistry.getDescriptions();
            // Without any driver description there is nothing to search with, so the run aborts
            // before ports are scanned.
            if (drivers.isEmpty()) {
                throw new StartupException("Drivers not found");
            }
            log.info("Drivers:");
            for (DeviceDescription d : drivers) {
                log.info("    {}", d.getType());
            }
            // Check ports
            PortDescriptor[] ports = PortScanner.scan();
            log.info("Ports:");
            List<String> portNames = new LinkedList<>();
            for (PortDescriptor port : ports) {
                // Only serial and USB ports are collected; ports of any other type are neither
                // logged nor searched.
                if (port.getType() == PortType.SerialPort || port.getType() == PortType.UsbPort) {
                    log.info("    {} - {}", port.getName(), port.getType());
                    portNames.add(port.getName());
                }
            }
            // This check runs after filtering, so a machine whose ports are all of other types
            // also fails here.
            if (portNames.isEmpty()) {
                throw new StartupException("Ports is not found");
            }
            log.info("\n");
            // Scan
            log.info("Start scan procedure");
            PortSearch searcher = new PortSearch(portNames.size(), 3, false);
            SearchResult result = searcher.search(portNames.toArray(new String[portNames.size()]),
                    drivers, null, new AcceptAllFilter(), null);
            // Called once search has returned its result and before that result is read.
            searcher.shutdown();
            log.info("Finish");
            // Parse search result
            List<ConnectedDevice> cds = result.getDevices();
            List<UsbConnectedDevice> ucds = result.getUsbDevices();
            // Plain and USB hits come back in separate lists; the run fails only when both are
            // empty.
            if (cds.isEmpty() && ucds.isEmpty()) {
                throw new StartupException("Devices is not found. Check cables, power and connectors and try again");
            }

            // For each entry in the plain device list, logs the driver type and port, then a
            // config block whose width, left_margin and scroll are the POS descriptor's defaults
            // for that type.
            for (int i = 0; i < cds.size(); ++i) {
                ConnectedDevice cd = cds.get(i);
                log.info("    {} -> {}", cd.getDevice().getType(), cd.getPort().asStr());
                PosPrinterDescriptor descriptor = PrinterFactory.findPosDescriptor(cd.getDevice().getType());
                log.info("Config example: \n" +
                        "class=pos\n" +
                        "type={}\n" +
                        "port={}\n" +
                        "width={}\n" +
                        "left_margin={}\n" +
                        "scroll={}\n" +
                        "use_pne_sensor=true\n\n",
                        cd.getDevice().getType(), cd.getPort().asStr(),
                        descriptor.getDefWidth(),
                        descriptor.getDefLeftMargin(),
                        descriptor.getDefScroll()
                );
            }
            // The same report for USB-attached devices; only the list and its element type differ.
            for (int i = 0; i < ucds.size(); ++i) {
                UsbConnectedDevice cd = ucds.get(i);
                log.info("    {} -> {}", cd.getDevice().getType(), cd.getPort().asStr());
                PosPrinterDescriptor descriptor = PrinterFactory.findPosDescriptor(cd.getDevice().getType());
                log.info("Config example: \n" +
                                "class=pos\n" +
                                "type={}\n" +
                                "port={}\n" +
                                "width={}\n" +
                                "left_margin={}\n" +
                                "scroll={}\n" +
                                "use_pne_sensor=true\n\n",
                        cd.getDevice().getType(), cd.getPort().asStr(),
                        descriptor.getDefWidth(),
                        descriptor.getDefLeftMargin(),
                        descriptor.getDefScroll()
                );
            }

            // Reached only when at least one device was found and a config block was logged for
            // every hit.
            log.info("Success! ");
        }

        @Override
        public void exit(int code) {
        }
    }

}
