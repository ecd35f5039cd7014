/*
 * Creates the CCNET driver from a Properties map instead of a ready port. The port named by the
 * "port" property is opened through PortFactory at 9600 baud, eight data bits, one stop bit and no
 * parity. It shares the description values and CcnetSearcher with Factory, but passes false as the
 * last CcnetBillAcceptor flag.
 */
package ru.torteza.hardware.bvr.ccnet;

import java.util.Properties;

import org.slf4j.LoggerFactory;

import ru.torteza.hardware.lookup.DeviceChecker;
import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.Probe;
import ru.torteza.hdw.CreatingException;
import ru.torteza.hdw.dev.cpd.CashDriver;
import ru.torteza.hdw.dev.cpd.ImplementationFactory;
import ru.torteza.io.PortFactory;
import ru.torteza.io.WrongPortFormatException;
import ru.torteza.io.serial.DataBits;
import ru.torteza.io.serial.Parity;
import ru.torteza.io.serial.SerialParams;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.serial.StopBits;
import ru.torteza.storage.io.Serializator;

public class Factory2 implements ImplementationFactory {

    public static final DeviceDescription DESCRIPTION = new DeviceDescription("bvr", "ccnet", "CCNET", "Driver for CashCode cash acceptors");

    @Override
    public CashDriver create(Properties p, Serializator serials) throws CreatingException {
        // A malformed port name surfaces as CreatingException, and the logger is always the one
        // named ru.torteza.hardware.bvr.
        try {
            return new CcnetBillAcceptor(PortFactory.createSerialPort(p.getProperty("port"), new SerialParams(9600, DataBits.Eight, StopBits.One, Parity.None)), serials, LoggerFactory.getLogger("ru.torteza.hardware.bvr"), false);
        } catch (WrongPortFormatException e) {
            throw new CreatingException(e);
        }
    }

    @Override
    public DeviceDescription getDeviceDescription() {
        return DESCRIPTION;
    }

    @Override
    public Probe createSearchable() {
        return new CcnetSearcher();
    }

    @Override
    public DeviceChecker createChecker(SerialPort port) {
        return null;
    }
}
