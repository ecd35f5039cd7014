/*
 * Builds a locker driver for the "ay" family from properties. It picks a TCP or serial channel,
 * wraps it in an Api tied to the model number, and assembles one VoungConnector plus one
 * VoungController per board into a VirtualLockerDriver. Subclasses override only getModel, which
 * feeds getType, the Api and the driver.
 */
package ru.torteza.locker2.ay;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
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
import ru.torteza.locker2.ay.api.Api;
import ru.torteza.locker2.impl.AbstractImplementationFactory;
import ru.torteza.locker2.impl.vc.Connector;
import ru.torteza.locker2.impl.vc.VirtualController;
import ru.torteza.locker2.impl.vc.VirtualControllerSet;
import ru.torteza.locker2.impl.vc.VirtualLockerDriver;

public class Factory25 extends AbstractImplementationFactory {

    private static final Logger LOG = LoggerFactory.getLogger("ru.torteza.locker2.ay.Factory");

    @Override
    public String getType() {
        return "ay" + getModel();
    }

    @Override
    public Locker create(Properties props) throws LockerCreatingException {
        try {
            // ids must hold at least count entries, because the loop below reads ids[i] for each
            // board.
            int count = readCount(props);
            int[] ids = readIds(props);

            LOG.info("Board count: {}", count);
            LOG.info("Board id's: {}", Arrays.toString(ids));

            PortChannel channel;
            String uri_str = props.getProperty("url");
            String port_str = props.getProperty("port");
            // url takes precedence over port, and a URI without a port falls back to TCP port
            // 10001.
            if (uri_str != null) {
                LOG.info("URI: {}", uri_str);
                URI uri = new URI(uri_str.trim());
                if (uri.getPort()  < 0) {
                    channel = new TcpChannel(uri.getHost(), 10001);
                } else {
                    channel = new TcpChannel(uri.getHost(), uri.getPort());
                }
            } else if (port_str != null) {
                // Serial lines are opened at 9600 through PortFactory.
                channel = new SerialPortChannel(PortFactory.createSerialPort(port_str.trim(), new SerialParams(9600)));
            } else {
                throw new LockerCreatingException("Connection property is not found");
            }

            Api connection = new Api(channel, getModel());
            // One connector, bound to the first id, serves the whole set, and every controller
            // shares the same Api.
            Connector board_connector = new VoungConnector(connection, ids[0]);
            VirtualController[] controllers = new VirtualController[count];
            for (int i = 0; i < count; i++) {
                controllers[i] = new VoungController(connection, ids[i]);
            }

            // The remapping read from props is handed to the driver together with the controller
            // set.
            return new VirtualLockerDriver(getModel(), new VirtualControllerSet(new Connector[]{board_connector}, controllers), readRemapping(props),false);

        } catch (NumberFormatException | WrongPortFormatException | URISyntaxException e) {
            // Bad numbers, port strings and URIs become LockerCreatingException; other exceptions
            // propagate.
            throw new LockerCreatingException(e);
        }
    }

    protected int getModel() {
        return 25;
    }
}
