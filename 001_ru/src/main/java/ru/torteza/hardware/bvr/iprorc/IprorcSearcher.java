/*
 * Probes a serial port for the recycler. It opens an ID003 client, requests identification and
 * status, and reports the device only when the recycler status query succeeds. A failed query
 * marks some other ID003 device. An IOException becomes NotFoundException, and the client is
 * closed on every path.
 */
package ru.torteza.hardware.bvr.iprorc;

import java.io.IOException;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.proto.id003.Id003Client;
import ru.torteza.hardware.search.BaseProber;
import ru.torteza.hardware.search.NotFoundException;
import ru.torteza.io.serial.SerialParams;
import ru.torteza.io.serial.SerialPort;

class IprorcSearcher extends BaseProber {
    @Override
    protected DeviceDescription probeDevice(SerialPort serialPort) throws NotFoundException {
        Id003Client client = new Id003Client(serialPort, log);
        client.init();
        try {
            client.open();
            // The replies are ignored; only an IOException from these calls stops the probe.
            client.getIdentification();
            client.getStatus();
            if (client.getRecyclerStatus().isSuccess()) return Factory.DESCRIPTION;
            else throw new NotFoundException("Another id003 device");
        } catch(IOException ioe) {
            ioe.printStackTrace();
            throw new NotFoundException("Not found", ioe);
        } finally {
            client.close();
        }
    }

    @Override
    public SerialParams[] paramsFor(int i) {
        return i==0 ? EVEN_PARAMS : EMPTY_PARAMS;
    }

    @Override
    public int getPriority() {
        return 55;
    }

    @Override
    public boolean isSuitable(SerialPort serialPort) {
        return matchesFlags(serialPort, 3);
    }
}
