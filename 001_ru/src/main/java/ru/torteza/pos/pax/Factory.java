/*
 * Builds the PAX driver from configuration. It takes the port name from the "port" property, wraps
 * a serial port at 115200 baud in a SerialPortChannel, and hands that port to PaxDriver with the
 * POS properties. Port search is not offered: createSearchable returns null. Port checking is not
 * offered either: createChecker returns null.
 */
package ru.torteza.pos.pax;

import java.io.File;
import java.util.Properties;

import ru.torteza.hardware.lookup.DeviceChecker;
import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.lookup.DeviceFactory;
import ru.torteza.hardware.search.Probe;
import ru.torteza.io.PortFactory;
import ru.torteza.io.WrongPortFormatException;
import ru.torteza.io.serial.SerialParams;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io2.SerialPortChannel;
import ru.torteza.pos.BusinessDayConfig;
import ru.torteza.pos.PosCreatingException;
import ru.torteza.pos.PosDescriptor;
import ru.torteza.pos.PosHandle;
import ru.torteza.pos.impl.AbstractImplementationFactory;

public class Factory extends AbstractImplementationFactory implements DeviceFactory {

    /**
     * Shared with PaxDriver, which takes its type from this description.
     */
    static final DeviceDescription DESCRIPTION = new DeviceDescription("bcm", "pax", "PAX");


    @Override
    public PosHandle create(File workDir, Properties props, BusinessDayConfig day) throws PosCreatingException {
        // Null properties are rejected up front. A missing "port" property yields an empty name
        // that is still trimmed and passed to PortFactory.
        if (props == null) {
            throw new IllegalArgumentException("Properties is null");
        }
        try {
            String portName = props.getProperty("port", "");
            SerialPortChannel port = new SerialPortChannel(PortFactory.createSerialPort(portName.trim(), new SerialParams(115200)));
            return new PaxDriver(port, getPosProperties(props));
        } catch (WrongPortFormatException e) {
            throw new PosCreatingException(e);
        }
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
        return null;
    }

    @Override
    public DeviceChecker createChecker(SerialPort port) {
        return null;
    }

}
