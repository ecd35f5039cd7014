/*
 * Builds a Kerong locker driver from a Properties config. It reads the controller count, the
 * controller ids and a lights flag. It opens a TCP channel when host and port can be read, and a
 * serial channel otherwise, then wraps that channel in one KerongApi. The one connector and every
 * controller share that api instance, so they all talk over the same port. The controllers are
 * grouped into a VirtualControllerSet and handed to VirtualLockerDriver with 16 cells each.
 */
package ru.torteza.locker2.kerong;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.io.PortFactory;
import ru.torteza.io.WrongPortFormatException;
import ru.torteza.io.serial.SerialParams;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io2.PortChannel;
import ru.torteza.io2.SerialPortChannel;
import ru.torteza.io2.TcpChannel;
import ru.torteza.locker2.Locker;
import ru.torteza.locker2.LockerCreatingException;
import ru.torteza.locker2.impl.AbstractImplementationFactory;
import ru.torteza.locker2.impl.vc.Connector;
import ru.torteza.locker2.impl.vc.VirtualController;
import ru.torteza.locker2.impl.vc.VirtualControllerSet;
import ru.torteza.locker2.impl.vc.VirtualLockerDriver;
import ru.torteza.locker2.kerong.api.KerongApi;
import ru.torteza.locker2.kerong.api.KerongConnection;

public class Factory extends AbstractImplementationFactory {
    private static final Logger logger = LoggerFactory.getLogger("ru.torteza.locker2.kerong.Factory");

    @Override
    public String getType() {
        return "kerong";
    }

    @Override
    public Locker create(Properties config) throws LockerCreatingException {
        final int controllerCount;
        final int[] controllerIds;
        final boolean lights;
        try {
            controllerCount = readCount(config);
            controllerIds = readIds(config);
            // Only the exact text true, after trimming, turns lights on. A missing key defaults to
            // false, and values such as TRUE or yes also give false.
            lights = "true".equals(config.getProperty("lights", "false").trim());

            PortChannel port;
            try {

                final String host = readHost(config);
                // 5000 is passed as the default TCP port.
                final int tcpPort = readPort(config, 5000);

                logger.info("Socket connection on {}:{}", host, tcpPort);
                port = new TcpChannel(host, tcpPort);


            } catch (LockerCreatingException e) {
                // No socket settings, fall back to the serial port
                final SerialPort serialPort = PortFactory.createSerialPort(
                        config.getProperty("port"),
                        new SerialParams(19200));

                logger.info("Serial connector on port: {}", serialPort.asStr());
                port = new SerialPortChannel(serialPort);
            }

            final KerongApi api = new KerongApi(new KerongConnection(port));

            final Connector connector = new KerongConnector(api);
            final Connector[] connectors = {connector};

            final VirtualController[] virtualControllers = new VirtualController[controllerCount];
            for (int i = 0; i < controllerCount; i++) {
                // Ids are taken by position, so controllerIds must hold at least controllerCount
                // entries. Controller i gets controllerIds[i] as its bus address.
                virtualControllers[i] = new KerongController(api, controllerIds[i]);
            }

            // 16 matches the 16-bit masks that KerongApi uses for lights and status.
            final int cellPerController = 16;
            final VirtualControllerSet virtualControllersSets = new VirtualControllerSet(connectors, virtualControllers);
            return new VirtualLockerDriver(cellPerController, virtualControllersSets, readRemapping(config), lights);
        } catch (NumberFormatException | WrongPortFormatException e) {
            // A bad number setting or a bad serial port spec both surface as
            // LockerCreatingException.
            throw new LockerCreatingException(e);
        }
    }
}
