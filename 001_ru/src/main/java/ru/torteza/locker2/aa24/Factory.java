/*
 * Builds a 24-cells-per-controller locker driver from configuration properties. It reads the
 * controller count and ids, opens the serial port named by the "port" property at 115200 baud, and
 * puts a single Api over it. One DeviceConnector and one DeviceController per configured id all
 * share that Api. VirtualLockerDriver receives them together with the cell remapping.
 * Number-format and port-format errors are rethrown as LockerCreatingException.
 */
package ru.torteza.locker2.aa24;

import java.util.Properties;

import lombok.val;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.io.PortFactory;
import ru.torteza.io.WrongPortFormatException;
import ru.torteza.io.serial.SerialParams;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io2.SerialPortChannel;
import ru.torteza.locker2.Locker;
import ru.torteza.locker2.LockerCreatingException;
import ru.torteza.locker2.aa24.api.Api;
import ru.torteza.locker2.aa24.api.Connector;
import ru.torteza.locker2.impl.AbstractImplementationFactory;
import ru.torteza.locker2.impl.vc.VirtualController;
import ru.torteza.locker2.impl.vc.VirtualControllerSet;
import ru.torteza.locker2.impl.vc.VirtualLockerDriver;

public class Factory extends AbstractImplementationFactory {
    private static final Logger log = LoggerFactory.getLogger("ru.torteza.locker2.aaa.Factory");
    private static final int PORT_RATE = 115200;
    private static final int CELLS_PER_CONTROLLER = 24;

    @Override
    public String getType() {
        // Produces "aa24". Api.getOpenCells decodes a fixed 24 bits whatever the value of this
        // constant.
        return "aa" + CELLS_PER_CONTROLLER;
    }

    @Override
    public Locker create(Properties properties) throws LockerCreatingException {
        try {
            int controllerCount = readCount(properties);
            // The loop below reads controllerIds at indexes 0 through controllerCount - 1, so
            // there must be at least that many ids.
            int[] controllerIds = readIds(properties);
            @SuppressWarnings("UnusedAssignment") SerialPort port = null;
            String portName = properties.getProperty("port");
            // A missing port property stops creation before any port object is made.
            if (portName == null) {
                throw new LockerCreatingException("Connection property is not found");
            }
            port = PortFactory.createSerialPort(portName.trim(), new SerialParams(PORT_RATE));


            // All controllers share this one Api and its serial link; they differ only by the
            // address byte placed in each frame.
            Api api = new Api(new Connector(new SerialPortChannel(port)));

            val connector = new DeviceConnector(api);

            val controllers = new VirtualController[controllerCount];
            for (int i = 0; i < controllerCount; i++) {
                controllers[i] = new DeviceController(api, controllerIds[i]);
            }
            return new VirtualLockerDriver(
                    CELLS_PER_CONTROLLER,
                    new VirtualControllerSet(
                            new ru.torteza.locker2.impl.vc.Connector[]{connector},
                            controllers
                    ),
                    readRemapping(properties),
                    false
            );
        } catch (NumberFormatException | WrongPortFormatException e) {
            throw new LockerCreatingException(e);
        }
    }
}
