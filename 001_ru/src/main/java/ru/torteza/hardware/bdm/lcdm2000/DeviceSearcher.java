package ru.torteza.hardware.bdm.lcdm2000;

import java.io.IOException;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.NotFoundException;
import ru.torteza.hardware.search.SerialProber;
import ru.torteza.io.serial.SerialPort;

class DeviceSearcher extends SerialProber {

    public DeviceSearcher() {
      super(29, 1);
  }

    /**
     * Status must answer, else NotFoundException. If dispenseUpper(0) and dispense(0, 0) both work, this
     * model matches; otherwise the lcdm1000 description, which needs dispenseUpper(1) when
     * dispenseUpper(0) fails. The port is always closed.
     */
    @Override
    protected DeviceDescription probeDevice(SerialPort port) throws NotFoundException {
        DispenserProtocol protoll = new DispenserProtocol(port, log);
        protoll.configureTransport();
        try {
            protoll.open();
            protoll.readStatus();
            try {
                log.info("Upper dispense: {}", protoll.dispenseUpper(0));
                try {
                    log.info("Dispense: {}", protoll.dispense(0,0));
                    return Factory.DESCRIPTION;
                } catch (IOException ex) {}
            } catch (IOException e) {
                protoll.dispenseUpper(1);
            }
            return ru.torteza.hardware.bdm.lcdm1000.Factory.DESCRIPTION;
        } catch (IOException e) {
            throw new NotFoundException("Not found", e);
        }finally {
            protoll.close();
        }
    }
}
