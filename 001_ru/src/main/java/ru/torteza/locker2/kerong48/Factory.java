/*
 * Builds a Kerong driver with 48 lines per controller from configuration properties. It connects
 * over TCP when "url" is set, or otherwise over a serial port at 19200 baud when "port" is set. It
 * then builds one KerongApi over that channel and shares it between a single connector and one
 * KerongController per configured id. Number, port-format and URI errors are wrapped in
 * LockerCreatingException.
 */
package ru.torteza.locker2.kerong48;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.io.PortFactory;
import ru.torteza.io.WrongPortFormatException;
import ru.torteza.io.serial.SerialParams;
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
import ru.torteza.locker2.kerong48.api.KerongApi;
import ru.torteza.locker2.kerong48.api.KerongTransport;

public class Factory extends AbstractImplementationFactory {

    private static final Logger logger = LoggerFactory.getLogger("ru.torteza.locker2.kerong48.Factory");


    @Override
    public String getType() {
        // Type key that selects this factory; the inherited machinery matches it against the
        // configured locker type.
        return "kerong48";
    }

    @Override
    public Locker create(Properties props) throws LockerCreatingException {
        try {
            int controllerCount = readCount(props);
            // Only the first controllerCount ids are used, and the loop below indexes ids[i] up to
            // controllerCount - 1. So ids must have at least that many entries, or an
            // ArrayIndexOutOfBoundsException escapes unwrapped.
            int[] ids = readIds(props);
            PortChannel portChannel = null;
            String urlStr = props.getProperty("url");
            String portStr = props.getProperty("port");
            // When both "url" and "port" are set, "url" wins and the serial port is ignored.
            if (urlStr != null) {
                logger.info("URI: {}", urlStr);
                URI uri = new URI(urlStr.trim());
                portChannel = new TcpChannel(uri.getHost(), uri.getPort() >= 0 ? uri.getPort() : 4001);
            } else if (portStr != null) {
                portChannel = new SerialPortChannel(PortFactory.createSerialPort(portStr.trim(),
                        new SerialParams(19200))
                );
            } else {
                throw new LockerCreatingException("Connection property is not found");
            }
            // This single api, and so a single channel, is shared by the connector and by every
            // controller built below.
            KerongApi api = new KerongApi(new KerongTransport(portChannel));

            Connector[] connectors = {new KerongConnector(api)};
            VirtualController[] controllers = new VirtualController[controllerCount];
            for (int i = 0; i < controllerCount; i++) {
                controllers[i] = new KerongController(api, ids[i]);
            }
            VirtualControllerSet controllerSet = new VirtualControllerSet(connectors, controllers);
            // Every controller is exposed as 48 lines, matching the 48 status bits KerongApi
            // decodes.
            return new VirtualLockerDriver(48, controllerSet, readRemapping(props), false);
        } catch (NumberFormatException | WrongPortFormatException | URISyntaxException e) {
            throw new LockerCreatingException(e);
        }
    }
}
