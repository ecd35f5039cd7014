/*
 * Registers the CCNET bill acceptor driver under the bvr/ccnet description and builds a
 * CcnetBillAcceptor on the given port, passing true as the last constructor flag. The device key
 * parameters are not used, and searching is done by CcnetSearcher.
 */
package ru.torteza.hardware.bvr.ccnet;

import org.slf4j.Logger;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.Probe;
import ru.torteza.hdw.dev.cpd.CashDriver;
import ru.torteza.hdw.dev.cpd.CashProcessingDeviceFactory;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.storage.io.Serializator;

public class Factory extends CashProcessingDeviceFactory {

    public static final DeviceDescription DESCRIPTION = new DeviceDescription("bvr", "ccnet", "CCNET", "Driver for CashCode cash acceptors");

    @Override
    public DeviceDescription getDeviceDescription() {
        return DESCRIPTION;
    }

    @Override
    protected CashDriver create(SerialPort port, Serializator propertyStorage, Logger log, CashProcessingDeviceFactory.DeviceKey parameters) {
        return new CcnetBillAcceptor(port, propertyStorage, log, true);
    }

    @Override
    public Probe createSearchable() {
        return new CcnetSearcher();
    }
}
