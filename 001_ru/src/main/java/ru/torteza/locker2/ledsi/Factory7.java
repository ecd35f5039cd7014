/*
 * Builds a ledsi driver from properties. It opens a 19200-baud serial port through the inherited
 * createSerialPort, reads a "pause" value, and builds one LedsiApi sized by getRelayCount. That
 * api is shared between one connector and one LedsiController per configured id, all wrapped in a
 * VirtualLockerDriver. Subclasses change only the type key and getRelayCount.
 */
package ru.torteza.locker2.ledsi;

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
import ru.torteza.locker2.ledsi.protocol.LedsiApi;

public class Factory7 extends AbstractImplementationFactory {

    private static final Logger logger = LoggerFactory.getLogger("ru.torteza.locker2.ledsi.Factory");


    @Override
    public String getType() {
        return "ledsi";
    }

    @Override
    public Locker create(Properties props) throws LockerCreatingException {
        try {
            logger.info("Try to create ledsi driver");
            SerialPort port = createSerialPort(props, new SerialParams(19200));
            logger.info("Port: {}", port.asStr());
            // "pause" defaults to "750" and is trimmed before parsing. A non-numeric value raises
            // NumberFormatException, which is wrapped below. The value is handed to LedsiApi
            // unchanged.
            int pause = Integer.parseInt(props.getProperty("pause", "750").trim());
            logger.info("Pause: {}", pause);
            // getRelayCount is dispatched virtually, so a subclass changes the api's relay count
            // and the driver's line count together.
            LedsiApi api = new LedsiApi(port, getRelayCount(), pause);
            int controllersCount = readCount(props);
            logger.info("Controllers count: {}", controllersCount);
            // The loop below indexes this array up to controllersCount - 1, so it needs at least
            // that many ids.
            int[] controllersId = readIds(props);
            logger.info("Controllers id's: {}", controllersId);
            logger.info("Relay count: {}", getRelayCount());
            Connector[] connectors = {new LedsiConnector(api)};
            VirtualController[] controllers = new VirtualController[controllersCount];
            for (int i = 0; i < controllersCount; i++)
                controllers[i] = new LedsiController(api, controllersId[i]);
            VirtualControllerSet controllerSet = new VirtualControllerSet(connectors, controllers);
            VirtualLockerDriver ret = new VirtualLockerDriver(getRelayCount(), controllerSet, readRemapping(props), false);
            logger.info("Success!");
            return ret;
        } catch (NumberFormatException e) {
            throw new LockerCreatingException(e);
        }
    }

    /**
     * Overridden by Factory8 and Factory16. The value sizes both LedsiApi and VirtualLockerDriver.
     */
    public int getRelayCount() {
        return 7;
    }
}
