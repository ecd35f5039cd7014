package ru.torteza.hardware.search;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.io.serial.SerialParams;
import ru.torteza.io.serial.SerialPort;

/**
 * Interface for searching and identifying the device on port
 * 
 * @see PortSearch
 */
public interface Prober {
	/**
	 * Whether search or identify devices on port
	 * 
	 * @param port Port instance
	 * @return <b>true</b> for continue search on port, <b>false</b> is skip port search 
	 */
	boolean isSuitable(SerialPort port);

	/**
	 * <b>Do not call directly, <code>probe()</code> is called once in search operation</b><br />
	 * To implement search device.
	 * Like all implemented probers is sequential called <code>probe()</code>
	 * 
	 * @param port Opened serial port otherwise already active
	 * @return Instance <code>DeviceDescription</code> if suitable device was found else throw NotFoundException
	 * @throws NotFoundException
	 */
	DeviceDescription probe(SerialPort port) throws NotFoundException;
	/**
	 * <b>Do not call directly, <code>identify()</code>is called once in searching operation</b><br />
	 * To implement identity device.
	 * 
	 * @param port Serial port
	 */
	String identify(SerialPort port);

	/**
	 * <b>Do not call directly, <code>getParams()</code> is called once in search operation</b><br />
	 * To get pattern search priority for port.
	 * 
	 * @param priority Search priority
	 * @return List of <code>SerialParams</code>
	 * @see BaseProber#DEFAULT_PARAMS
	 * @see BaseProber#EVEN_PARAMS
	 */
	SerialParams[] getParams(int priority);
}
