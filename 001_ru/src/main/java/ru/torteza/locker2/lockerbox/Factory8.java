/*
 * Builds a locker driver for lockerbox boards reached through one Modbus device on a 115200-baud
 * serial port. One connector, plus one controller per configured id, share that device. They go
 * into a VirtualControllerSet, which is wrapped by VirtualLockerDriver with the configured
 * remapping. Subclasses change only getLineCount, which also sets the type name.
 */
package ru.torteza.locker2.lockerbox;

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
import ru.torteza.locker2.lockerbox.modbus.ModbusDevice;

public class Factory8 extends AbstractImplementationFactory {

    private static final Logger log = LoggerFactory.getLogger("ru.torteza.locker2.lockerbox.Factory8");



    @Override
    public String getType() {
        // The type name includes the line count, for example lockerbox8 here and lockerbox40 in
        // Factory40.
        return "lockerbox" + getLineCount();
    }

    @Override
    public Locker create(Properties props) throws LockerCreatingException {
        try {
            int lineCount = getLineCount();

            log.info("Try to create lockerbox driver, lines={}", lineCount);
            SerialPort port = createSerialPort(props, new SerialParams(115200));
            log.info("Port: {}", port.asStr());

            ModbusDevice api =new ModbusDevice(port, log);

            int count = readCount(props);
            log.info("Controllers count: {}", count);
            int[] ids = readIds(props);
            log.info("Controllers id's: {}", ids);

            Connector[] connectors = new Connector[1];
            connectors[0] = new LockerBoxConnector(api);
            VirtualController[] controllers = new VirtualController[count];
            for (int i = 0; i < count; i++) {
                // ids needs at least count entries. An id outside 0..10 makes LockerBoxController
                // throw IllegalArgumentException, which the catch below does not wrap.
                controllers[i] = new LockerBoxController(api, ids[i], lineCount);
            }

            VirtualControllerSet controllerSet = new VirtualControllerSet(connectors, controllers);
            VirtualLockerDriver d = new VirtualLockerDriver(lineCount, controllerSet, readRemapping(props), false);
            log.info("Success!");
            return d;
        } catch (NumberFormatException ex) {
            throw new LockerCreatingException(ex);
        }

    }

    protected int getLineCount() {
        return 8;
    }
}
