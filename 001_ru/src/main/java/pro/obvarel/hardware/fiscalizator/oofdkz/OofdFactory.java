/*
 * Registers the service-backed fiscal driver with the device framework under a fixed description.
 * create reads the service URL and both pins from the given properties, falls back to built-in
 * defaults where a property is absent, and builds an OofdDriver from them. The serial search and
 * checker hooks both return null, so the factory provides no probe and no checker.
 */
package pro.obvarel.hardware.fiscalizator.oofdkz;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import pro.obvarel.hardware.fiscalizator.FiscalizatorCreatingException;
import pro.obvarel.hardware.fiscalizator.FiscalizatorDevice;
import pro.obvarel.hardware.fiscalizator.ImplementationFactory;

import ru.torteza.hardware.lookup.DeviceChecker;
import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.Probe;
import ru.torteza.io.serial.SerialPort;

public class OofdFactory implements ImplementationFactory {

    public static final DeviceDescription DESCRIPTION =
            new DeviceDescription("fsc", "oofdkz", "ОФД от Казахтелеком");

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

    @Override
    public FiscalizatorDevice create(Properties props) throws FiscalizatorCreatingException {
        try {
            String u = props.getProperty("url", "http://127.0.0.1:8080");
            String adminPin = props.getProperty("pin.admin", "0000");
            String operatorPin = props.getProperty("pin.operator", "1111");
            // A malformed URL becomes a FiscalizatorCreatingException; a pin that is not four
            // digits makes the driver constructor throw an IllegalArgumentException, which this
            // block does not catch.
            return new OofdDriver(new URL(u), adminPin, operatorPin);
        }
        catch (MalformedURLException e) {
            throw new FiscalizatorCreatingException(e);
        }
    }
}
