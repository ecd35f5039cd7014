/*
 * Builds a locker driver from configuration. It reads the board count and ids, opens a TCP channel
 * when "url" is set or else a 9600-baud serial port from "port", and shares one BoardApi across
 * all boards. One connector is made for the first id and one controller for each board. Subclasses
 * change only the line count, which also sets the type name and the driver's line count.
 */
package ru.torteza.locker2.voung;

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
import ru.torteza.locker2.impl.AbstractImplementationFactory;
import ru.torteza.locker2.impl.vc.Connector;
import ru.torteza.locker2.impl.vc.VirtualController;
import ru.torteza.locker2.impl.vc.VirtualControllerSet;
import ru.torteza.locker2.impl.vc.VirtualLockerDriver;
import ru.torteza.locker2.voung.connection.BoardApi;

/**
 * Фабрика для конфигурации с 25 ячейками на борту.
 */
public class Factory25 extends AbstractImplementationFactory {

	private static final Logger LOG = LoggerFactory.getLogger("ru.torteza.locker2.voung.Factory");

	@Override
	public String getType() {
		// Here this gives "voung25". A subclass returning 30 yields "voung30".
		return "voung" + getLineCount();
	}

	@Override
	public Locker create(Properties config) throws LockerCreatingException {
		try {
			final int controllerCount = readCount(config);
			final int[] controllerIds = readIds(config);
			LOG.info("Line count per board: {}", getLineCount());
			LOG.info("Board count: {}", controllerCount);
			LOG.info("Board id's: {}", Arrays.toString(controllerIds));
			final String uri = config.getProperty("url");
			final String port = config.getProperty("port");

			PortChannel ch = null;
			if (uri != null) {
				LOG.info("URI: {}", uri);
				URI url = new URI(uri.trim());
				ch = new TcpChannel(url.getHost(), url.getPort() >= 0 ? url.getPort() : 10001);
			} else if (port != null) {
				ch = new SerialPortChannel(PortFactory.createSerialPort(port.trim(), new SerialParams(9600)));
			} else {
				throw new LockerCreatingException("Connection property is not found");
			}

			BoardApi connection = new BoardApi(ch, getLineCount(),
					Boolean.parseBoolean(config.getProperty("echo", "true").trim()));
			// The single connector uses the first id, so at least one id is needed. The loop below
			// also needs at least controllerCount ids.
			Connector[] connectors = { new VoungConnector(connection, controllerIds[0]) };
			VirtualController[] controllers = new VirtualController[controllerCount];
			for (int i = 0; i < controllerCount; i++) {
				controllers[i] = new VoungController(connection, controllerIds[i]);
			}
			return new VirtualLockerDriver(getLineCount(), new VirtualControllerSet(connectors, controllers),
					readRemapping(config), false);
		} catch (NumberFormatException | WrongPortFormatException | URISyntaxException ex) {
			throw new LockerCreatingException(ex);
		}
	}

	/**
	 * Default line count, which subclasses override.
	 */
	protected int getLineCount() {
		return 25;
	}

}
