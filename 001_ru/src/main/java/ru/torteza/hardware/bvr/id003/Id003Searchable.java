/*
 * Probes a serial port for an ID003 device and picks the driver description that fits it. It cuts
 * the transport down to one attempt, no retry delay and a 100 ms timeout, then reads the
 * identification, one status and the model flag. A positive flag selects TBV-100; stacker type
 * "SH2-RC" selects the "iprorc" factory if one is registered; anything else gets the plain ID003
 * driver. An IOException means not found, and the finally block closes the port on every path.
 */
package ru.torteza.hardware.bvr.id003;

import java.io.IOException;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.lookup.DeviceFactoryMap;
import ru.torteza.hardware.search.BaseProber;
import ru.torteza.hardware.search.NotFoundException;
import ru.torteza.hdw.dev.cpd.CashProcessingDeviceFactory;
import ru.torteza.io.serial.DataBits;
import ru.torteza.io.serial.Parity;
import ru.torteza.io.serial.SerialParams;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.serial.StopBits;

public class Id003Searchable extends BaseProber {

    /**
     * Factory registry loaded once per class; it is used only to find the recycler factory.
     */
    private static final DeviceFactoryMap<CashProcessingDeviceFactory> factoryLookup =
            DeviceFactoryMap.Loader.load(CashProcessingDeviceFactory.class);

    @Override
    protected DeviceDescription probeDevice(SerialPort port) throws NotFoundException {
        Id003Protocol protocol = new Id003Protocol(port, this.log);
        // Set before open, so an absent device fails after one 100 ms wait instead of five 4000 ms
        // attempts with 300 ms pauses.
        protocol.getTransport().setRetryCount(1);
        protocol.getTransport().setRetryDelay(0);
        protocol.getTransport().setTimeout(100);
        try {
            protocol.open();

            Id003Info info = protocol.readInfo();
            log.info("Id003 info: {}", info);

            protocol.readStatus();


            //check for tbv100
            byte i = protocol.readModelFlag();
            if ( i > 0 ) {
                return Tbv100Factory.DESCRIPTION;
            }

            if ("SH2-RC".equals(info.getStackerType())) {
                log.info("Process recycler");
                CashProcessingDeviceFactory recyclerFactory = factoryLookup.getFactory("iprorc");
                if (recyclerFactory != null) {
                    log.info("Factory found!");
                    return recyclerFactory.getDeviceDescription(); 
                }
            }

            return Id003Factory.DESCRIPTION;

        } catch (IOException ex) {
            throw new NotFoundException("Not found", ex);
        } finally {
            protocol.close();
        }
    }

    @Override
    public SerialParams[] paramsFor(int suite) {
        // Suites 0, 1 and 4 give 9600, 19200 and 38400 baud, each with 8 data bits, even parity
        // and one stop bit; any other suite gives EMPTY_PARAMS.
        if (suite == 0) {
            return new SerialParams[]{new SerialParams(9600, DataBits.Eight, StopBits.One, Parity.Even)};
        } else if (suite == 1) {
            return new SerialParams[]{new SerialParams(19200, DataBits.Eight, StopBits.One, Parity.Even)};
        } else if (suite == 4) {
            return new SerialParams[]{new SerialParams(38400, DataBits.Eight, StopBits.One, Parity.Even)};
        }
        return EMPTY_PARAMS;
    }

    @Override
    public int getPriority() {
        return 55;
    }

    @Override
    public boolean isSuitable(SerialPort port) {
        return matchesFlags(port, 3);

    }


}
