/*
 * Plugs the GPT driver into the cash-processing device framework. The shared DESCRIPTION
 * identifies the device, and create() builds a GptDevice on the given serial port using the
 * currency from the device key. createSearchable() supplies the GptSearcher that probes ports for
 * this device.
 */
package ru.torteza.hardware.bvr.gpt22;

import org.slf4j.Logger;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.Probe;
import ru.torteza.hdw.dev.cpd.CashDriver;
import ru.torteza.hdw.dev.cpd.CashProcessingDeviceFactory;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.storage.io.Serializator;

public class Factory extends CashProcessingDeviceFactory {

    public static final DeviceDescription DESCRIPTION = new DeviceDescription(
            "bvr", "gpt22", "GPT Aurora",
            "GPT-Enhanced Serial Protocol v2.2");

    @Override
    protected CashDriver create(
            SerialPort port, Serializator storage, Logger logger, CashProcessingDeviceFactory.DeviceKey opts) {
        return new GptDevice(port, storage, opts.getCurrency(), logger);
    }

    @Override
    public DeviceDescription getDeviceDescription() {
        return DESCRIPTION;
    }

    @Override
    public Probe createSearchable() {
        return new GptSearcher();
    }
}
