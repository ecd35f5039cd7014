/*
 * Builds an rskit Locker from properties. One serial port opened with SerialParams(9600) feeds a
 * single RsKitDevice. That device is shared by one RsKitConnector and by one RsKitController for
 * each configured controller. The controllers and connector are grouped into a
 * VirtualControllerSet and handed to a VirtualLockerDriver together with the remapping read from
 * the same properties.
 */
package ru.torteza.locker2.rskit;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.io.serial.SerialParams;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.locker2.Locker;
import ru.torteza.locker2.LockerCreatingException;
import ru.torteza.locker2.impl.AbstractImplementationFactory;
import ru.torteza.locker2.impl.vc.Connector;
import ru.torteza.locker2.impl.vc.VirtualController;
import ru.torteza.locker2.impl.vc.VirtualControllerSet;
import ru.torteza.locker2.impl.vc.VirtualLockerDriver;
import ru.torteza.locker2.rskit.api.RsKitDevice;

public class Factory extends AbstractImplementationFactory {

    private static final Logger LOG = LoggerFactory.getLogger(Factory.class.getName());


    @Override
    public String getType() {
        return "rskit";
    }

    @Override
    public Locker create(Properties properties) throws LockerCreatingException {
        try {
            LOG.info("Try to create rskit driver");
            // строим на базе чертежа api->connector->controller

            SerialParams params = new SerialParams(9600);
            SerialPort port = createSerialPort(properties, params);
            LOG.info("Port: {}", port.asStr());
            RsKitDevice api = new RsKitDevice(port, LOG);

            // ids must have at least count entries, or the loop below fails with
            // ArrayIndexOutOfBoundsException. Each id must also be in 0..10, or RsKitController
            // throws IllegalArgumentException.
            int count = readCount(properties);
            LOG.info("Controllers count: {}", count);

            int[] ids = readIds(properties);
            LOG.info("Controllers id's: {}", ids);

            // A single connector serves all controllers, since they all talk through the same api
            // and port.
            Connector[] connectors = {
                    new RsKitConnector(api)
            };

            VirtualController[] virtualControllers = new VirtualController[count];
            for (int i = 0; i < count; i++) {
                virtualControllers[i] = new RsKitController(api, ids[i]);
            }

            VirtualControllerSet set = new VirtualControllerSet(connectors, virtualControllers);
            Locker result = new VirtualLockerDriver(20, set, readRemapping(properties), false);
            LOG.info("Success!");
            return result;
        }
        catch (NumberFormatException e){
            throw new LockerCreatingException(e);
        }
    }

}
