/*
 * Builds an Avangard locker driver. It opens the serial port configured in the properties at 9600
 * baud, wraps it in one ModbusDevice, and creates a single AvangardConnector plus one
 * AvangardController per configured id, all sharing that device. The number of lines per
 * controller comes from getLineCount and sets both the type name and the driver's line count.
 * Number-format errors are rethrown as LockerCreatingException.
 */
package ru.torteza.locker2.avangard;

import java.util.Properties;

import lombok.val;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.io.serial.SerialParams;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.locker2.Locker;
import ru.torteza.locker2.LockerCreatingException;
import ru.torteza.locker2.avangard.modbus.ModbusDevice;
import ru.torteza.locker2.impl.AbstractImplementationFactory;
import ru.torteza.locker2.impl.vc.Connector;
import ru.torteza.locker2.impl.vc.VirtualController;
import ru.torteza.locker2.impl.vc.VirtualControllerSet;
import ru.torteza.locker2.impl.vc.VirtualLockerDriver;

public class Factory20 extends AbstractImplementationFactory {
    private static final Logger log = LoggerFactory.getLogger("ru.torteza.locker2.avangard.Factory20");

    @Override
    public String getType() {
        // With the default getLineCount this produces "avg20".
        return "avg" + getLineCount();
    }

    /**
     * Protected, so a subclass can override it; doing so changes both the type name and the line
     * count passed to every controller and to the driver.
     */
    protected int getLineCount() {
        return 20;
    }

    @Override
    public Locker create(Properties properties) throws LockerCreatingException {
        try {
            int lineCount = getLineCount();
            log.info("Try to create avg driver, lines={}", lineCount);
            SerialPort port = createSerialPort(properties, new SerialParams(9600));
            log.info("Port: {}", port.asStr());
            // This factory's own logger is passed into the device.
            ModbusDevice modbusDevice = new ModbusDevice(port, log);
            int controllerCount = readCount(properties);
            log.info("Controllers count: {}", controllerCount);
            int[] controllerIds = readIds(properties);
            log.info("Controllers id's: {}", controllerIds);

            val connectors = new Connector[]{
                    new AvangardConnector(modbusDevice)
            };

            val controllers = new VirtualController[controllerCount];
            for (int i = 0; i < controllerCount; i++) {
                // Every controller shares the one ModbusDevice. controllerIds needs at least
                // controllerCount entries.
                controllers[i] = new AvangardController(modbusDevice, controllerIds[i], lineCount);
            }
            val result = new VirtualLockerDriver(lineCount, new VirtualControllerSet(
                    connectors, controllers
            ), readRemapping(properties), false);
            log.info("Success!");
            return result;
        } catch (NumberFormatException e) {
            throw new LockerCreatingException(e);
        }
    }
}
