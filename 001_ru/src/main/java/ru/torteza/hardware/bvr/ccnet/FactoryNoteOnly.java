/*
 * Registers the bvr/ccnetnote variant, which differs from Factory only in its description and in
 * passing false as the last CcnetBillAcceptor flag. Port, storage and logger pass straight
 * through, device key parameters are ignored, and searching is done by CcnetSearcher.
 */
package ru.torteza.hardware.bvr.ccnet;

import org.slf4j.Logger;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.Probe;
import ru.torteza.hdw.dev.cpd.CashDriver;
import ru.torteza.hdw.dev.cpd.CashProcessingDeviceFactory;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.storage.io.Serializator;

public class FactoryNoteOnly extends CashProcessingDeviceFactory {

    public static final DeviceDescription DESCRIPTION = new DeviceDescription("bvr", "ccnetnote", "CCNET NOTE ONLY", "Driver for CashCode cash acceptors w/o coin acceptor");

    @Override
    public DeviceDescription getDeviceDescription() {
        return DESCRIPTION;
    }

    @Override
    protected CashDriver create(SerialPort port, Serializator propertyStorage, Logger log, CashProcessingDeviceFactory.DeviceKey parameters) {
        return new CcnetBillAcceptor(port, propertyStorage, log, false);
    }

    @Override
    public Probe createSearchable() {
        return new CcnetSearcher();
    }
}
