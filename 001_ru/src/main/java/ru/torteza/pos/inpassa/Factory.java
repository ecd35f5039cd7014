/*
 * Connects the Inpas SA terminal driver to the device lookup and POS factory machinery. create
 * checks the properties and prepares an inpassa subdirectory of the work directory as storage. It
 * then builds an InpassaTerminal over a serial port obtained from the properties, with 115200
 * passed as the rate. The remaining methods return the shared static description, a descriptor and
 * a searcher used for device discovery.
 */
package ru.torteza.pos.inpassa;

import java.io.File;
import java.util.Properties;

import ru.torteza.hardware.lookup.DeviceChecker;
import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.lookup.DeviceFactory;
import ru.torteza.hardware.search.Probe;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.pos.BusinessDayConfig;
import ru.torteza.pos.PosCreatingException;
import ru.torteza.pos.PosDescriptor;
import ru.torteza.pos.PosHandle;
import ru.torteza.pos.impl.AbstractImplementationFactory;

public class Factory extends AbstractImplementationFactory implements DeviceFactory {

    static final DeviceDescription DESCRIPTION = new DeviceDescription("bcm", "inpassa", "Inpas SA");

    @Override
    public PosHandle create(File workDir, Properties props, BusinessDayConfig businessDayConfig) throws PosCreatingException{
        // Null properties fail here, before any storage directory is prepared; workDir itself is
        // not checked.
        if(props == null)
            throw new IllegalArgumentException("Properties is null");
        File storageDir = new File(workDir, "inpassa");
        prepareStorage(storageDir);
        return new InpassaTerminal(storageDir, getPosProperties(props), getSerialPort(props, 115200));
    }

    @Override
    public PosDescriptor getDescriptor() {
        return new PosDescriptor(true);
    }

    @Override
    public DeviceDescription getDeviceDescription() {
        return DESCRIPTION;
    }

    @Override
    public Probe createSearchable() {
        return new InpassaSearcher();
    }

    @Override
    public DeviceChecker createChecker(SerialPort port) {
        return null;
    }
}
