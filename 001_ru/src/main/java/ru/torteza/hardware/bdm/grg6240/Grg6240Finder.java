/*
 * Identifies the dispenser on a serial port during the device search. probeDevice initialises and
 * opens a Grg6240Commander, counts the cassettes that report as present, reads the model name and
 * builds a description from both. Any failure inside the try becomes NotFoundException, and the
 * commander is closed on every exit from the try.
 */
package ru.torteza.hardware.bdm.grg6240;

import java.util.List;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.NotFoundException;
import ru.torteza.hardware.search.SerialProber;
import ru.torteza.io.serial.SerialPort;

public class Grg6240Finder extends SerialProber {
    public Grg6240Finder() {
        super(60, 3);
    }

    @Override
    protected DeviceDescription probeDevice(SerialPort port) throws NotFoundException {
        Grg6240Commander commander = new Grg6240Commander(port, log);
        commander.initDevice();
        try {
            commander.open();
            GrgResponse<List<CassetteParams>> cassetteParams = commander.getCassetteParams();
            int total = 0;
            for (CassetteParams param : cassetteParams.getData()) {
                if (param.isPresent()) {
                    total++;
                }
            }
            String deviceName = commander.getDeviceName();
            // Example: a model name containing 8240 with four present cassettes gives the id
            // grg8240b4 and the name GRG8240B-b4. A null name falls back to the 6240 prefix.
            String suffix = deviceName != null && deviceName.contains("8240") ? "grg8240b" : "grg6240b";
            return new DeviceDescription("bdm", suffix + total, suffix.toUpperCase() + "-b" + total, "");
        } catch (Exception ex) {
            throw new NotFoundException("Not found", ex);
        } finally {
            commander.close();
        }
    }
}
