/*
 * Builds an Engy8 locker from properties. It reads the controller count, the controller ids and a
 * url, then creates one TCP-backed EngyApi shared by a single connector and all controllers. These
 * are wrapped in a VirtualLockerDriver with 16 cells per controller and the remapping read from
 * the properties. URI syntax errors and IllegalArgumentException, which includes
 * NumberFormatException, are rethrown as LockerCreatingException.
 */
package ru.torteza.locker2.engy8;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.io2.TcpChannel;
import ru.torteza.locker2.Locker;
import ru.torteza.locker2.LockerCreatingException;
import ru.torteza.locker2.engy8.api.EngyApi;
import ru.torteza.locker2.engy8.api.EngyConnector;
import ru.torteza.locker2.impl.AbstractImplementationFactory;
import ru.torteza.locker2.impl.vc.Connector;
import ru.torteza.locker2.impl.vc.VirtualController;
import ru.torteza.locker2.impl.vc.VirtualControllerSet;
import ru.torteza.locker2.impl.vc.VirtualLockerDriver;

public class Factory extends AbstractImplementationFactory {
    private static final Logger logger = LoggerFactory.getLogger("ru.torteza.locker2.engy8.Factory");

    @Override
    public String getType() {
        return "engy8";
    }

    @Override
    public Locker create(Properties props) throws LockerCreatingException {
        try {
            logger.info("Try to create engy8 driver");
            int count = readCount(props);
            // The loop below reads id_s[i] for each i below count, so the ids give each controller
            // its board address.
            int[] id_s = readIds(props);

            logger.info("Controllers count: {}, id's={}", count, id_s);

            String urlstr = props.getProperty("url", "").trim();

            logger.info("URI: {}", urlstr);

            URI uri = new URI(urlstr);
            EngyApi api = new EngyApi(new EngyConnector(new TcpChannel(uri.getHost(),
                    uri.getPort() >= 0 ? uri.getPort() : 90)));

            Connector[] connectors = new Connector[]{new Engy8Connector(api)};
            VirtualController[] controllers = new VirtualController[count];
            for (int i = 0; i < controllers.length; i++) {
                // Every controller shares the same api and therefore the same channel and stored
                // params.
                controllers[i] = new Engy8Controller(api, id_s[i]);
            }

            return new VirtualLockerDriver(16, new VirtualControllerSet(connectors, controllers),
                    readRemapping(props), false);
        } catch (URISyntaxException | IllegalArgumentException ex) {
            throw new LockerCreatingException(ex);
        }
    }
}
